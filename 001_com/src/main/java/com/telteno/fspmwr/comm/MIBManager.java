/*
 * Caches MIB definitions per commdir and answers OID queries against all of them. load fills a
 * commdir's list either from the HTTP server's product MIBs or by deserializing each MIB file. A
 * file MIB also gets its localized StringTable and is admitted only if its name, company and
 * product fit the list and its tables are well formed. getMIBs builds a merged list over all
 * commdirs lazily; load and free clear it, so it rebuilds after any change. getMib maps an OID to
 * its MIB by company and product ID, and the static helpers then search that MIB's versions for
 * the node.
 */
package com.telteno.fspmwr.comm;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.http.HttpCommdir;
import com.telteno.fspmwr.util.ErrorHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class MIBManager implements Manager
{
  //MIBs cached per commdir, and the merged list of MIBs over all commdirs
  private final Map<Commdir, List<MIB>> mibCacheCommdir = Collections.synchronizedMap(new HashMap<Commdir, List<MIB>>(32));
  /**
   * An empty merged list is treated as stale by getMIBs and rebuilt on the next call.
   */
  private final List<MIB> mibCacheAll = Collections.synchronizedList(new ArrayList<MIB>(32));

  //the shared instance is stored here   
  private static final MIBManager sharedInstance = new MIBManager();

  private MIBManager()
  {
  }

  /**
   * @return The shared instance of this class
   */
  public static MIBManager sharedInstance()
  {
    return sharedInstance;
  }

  /*
   * Clears the cache of [Product]MIB's for the given commdir.
   */
  public void free(Commdir commdir)
  {
    // The merged list is cleared only when the commdir was loaded; the next getMIBs call rebuilds
    // it from the remaining commdirs.
    if (this.mibCacheCommdir.containsKey(commdir))
    {
      this.mibCacheCommdir.remove(commdir);
      this.mibCacheAll.clear();
    }
  }

  /**
   * Loads all [Product]MIBs for the given commdir.
   * 
   */
  public synchronized void load(Commdir commdir)
  {
    // An existing list for the commdir is reused, not emptied, so calling load again adds to it;
    // file MIBs whose name is already present are then skipped. Use reload to start over.
    List<MIB> list = this.mibCacheCommdir.get(commdir);
    if (list == null)
    {
      list = new ArrayList<MIB>(32);
      this.mibCacheCommdir.put(commdir, list);
    }

    // Clearing the merged list forces getMIBs to rebuild it with this commdir's MIBs included.
    this.mibCacheAll.clear();

    if (commdir instanceof HttpCommdir)
    {
      //get the product MIBs from the server via http

      HttpCommdir http = (HttpCommdir) commdir;

      // HTTP MIBs are added as returned, without the name, company, product and table checks that
      // file MIBs go through.
      list.addAll(http.getMIBManager().getProductMibs());
    }
    else
    {
      //read the MIB files listed by the commdir

      for(File file : commdir.listFSMSMIBFiles())
        this.load(commdir, file);
    }
  }

  public void reload(Commdir commdir)
  {
    this.free(commdir);
    this.load(commdir);
  }

  /**
   * Deserializes one MIB file and appends it to the commdir's list. Any failure is reported
   * through ErrorHelper and only this file is skipped, so one bad file never stops the others.
   */
  private void load(Commdir commdir, File file)
  {
    MIB mib;
    ObjectInputStream in = null;
    try
    {
      long flen = file.length();
      // Empty or missing files (length 0) are skipped without an error report.
      if (flen <= 0)
      {
        return;
      }
      in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file), (flen <= 65536L ? (int) flen : 65536)));
      mib = MIB.loadMIB(in);
      // The StringTable is loaded before the checks below, so a MIB that is later rejected has
      // still had its table read.
      this.loadStringTable(commdir, mib);
    }
    catch (ClassNotFoundException ex)
    {
      ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString("MIBReadError", new Object[]
      {
        file
      }), ex);

      return;
    }
    catch (ClassCastException ex)
    {
      ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString("MIBReadError", new Object[]
      {
        file
      }), ex);

      return;
    }
    catch (IOException ex)
    {
      ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString("MIBReadError", new Object[]
      {
        file
      }), ex);

      return;
    }
    finally
    {
      IOUtils.closeQuietly(in);
    }

    // The rules below compare only against MIBs already accepted for this commdir, not those of
    // other commdirs.
    List<MIB> list = this.mibCacheCommdir.get(commdir);
    
    //make sure the MIB's name is unique
    for (Iterator i = list.iterator();
         i.hasNext();)
      if (i.next().toString().equalsIgnoreCase(mib.getName()))
        return;

    //a company name already in the list must have the same company ID

    MIBCompany mibCompany = mib.getCompany();
    // The first MIB with the same company name (case-insensitive) decides: the same company ID
    // lets the new MIB go on, and a different ID rejects it.
    for (Iterator i = list.iterator();
         i.hasNext();)
    {
      MIBCompany mibCompanyTmp = ((MIB) i.next()).getCompany();
      if (mibCompany.getName().equalsIgnoreCase(mibCompanyTmp.getName()))
      {
        if (mibCompany.getId() == mibCompanyTmp.getId())      //the company is already known with the same ID
          break;
        return;
      }
    }

    //make sure the MIB's product's id is unique

    MIBProduct mibProduct = mibCompany.getProduct();
    // Product IDs are compared as numbers regardless of company, so two companies can't share a
    // product ID within one commdir.
    for (Iterator i = list.iterator();
         i.hasNext();)
      if (mibProduct.getId() == ((MIB) i.next()).getCompany().getProduct().getId())
        return;

    //make sure that every MIBTable in the MIB will contain at least one column and one index.
    //if any MIBTable doesn't comply, this MIB will be considered to be invalid and won't be added to the list of repository MIBs.

    try
    {
      // The product node is the root of the table check.
      this.checkForInvalidTables(mibProduct);
    }
    catch (IllegalArgumentException e)
    {
      // An invalid table rejects the whole MIB without any error report.
      return;
    }

    list.add(mib);
  }

  /**
   * Make sure that every MIBTable will contain at least one column and one index.
   * If at least one of the tables doesn't comply with the rules, an IllegalArgumentException is thrown.
   * 
   */
  private void checkForInvalidTables(MIBNode mibNode)
    throws IllegalArgumentException
  {
    // Tables are checked but not descended into, trees are walked through all their children, and
    // any other node type passes. The exception carries the name of the offending table.
    if (mibNode instanceof MIBTable)
    {
      if (((MIBTable) mibNode).getEntry().getChildrenNumber() <= 0)
      {
        throw new IllegalArgumentException(mibNode.getName());
      }
      if (((MIBTable) mibNode).getIndexes().length <= 0)
      {
        throw new IllegalArgumentException(mibNode.getName());
      }
    }
    else if (mibNode instanceof MIBTree)
    {
      Enumeration e = ((MIBTree) mibNode).getChildren();
      while (e.hasMoreElements())
        this.checkForInvalidTables((MIBNode) e.nextElement());
    }
  }

  @SuppressWarnings("unchecked")
  private Collection<MIB> getMIBs()
  {
    // Rebuilt only when empty. Entries are keyed by MIB name, so a name loaded in several commdirs
    // appears once, and which copy is kept depends on HashMap iteration order.
    if (this.mibCacheAll.isEmpty())
    {
      // Capacity assumes about 32 MIBs per commdir, so 3 commdirs give 96.
      Map<String, MIB> tmp = new HashMap<String, MIB>(this.mibCacheCommdir.size() * 32);     //number of commdirs times expected amount of Product MIBs
      // Iterating a synchronized map's views needs a manual lock on the map itself, or a
      // concurrent load or free could change it mid-loop.
      synchronized (this.mibCacheCommdir)
      {
        for (Iterator i = this.mibCacheCommdir.keySet().iterator(); i.hasNext();)
          for (Iterator j = this.mibCacheCommdir.get(i.next()).iterator(); j.hasNext();)
          {
            MIB mib = (MIB) j.next();
            tmp.put(mib.getName(), mib);
          }
        this.mibCacheAll.addAll(tmp.values());
      }
    }
    
    // The cached list itself is returned; the next load or free clears it.
    return this.mibCacheAll;
  }
  
  /**
   * Finds the MIB that includes the MIB node with the given OID.
   */
  public MIB getMib(String oid)
    throws IllegalArgumentException
  {
    // The full OID is cut down to its short product OID, which supplies the company ID (index 0)
    // and product ID (index 1). The first MIB matching both is returned, or null when none does.
    Oid fullOid = new Oid(oid);
    Oid shortProductOid = Oid.getShortProductOid(fullOid);
    long[] compAndProd = Oid.getCompanyAndProductIds(shortProductOid);

    //look for the MIB
    for (MIB mib : this.getMIBs())
    {
      MIBCompany mibCompany = mib.getCompany();
      if (mibCompany.getId() == compAndProd[0])
        if (mibCompany.getProduct().getId() == compAndProd[1])
          return mib;
    }

    return null;
  }
  
  /*
   * Returns the MIB node label for the given OID.
   */
  public String getMibNodeLabel(String oid)
    throws IllegalArgumentException
  {
    // A null MIB from getMib makes the static overload return null.
    return getMibNodeLabel(getMib(oid), oid);
  }

  /**
   * Returns the MIB node label for the given OID.
   * 
   * @param mib MIB containing the node with the given OID. If exact MIB is not known, simple call <code>getMibNodeLabel(String oid)</code>.
   * @param oid A string presentation of an OID in SNMP numbered format.
   * @return null, if the given OID is unknown for the <code>mib</code>. Otherwise, the node's name.
   * @throws IllegalArgumentException If the OID is wrong (OID format or content).
   */
  @SuppressWarnings("unchecked")
  public static String getMibNodeLabel(MIB mib, String oid)
    throws IllegalArgumentException
  {
    if (mib != null)
    {
      // i is the version index passed to getNode. It advances once per element of the versions
      // enumeration, so versions 0, 1, 2 are tried in turn and the loop ends after the last one.
      int i = 0;
      Enumeration versions = mib.getVersions();
      //try each MIB version until one knows the node
      while (versions != null && versions.hasMoreElements())
      {
        MIBNode node = mib.getNode(oid, i++);
        if (null != node)
          return node.toString();
        versions.nextElement();
      }
    }

    return null;
  }

  /**
   * Returns the map of choice values (integer ID) and their descriptions (string value) 
   * for the MIBLeaf node specified by the given OID.
   * Choices are used (are needed) in MIB nodes representing enumerated (leaf) data.
   * 
   * @param oid A valid OID string. 
   * @return null, if the given OID is of a MIBLeaf node with no choices at all or if the given OID isn't leaf and/or not known.
   * Otherwise, a non-empty map.
   * @throws IllegalArgumentException If the OID is wrong (OID format or content).
   */
  public Map getMibLeafChoices(String oid)
    throws IllegalArgumentException
  {
    return getMibLeafChoices(getMib(oid), oid);
  }

  /**
   * Returns the map of choice values (integer ID) and their descriptions (string value) 
   * for the MIBLeaf node specified by the given OID.
   * Choices are used (are needed) in MIB nodes representing enumerated (leaf) data.
   * 
   * @param mib MIB containing the node with the given oid. If exact MIB is not known, simple call <code>getMibLeafChoices(String)</code>.
   * @param oid A valid OID string. 
   * @return null, if the given OID is of a MIBLeaf node with no choices at all or if the given OID isn't leaf and/or not known.
   * Otherwise, a non-empty map.
   * @throws IllegalArgumentException If the OID is wrong (OID format or content).
   */
  @SuppressWarnings("unchecked")
  public static Map<Integer, String> getMibLeafChoices(MIB mib, String oid)
    throws IllegalArgumentException
  {
    if (mib != null)
    {
      int i = 0;
      Enumeration versions = mib.getVersions();
      while (versions != null && versions.hasMoreElements())
      {
        MIBNode node = mib.getNode(oid, i++);
        if (null != node)
        {
          // The first version that knows the node decides its kind: a non-leaf returns null at
          // once.
          if (!(node instanceof MIBLeaf))
            return null;
          SnmpVar def = ((MIBLeaf) node).getDefVal();
          // A leaf without a default value doesn't end the search; the next version is tried.
          if (null != def)
          {
            PolicyRestriction r = def.getPolicyRestriction();
            if (r != null && r instanceof PolicyChoice)
            {
              PolicyChoice choices = (PolicyChoice) r;
              int size = choices.size();
              if (size > 0)
              {
                Map<Integer, String> choicesMap = new HashMap<Integer, String>(size);
                for (int j = 0; j < size; j++)
                {
                  SnmpVar choice = choices.choiceAt(j);
                  // Only SnmpInt choices enter the map, keyed by their value parsed as an int and
                  // described by their text. If no choice is an SnmpInt, the map comes back empty.
                  if (choice instanceof SnmpInt)
                    choicesMap.put(Integer.parseInt(((SnmpInt)choice).getValue()), choice.toString());
                }
                return choicesMap;
              }
            }
            // A default without a PolicyChoice, or with zero choices, ends the search with null.
            return null;
          }
        }
        versions.nextElement();
      }
    }
    
    return null;
  }  

  /**
   * Checks whether the MIB node identified by the given OID represents date/time data.
   * 
   * @param oid A valid OID string. 
   * @return true, if <code>oid</code> is of a MIBLeaf representing date and time; false otherwise.
   * @throws IllegalArgumentException If the OID is wrong (OID format or content).
   */
  public boolean isMibNodeDate(String oid)
    throws IllegalArgumentException
  {
    return isMibNodeDate(getMib(oid), oid);
  }
  
  /**
   * Checks whether the MIB node identified by the given OID represents date/time data.
   * 
   * @param mib MIB containing the node with the given oid. If exact MIB is not known, simple call <code>isMibNodeDate(String)</code>.
   * @param oid A valid OID string. 
   * @return true, if <code>oid</code> is of a MIBLeaf representing date and time; false otherwise.
   * @throws IllegalArgumentException If the OID is wrong (OID format or content).
   */
  @SuppressWarnings("unchecked")
  public static boolean isMibNodeDate(MIB mib, String oid)
    throws IllegalArgumentException
  {
    if (mib != null)
    {
      int i = 0;
      Enumeration versions = mib.getVersions();
      while (versions != null && versions.hasMoreElements())
      {
        MIBNode node = mib.getNode(oid, i++);
        if (null != node)
        {
          // A node found in one version without either local-time viewer class name doesn't stop
          // the search; a later version may still return true.
          String viewer = node.getViewerClassName();
          if (   viewer != null 
              && (   viewer.equals("com.telteno.fsa.status.editors.LocalTimeEditor")
                  || viewer.equals("NortaZo.TelteNo.Administrator.status.editors.LocalTimeEditor") ))
            return true;
        }
        versions.nextElement();
      }
    }

    return false;
  }  
  
  /**
   * The locale parts are read once, when the class loads; later changes to the default Locale
   * don't affect which StringTable is chosen.
   */
  private static final String country = Locale.getDefault().getCountry();
  private static final String language = Locale.getDefault().getLanguage();  
  private static final String variant = Locale.getDefault().getVariant();  

  /**
   * Read StringTable for MIB from file.
   * 
   */
  private void loadStringTable(Commdir commdir, MIB mib)
  {
    // Builds candidate names from the commdir's MIB directory plus the product's short numbered
    // OID, adding one locale part at a time. Example with prefix P, language de, country AT and no
    // variant: [P_de.StringTable, P_de_AT.StringTable]. With no language the list is empty and no
    // table is loaded.
    List<String> names = new ArrayList<String>();
    StringBuilder name = new StringBuilder(128).append(commdir.getFSMSMIBDir())
                                               .append(mib.getCompany().getProduct().getShortNumberedOIDString());
    if (null != language && language.length() > 0)
    {
      name.append('_').append(language);
      int nameLength = name.length();

      names.add(name.append(".StringTable").toString());     //first [name]_[language].StringTable

      if (null != country && country.length() > 0)
      {
        // setLength trims the .StringTable suffix just added, so the next part extends the base
        // name.
        name.setLength(nameLength);
        name.append('_').append(country);
        nameLength = name.length();

        names.add(name.append(".StringTable").toString());   //then [name]_[language]_[country].StringTable

        if (null != variant && variant.length() > 0)
        {
          name.setLength(nameLength);
          names.add(name.append('_').append(variant).append(".StringTable").toString());   //then [name]_[language]_[country]_[variant].StringTable
        }
      }
    }

    List invalids = new ArrayList();

    //try the most specific StringTable first and stop at the first one that loads
    for (int i = names.size();
      --i >= 0;)
    {
      try
      {
        // Invalid entries collected by the load are reported one by one.
        mib.loadStringTable(names.get(i), invalids);
        
        for (int j = invalids.size();
             --j >= 0;)
        {
          ErrorHelper.sharedInstance().error(mib.getName() + ": " + invalids.get(j).toString());
        }
      }
      catch (FileNotFoundException e)
      {
        //no StringTable for this locale, try the next one
        continue;
      }
      catch (IOException e)
      {
        // FileNotFoundException has to be caught first because it is a subclass of IOException.
        // Other I/O errors and any other exception are reported, and the next, less specific table
        // is tried.
        ErrorHelper.sharedInstance().error(mib.getName(), e);
        continue;
      }
      catch (Exception e)
      {
        ErrorHelper.sharedInstance().error(mib.getName(), e);
        continue;
      }

      // Reached only after a successful load, which ends the search.
      break;
    }
  }
}
