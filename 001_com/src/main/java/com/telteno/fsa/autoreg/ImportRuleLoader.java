/*
 * Keeps an ordered list of autoreg import rules and reads and writes it as XML in the package
 * store. It also keeps each rule's target domain in step with the domain tree. load empties
 * everything, fetches the stored bytes, drops them up to the first '>', prepends the bundled DTD
 * and parses, turning each child of the root into an ImportRule. save builds the reverse document
 * from the current list. In both directions the PLATFORM_ID property id maps to PLATFORM and back,
 * and target domain ids are stored in base 36.
 */
package com.telteno.fsa.autoreg;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.io.ByteArray;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.common.util.xml.DomSerializer;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ImportRuleLoader {
  private final FsaPrivateApi fsa;
  
  /**
   * Bundled DTD bytes, loaded by getDTD on first use and then shared by every loader instance.
   */
  private static byte[] curDTD = null;
  
  /**
   * Stored files use the PLATFORM_ID id, which becomes the PLATFORM id in memory. convertToOldName
   * reverses this on save, so a load-then-save round trip keeps the file format. Every other key
   * passes through unchanged.
   */
  private static String convertToNewName(String key) {
    if (key.equals(CoreDomainProperty.PLATFORM_ID.getId())) { return CoreDomainProperty.PLATFORM.getId(); }
    return key;
  }
  
  private static String convertToOldName(String key) {
    if (key.equals(CoreDomainProperty.PLATFORM.getId())) return CoreDomainProperty.PLATFORM_ID.getId();
    return key;
  }

  /**
   * The list order is the order of rule elements in the file and in save's output. The domain
   * listener registered in the constructor also reads and updates these rules.
   */
  private final List<ImportRule> rules = new ArrayList<ImportRule>();
  /**
   * Case-insensitive ordering makes "Location" and "location" a single entry; load fills this set
   * and the custom set from every property match it reads.
   */
  private final Set<String> domainPropertyIDSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
  private final Set<String> customPropertyIDSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

  /**
   * Creates a new ImportRuleLoader, and attaches a domain structure listener,
   * so that target domains for import rules are kept up to date.
   *
   * The target is set to null if the corresponding domain is removed.
   */
  public ImportRuleLoader( FsaPrivateApi fsa )
  {
    this.fsa = fsa;
    // Registered once per loader. The listener reads the rules list when an event arrives, so it
    // updates whatever rules are loaded at that moment.
    addDomainListener();
  }

  private void addDomainListener()
  {
    fsa.getDomainManagerPrv().addDomainStructureListener(new DomainStructureAdapter()
    {
      public void domainStructureChanged(DomainStructureEvent event)
      {
        // Every rule with a target looks that target up again by ID, so it points to the current
        // domain object. If the ID no longer resolves to a SuperDomain, the target is cleared.
        // Rules without a target are skipped.
        int i = rules.size();
        while (--i >= 0)
        {
          final ImportRule importRule = rules.get(i);
          final SuperDomain oldTargetDomain = importRule.getTargetDomain();
          if (oldTargetDomain == null)
          {
            continue;
          }

          final Domain newTargetDomain = ImportRuleLoader.this.fsa.getDomainManager().findDomain( oldTargetDomain.getID() );
          if (newTargetDomain instanceof SuperDomain)
          {
            importRule.setTargetDomain((SuperDomain)newTargetDomain);
          }
          else
          {
            importRule.setTargetDomain(null);
          }
        }
      }

      public void domainsRemoved(DomainStructureEvent event)
      {
        final List<Domain> removedDomains = event.getChildren();

        for ( ImportRule importRule : rules )
        {
          final SuperDomain targetDomain = importRule.getTargetDomain();
          if (null != targetDomain)
          {
            for ( Domain removedDomain : removedDomains )
            {
              // The comparison is by identity, so the target is cleared only for the same domain
              // object, or for a removed domain whose isDescendant(target) returns true.
              if (removedDomain == targetDomain || removedDomain.isDescendant(targetDomain))
              {
                importRule.setTargetDomain( null );
              }
            }
          }
        }
      }


    });
  }

  /**
   * load calls this first, so a reload replaces the rules and name sets instead of appending to
   * them.
   */
  void clear() {
    customPropertyIDSet.clear();
    domainPropertyIDSet.clear();
    rules.clear();
  }
  
  public void load() {
    clear();
    Document tree = loadXML();
    if (tree != null) {
      Element rulesElement = tree.getDocumentElement();
      NodeList ruleList = rulesElement.getChildNodes();
      int rulesCount = ruleList.getLength();
      // Each child node of the root element is handled as one rule, in document order.
      for(int i = 0; i < rulesCount; i++) {
        Node ruleNode = ruleList.item(i);
        processRule(ruleNode);
      }
    }
  }
  
  private void processRule(Node ruleNode) {
    Map<String, String> map = new HashMap<String, String>();
    Map<String, String> custom = new HashMap<String, String>();
    NodeList propertyMatchItems = ruleNode.getChildNodes();
    for(int i = 0; i < propertyMatchItems.getLength(); i++) {
      String propertyMatchValue = null;
      Node propertyMatchNode = propertyMatchItems.item(i);
      // Try to retrieve core domain property matching first
      Node idNode = propertyMatchNode.getAttributes().getNamedItem("id");
      if( idNode != null) {
        String propertyID = convertToNewName(idNode.getNodeValue());
        domainPropertyIDSet.add(propertyID);
        Node firstNode = propertyMatchNode.getFirstChild();
        // An element without text gives a null value. That value is still stored, so the property
        // name is kept in the rule.
        if(firstNode!=null) {
          propertyMatchValue = firstNode.getNodeValue();
        }
        map.put(propertyID, propertyMatchValue);
      } else {
        // Try to retrieve custom matching
        idNode = propertyMatchNode.getAttributes().getNamedItem("custom-name");
        if( idNode != null ){
          String customName = idNode.getNodeValue();
          customPropertyIDSet.add(customName);
          Node firstNode = propertyMatchNode.getFirstChild();
          if(firstNode!=null) {
            propertyMatchValue = firstNode.getNodeValue();
          }
          custom.put(customName, propertyMatchValue);
        }
      }
          
    }
    // "null" is the text save writes for a rule without a target. Any other value is a base-36
    // domain id; for example, "zz" is 35*36+35 = 1295.
    String targetDomainValue = ruleNode.getAttributes().getNamedItem("target-domain-id").getNodeValue();
    SuperDomain domain = null;
    if(targetDomainValue!=null && !"null".equals(targetDomainValue)) {
      try {
        // An id that does not parse, or a domain that is not a SuperDomain, leaves the rule
        // without a target instead of failing the whole load.
        domain = (SuperDomain) fsa.getDomainManagerPrv().findDomain(Long.parseLong(targetDomainValue, 36));
      } catch (NumberFormatException e) {
        // ignore 
      } catch (ClassCastException e) {
        // ignore
      }
    }

    Node enabledNode = ruleNode.getAttributes().getNamedItem("enabled");
    // A missing attribute means enabled. Otherwise, only text equal to "true", ignoring case,
    // enables the rule.
    boolean enabled = enabledNode == null || Boolean.parseBoolean( enabledNode.getNodeValue() );
    rules.add(new ImportRule(domain, enabled, map, custom));
  }
  
  private static Document parseXml(final InputStream in) throws IOException, SAXException   	{
      final DocumentBuilder db = DomFacade.createSimpleDocumentBuilder(false);
      return db.parse(in);
  }

  /**
   * Returns null when there is no package location or reading fails; load treats this as having no
   * rules.
   */
  private ByteArray getXMLStream() {
    InputStream in = null;
    try {
      PackageLocation pl = fsa.getCommManagerPrv().getPackageLocation(PackageTypes.DOMAIN_DB_AUTOREG_IMPORT_RULES, new Object[]{"0"}, null);
      if( pl == null ) return null;
      ByteArray out = new ByteArray();
      in = pl.openInputStream();
      copyStreamHack(in, out, 1024);
      in.close();
      return out;
    } catch (IOException e) {
      // Ignore
    } finally {
      IOUtils.closeQuietly(in);
    }
    return null;
  }

  /**
   * Everything up to and including the first '>' is discarded, so the rest can follow the DTD that
   * addDTD puts in front. If no '>' occurs, all input is consumed and out stays empty. The
   * remainder is copied in chunks of len bytes.
   */
  private void copyStreamHack(InputStream in, ByteArray out, int len) throws IOException {
    int ch = 0;
    // NOTE: Ugly hack - skipping everything until '>' character is found.
    while((ch = in.read()) != '>' && ch != -1);
    byte[] b = new byte[len];
    int read;
    while((read = in.read(b)) != -1)
      out.addBytes(b, 0, read);
  }
  
  private Document loadXML() {
    try {
      ByteArray xml = getXMLStream();
      if(xml==null) { return null; }
      // The DTD bytes are placed before the file content, so the parser sees them first.
      xml = addDTD(xml);
      ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes(), 0, xml.getSize());
      Document doc = ImportRuleLoader.parseXml(bis);
      bis.close();
      return doc;
    } catch (IOException ex) {
      return null;
    } catch (SAXException ex) {
      return null;
    }
  }
  
  private static ByteArray addDTD(ByteArray file) {
    byte[] dtd = ImportRuleLoader.getDTD();
    final ByteArray out = new ByteArray(dtd.length + file.getSize());
    out.addBytes(dtd);
    out.addBytes(file);
    return out;
  }
  
  private static byte[] getDTD() {
    // A zero-length resource stops with a RuntimeException and is re-read on the next call,
    // because only this check guards the cache.
    if(ImportRuleLoader.curDTD == null) {
      curDTD = ResourceUtils.getResourceAsBytes("autoreg-import-rules.dtd");
      if(curDTD.length == 0) {
        throw new RuntimeException("FSPMC was built incorrectly: cannot load autoreg-import-rules.dtd file");
      }
    }
    return curDTD;
  }
  
  public int getSize() {
    return rules.size();
  }
  
  /**
   * Returns null instead of throwing for an index outside 0..size-1; moveRule relies on this.
   */
  public ImportRule getRule(int index) {
    if((index < 0) || (index >= rules.size())) return null; 
    return rules.get(index);
  }
  
  void addRule(ImportRule rule, int index) {
    rules.add(index, rule);
  }
  
    public boolean deleteRule(int index) {
    // ArrayList.remove throws IndexOutOfBoundsException for a bad index rather than returning
    // false.
    final Object removed = rules.remove(index);
    return removed != null;
  }
    
  void move(int index1, int index2) {
    
  }
  
  public void addCustomProperty(String name) {
    customPropertyIDSet.add(name);
  }
  
  /**
   * Returns the live set, so callers' changes show up in later calls on this loader.
   */
  public Set<String> getCustomPropertyIDSet() {
    return customPropertyIDSet;
  }
  
  public Set<String> getDomainPropertyIDSet() {
    return domainPropertyIDSet;
  }
  
  /**
   * savedCustomIDs limits which custom entries are written, and null writes all of them. The
   * document goes to the same package location that load reads, replacing its content.
   */
  public void save(final Set savedCustomIDs) throws IOException {
    OutputStream out = null;
    try {
      Document xmlDocument = DomFacade.createDocument();
      Element xmlRules = xmlDocument.createElement("rules");
      xmlDocument.appendChild(xmlRules);
      for (ImportRule rule : this.rules) {
        Element xmlRule = createRuleElement(rule, xmlDocument, savedCustomIDs);
        xmlRules.appendChild(xmlRule);
      }

      final PackageLocation pl = fsa.getCommManagerPrv().getPackageLocation(PackageTypes.DOMAIN_DB_AUTOREG_IMPORT_RULES, new Object[]{"0"}, null);
      out = pl.openOutputStream();
      new DomSerializer(xmlDocument, 2).serialize(out);
      out.close();
    } finally {
      IOUtils.closeQuietly(out);
    }
  }
  
  private Element createRuleElement(ImportRule rule, Document xmlDocument, Set savedCustomIDs) {
    Element xmlRule = xmlDocument.createElement("rule");
    String id = null;
    if(rule.getTargetDomain() != null) {
      // Base 36 matches the parse in processRule; for example, id 1295 is written as "zz".
      id = Long.toString(rule.getTargetDomain().getID(),36);
    } else {
      id = "null";
    }
    xmlRule.setAttribute("target-domain-id", id);
    xmlRule.setAttribute("enabled", Boolean.toString(rule.isEnabled()));

    final Set coreProps = rule.getDomainPropertyMap().entrySet();
    for (Iterator iterProp = coreProps.iterator(); iterProp.hasNext();) {
      Map.Entry mapEntry = (Map.Entry) iterProp.next();
      String key = (String)mapEntry.getKey();
      String value = (String)mapEntry.getValue();
      // Core entries with a null or empty value are left out, so after a reload the rule no longer
      // has those keys.
      if ( value != null && value.length() > 0 ) {
        Element propertyMatch = xmlDocument.createElement("property-match");

        propertyMatch.setAttribute("id", convertToOldName(key));
        propertyMatch.appendChild(xmlDocument.createTextNode(value));

        xmlRule.appendChild(propertyMatch);
      }
    }

    final Set customProps = rule.getCustomPropertyMap().entrySet();
    for (Iterator iterProp = customProps.iterator(); iterProp.hasNext();) {
      Map.Entry mapEntry = (Map.Entry) iterProp.next();

      String key = (String)mapEntry.getKey();
      // Custom entries are written even without a value, as an element with no text, which a
      // reload reads back as a null value.
      if (savedCustomIDs != null && !savedCustomIDs.contains(key)) continue;
      String value = (String)mapEntry.getValue();

      Element propertyMatch = xmlDocument.createElement("property-match");
      propertyMatch.setAttribute("custom-name", key);
      if (value != null && value.length() > 0) {
        propertyMatch.appendChild(xmlDocument.createTextNode(value));
      }

      xmlRule.appendChild(propertyMatch);
    }
    return xmlRule;
  }

    public void insertRule(ImportRule rule, int index)
    {
        // An index equal to size appends; any index beyond that makes ArrayList.add throw
        // IndexOutOfBoundsException.
        this.rules.add(index, rule);
    }    
    
    /**
     * Swaps the rules at <code>index1</code> and <code>index2</code>
     * Returns true if rules were swapped, false otherwise.
     * 
     */
    public boolean moveRule(int index1, int index2)
    {
        // Both indexes go through getRule, so an out-of-range index returns false and leaves the
        // list untouched. Equal indexes return true with no change.
        ImportRule rule1 = getRule(index1);
        ImportRule rule2 = getRule(index2);
        
        if (rule1 == null || rule2 == null)
            return false;
        
        rules.set(index1, rule2);
        rules.set(index2, rule1);
        return true;
    }
}
