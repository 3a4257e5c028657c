package com.telteno.fsa.autoreg;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

/**
 * An import rule: core domain property IDs and custom property names mapped to match values, plus
 * a target domain that may be null.
 */
public final class ImportRule
{
  private boolean enabled;
  private SuperDomain targetDomain;
  private final java.util.Map<String, String> propertyDomainID;
  private final java.util.Map<String, String> customPropertyID;
  
  public ImportRule()
  {
    enabled = true;
    targetDomain = null;

    propertyDomainID = new java.util.HashMap<String, String>();
    customPropertyID = new java.util.HashMap<String, String>();
  }
  
  /**
   * The copy gets its own maps, but shares the SuperDomain object with the source.
   */
  public ImportRule( ImportRule copyFrom)
  {
    this( copyFrom.targetDomain, copyFrom.enabled, new java.util.HashMap<String, String>( copyFrom.getDomainPropertyMap()), 
         new java.util.HashMap<String, String>( copyFrom.getCustomPropertyMap()));
  }
  
  /**
   * The maps are kept as given, not copied, so later changes by the caller show up in this rule.
   */
  ImportRule( SuperDomain domain,  boolean isEnabled, java.util.Map<String, String> propertyDomainID, java.util.Map<String, String> customProperty )
  {
    targetDomain = domain;
    enabled = isEnabled;
    
    this.propertyDomainID = propertyDomainID;
    this.customPropertyID = customProperty;
  }
  
  public String getDomainProperty( String key )
  {
    return propertyDomainID.get( key );
  }
  
  public void setDomainProperty( String key, String domainName )
  {
    propertyDomainID.put( key , domainName );
  }
  
  /**
   * Returns the live map; changing it changes the rule.
   */
  public java.util.Map<String, String> getDomainPropertyMap()
  {
    return propertyDomainID;
  }
  
  public String getCustomProperty( String key )
  {
    return customPropertyID.get( key );
  }
  
  public void setCustomProperty( String key, String value )
  {
    customPropertyID.put( key, value );
  }
  
  /**
   * Returns the live map; changing it changes the rule.
   */
  public java.util.Map<String, String> getCustomPropertyMap()
  {
    return customPropertyID;
  }

  /**
   * Gets the target domain value
   *
   * @return Returns the target domain value, or <b>null</b> if the
   * target domain was not set.
   */
  public SuperDomain getTargetDomain()
  {
    return targetDomain;
  }

  /**
   * Sets the target domain
   *
   * @param domain Domain to be set as the target.
   */
  public void setTargetDomain(SuperDomain domain)
  {
    targetDomain = domain;
  }

  /**
   * Checks if this rule can be used in import tasks
   * (it is enabled)
   *
   */
  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Modifies if this rule can be used in import tasks
   *
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
