/*
 * Loads the Domain objects stored in .domainser files under a commdir's domain directory and
 * caches them per commdir, together with ID/path lookups, nested-set hierarchy indexes and a sort
 * rank. load walks the directory tree once and fills five maps that all use the commdir as key.
 * Every getter reads those maps and returns null, -1 or an empty array for a commdir that was
 * never loaded. free drops all five together, and reload is free followed by load. The counter
 * field is working state for the walk and is reset at the start of each load.
 */
package com.telteno.fspmwr.comm;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.security.DFSignedObject;

import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fspmwr.util.ErrorHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Caches information about Domains.
 * <p>
 * A thread that needs information has to call the {@link #getIDs(Commdir)}, {@link #getPath(Commdir, long)}
 * and {@link #getObject(Commdir, long)} methods. The first will return all available IDs in the
 * cache, the second returns the location in the repository's <code>*.domainser</code> files,
 * and the third returns the Domains.
 * </p>
 */
public class DomainManager implements Manager, IDManager
{
  /**
   * Commdirs already loaded; load returns early for any commdir listed here, so a second load
   * without free never refreshes the maps.
   */
  protected List cache = Collections.synchronizedList(new ArrayList(1));

  /**
   * Each outer map is keyed by commdir and holds an inner HashMap: path by ID, ID by path (the
   * File path of the .domainser file), and Domain by ID.
   */
  protected Map domainPathMap = Collections.synchronizedMap(new HashMap(1, .75f));
  protected Map domainIDMap = Collections.synchronizedMap(new HashMap(1, .75f));
  protected Map domainObjectMap = Collections.synchronizedMap(new HashMap(1, .75f));

  /**
   * Per commdir: ID to its {left, right, depth} nested-set triplet, and ID to its 0-based rank in
   * the Domains' natural order.
   */
  protected Map domainIndexesMap = Collections.synchronizedMap(new HashMap(1, .75f));
  protected Map domainOrderMap = Collections.synchronizedMap(new HashMap(1, .75f));
  
  private static final DomainManager sharedInstance = new DomainManager();
  
  private DomainManager()
  {
  }
  
  /*
   * Returns the shared instance of this class.
   * 
   */
  public static DomainManager sharedInstance()
  {
    return sharedInstance;
  }

  public void free(Commdir commdir)
  {
    if (this.cache.contains(commdir))
    {
      this.cache.remove(commdir);

      this.domainPathMap.remove(commdir);
      this.domainIDMap.remove(commdir);
      this.domainObjectMap.remove(commdir);

      this.domainIndexesMap.remove(commdir);
      this.domainOrderMap.remove(commdir);
    }
  }

  /**
   * Synchronized so two threads can't load the same commdir twice or share the counter during a
   * walk. The commdir is marked cached before the walk, so a failed read still leaves it counted
   * as loaded.
   */
  public synchronized void load(Commdir commdir)
  {
    if (this.cache.contains(commdir))
      return;
    this.cache.add(commdir);

    Map idMap = new HashMap();
    this.domainIDMap.put(commdir, idMap);
    Map pathMap = new HashMap();
    this.domainPathMap.put(commdir, pathMap);
    Map objectMap = new HashMap();
    this.domainObjectMap.put(commdir, objectMap);

    Map indexesMap = new HashMap();
    this.domainIndexesMap.put(commdir, indexesMap);
    Map orderMap = new HashMap();
    this.domainOrderMap.put(commdir, orderMap);

    // Reset so that left indexes start at 1 for every commdir.
    counter = 1;
    this.loadRecursively(idMap, pathMap, objectMap, 
      indexesMap, new File(commdir.getFSMSDomainDir()), 0);

    //number the Domains in their natural sort order
    int order = 0;
    // Sorting needs the Domains to be mutually comparable; ranks are assigned 0, 1, 2, so with
    // three Domains the first in order gets 0 and the last gets 2.
    List orderer = new ArrayList(objectMap.values());
    Collections.sort(orderer);
    for (Iterator i = orderer.iterator();
      i.hasNext();)
    {
      Long id = ((Domain) i.next()).getID();
      orderMap.put(id, order);
      ++order;
    }
    
    return;
  }
  
  /**
   * Visits subfolders before the folder's own file, so a Domain takes its left index on entry and
   * its right index after all its descendants. Example with counter at 1: a root folder with one
   * file and two subfolders, each holding one file, gets left 1. The subfolders, visited last to
   * first, get (2,3) and (4,5), and the root then gets right 6. Descendants are therefore the
   * Domains whose left index lies between their ancestor's left and right.
   */
  private void loadRecursively(
    Map idMap, Map pathMap, Map objectMap, Map indexesMap, File dir, int depth)
  {
    Object obj;
    ObjectInputStream in = null;
    File[] dirs = dir.listFiles(Commdir.DIRECTORY_FILEFILTER);
    File[] files = dir.listFiles(Commdir.DOMAINSER_FILEFILTER);
    // listFiles gives null when dir isn't a readable directory; nothing is recorded and no index
    // is consumed.
    if (null == dirs || null == files)
      return;
    
    //left and right counters around the subfolders give the nested-set indexes of the Domain
    int left = counter++;
    for (int i = dirs.length;
      --i >= 0;)
      this.loadRecursively(idMap, pathMap, objectMap, indexesMap, dirs[i], depth + 1);

    // Only a folder with exactly one .domainser file yields a Domain; with none or several it is
    // skipped, though its subfolders have already been loaded.
    if (1 == files.length)
    {
      try
      { 
        //read the ser file, unwrapping it if it's signed
        in = new ObjectInputStream(new FileInputStream(files[0]));
        obj = in.readObject();

        if (obj instanceof DFSignedObject)
          obj = ((DFSignedObject) obj).getObject();
      }
      catch (ClassNotFoundException e)
      {
        ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString(
          "DomainReadError", new Object[]
          {
            files[0]
          }), e);

        // On a read failure this folder's Domain is left out, and its left index stays used.
        return;
      }
      catch (IOException e)
      {
        ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString(
          "DomainReadError", new Object[]
          {
            files[0]
          }), e);

        return;
      }
      finally
      {
        ClosingUtils.closeQuietly(in);
      }
      
      // All four maps get the same ID; a Domain whose ID is already present overwrites the earlier
      // entries in the ID-keyed maps.
      Long id = ((Domain) obj).getID();

      idMap.put(files[0].getPath(), id);
      pathMap.put(id, files[0].getPath());
      objectMap.put(id, obj);
      
      // Right is taken only after all subfolders are done; depth is 0 for the domain directory
      // itself.
      indexesMap.put(id, new int[]
      {
        left, counter++, depth
      });
    }
    return;
  }

  public void reload(Commdir commdir)
  {
    this.free(commdir);
    this.load(commdir);
  }
  
  protected Map getPathMap(Commdir commdir)
  {
    return (Map) this.domainPathMap.get(commdir);
  }
  
  protected Map getIDMap(Commdir commdir)
  {
    return (Map) this.domainIDMap.get(commdir);
  }
  
  protected Map getObjectMap(Commdir commdir)
  {
    return (Map) this.domainObjectMap.get(commdir);
  }
  
  protected Map getIndexesMap(Commdir commdir)
  {
    return (Map) this.domainIndexesMap.get(commdir);
  }
  
  protected Map getOrderMap(Commdir commdir)
  {
    return (Map) this.domainOrderMap.get(commdir);
  }
  
  /*
   * Returns an array with the ID's of all Domains in the cache.
   */
  public long[] getIDs(Commdir commdir)
  {
    // Keys come from the path map, so the order follows HashMap iteration and is not sorted.
    Map map = this.getPathMap(commdir);
    if (null != map)
    {
      Long[] objs = (Long[]) map.keySet().toArray(new Long[0]);
      long[] ids = new long[objs.length];
      
      for (int j = objs.length;
        --j >= 0;)
        ids[j] = objs[j].longValue();
     
      return ids;
    }
    else
      return new long[0];
  }

  /**
   * For IDManager, the value of a Domain ID is its .domainser path, not the Domain.
   */
  public Object getValue(Commdir commdir, long id)
  {
    return this.getPath(commdir, id);
  }
  
  /**
   * Returns the path to the *.domainser file in the repository. The path is determined by the commdir.
   */
  public String getPath(Commdir commdir, long id)
  {
    Map map = this.getPathMap(commdir);
    
    return null != map ? (String) map.get(Long.valueOf(id)) : null;
  }
  
  /*
   * Returns the ID of the Domain made by the *.domainser file defined by the path.
   */
  public long getID(Commdir commdir, String path)
  {
    Map map = this.getIDMap(commdir);
    Long id = null;
    
    if (null != map)
    {
      // The path goes through commdir.resolve first because the keys are the File paths recorded
      // during load; an unknown path gives -1.
      id = (Long) map.get(commdir.resolve(path));
    }

    return null != id ? id.longValue() : -1;
  }

  /*
   * Returns the Domain with the given ID.
   */
  public Domain getObject(Commdir commdir, long id)
  {
    Map map = this.getObjectMap(commdir);
    
    return null != map ? (Domain) map.get(Long.valueOf(id)) : null;
  }
  
  /*
   * Returns the (left, right, depth) triplet needed to identify the Domain hierarchy.
   */
  public int[] getIndexes(Commdir commdir, long id)
  {
    Map map = this.getIndexesMap(commdir);
    
    return null != map ? (int[]) map.get(Long.valueOf(id)) : null;
  }
  
  public int getOrder(Commdir commdir, long id)
  {
    Map map = this.getOrderMap(commdir);
    Integer order = null;
    if (null != map)
    {
      // The long id autoboxes to a Long key matching those stored by load; -1 means an unknown
      // Domain or an unloaded commdir.
      order = (Integer) map.get(id);
    }

    return null != order ? order.intValue() : -1;
  }
  private int counter;
}
