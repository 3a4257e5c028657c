/*
 * Reads a commdir's .masteridx file and caches, per commdir, a map from each entry's ID to its
 * directory path and the reverse map. load parses the file once per commdir, free drops both maps
 * and the loaded mark, and reload does both in that order. getIDs, getPath and getValue read the
 * ID-to-path map; getID and getPaths read the path-to-ID map, whose keys are directory paths
 * ending in a separator. A commdir that was never loaded, or has no .masteridx, gives an empty ID
 * array, null paths and an ID of -1.
 */
package com.telteno.fspmwr.comm;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.util.ErrorHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Caches the entries of a commdir's .masteridx file.
 * <p>
 * In addition to the the information, contains methods for loading and reloading it from the repository.
 * </p>
 * <p>
 * A thread that needs information has to call the {@link #getIDs(Commdir)} and {@link #getPath(Commdir, long)}
 * methods. The first will return all available IDs in the cache, the second returns the location in the repository.
 * </p>
 * 
 */
public class StatusManager implements Manager, IDManager
{
  //loaded commdirs, and per commdir the "ID->path" and "path->ID" maps
  protected List commdirCache = Collections.synchronizedList(new ArrayList(1));

  /**
   * Outer maps keyed by commdir; the inner maps hold path by ID and ID by path.
   */
  protected Map masteridxPaths = Collections.synchronizedMap(new HashMap(1, 1.0f));
  protected Map masteridxIDs = Collections.synchronizedMap(new HashMap(1, 1.0f));

  private static final StatusManager sharedInstance = new StatusManager();

  private StatusManager()
  {
  }

  /**
   * @return The shared instance of this class
   */
  public static StatusManager sharedInstance()
  {
     return sharedInstance;
  }

  /**
   * Clears the cache of .masteridx's for the given commdir.
   * 
   */
  public void free(Commdir commdir)
  {
    if (this.commdirCache.contains(commdir))
    {
      this.commdirCache.remove(commdir);
      this.masteridxPaths.remove(commdir);
      this.masteridxIDs.remove(commdir);
    }
  }

  /**
   * Loads the .masteridx file of the given commdir into the path and ID caches.
   * 
   * @param commdir - The commdir to load from.
   */
  public synchronized void load(Commdir commdir)
  {
    // The commdir is recorded as loaded before the file is checked, so a commdir with no
    // .masteridx stays loaded with no maps until it is freed.
    if (this.commdirCache.contains(commdir))
      return;
    this.commdirCache.add(commdir);

    String masteridx = commdir.getFSMSMasteridxFile();
    if (null == masteridx)
    {
      return;
    }

    File file = new File(masteridx);

    // The inner maps are stored before the file is read, so an I/O error partway through leaves
    // the entries read so far in the cache.
    Map pathMap = Collections.synchronizedMap(new HashMap());
    this.masteridxPaths.put(commdir, pathMap);
    Map idMap = Collections.synchronizedMap(new HashMap());
    this.masteridxIDs.put(commdir, idMap);

    String uid;
    BufferedReader in = null;
    StringBuilder sb = new StringBuilder(64);
    try
    {
      in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      //entries are pairs of lines; the second line of each pair holds the ID
      while (null != (uid = in.readLine()))
        if (null != (uid = in.readLine()))
        {
          // The first line of each pair is read and discarded; if the file ends right after such a
          // line, the loop stops without an entry.
          try
          {
            //strip the leading character and parse the rest as a base-36 ID
            uid = uid.substring(1);
            // Example: a second line x1z becomes 1z, which parses in base 36 as 1×36+35 = 71, and
            // the stored path is the parent directory, a separator, 1z and a separator.
            Long id = Long.valueOf(uid, 36);

            //build the directory path of the entry
            sb.setLength(0);
            uid = sb.append(file.getParentFile().getPath())
                    .append(File.separatorChar)
                    .append(uid)
                    .append(File.separatorChar)
                    .toString();

            pathMap.put(id, uid);
            idMap.put(uid, id);
          }
          catch (StringIndexOutOfBoundsException st)
          {
            // An empty second line makes substring throw. Either error is reported and only that
            // entry is skipped.
            ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString("MasteridxReadError", new Object[]
            {
              file
            }), st);
          }
          catch (NumberFormatException nf)
          {
            ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString("MasteridxReadError", new Object[]
            {
              file
            }), nf);
          }
        }
    }
    catch (IOException e)
    {
      ErrorHelper.sharedInstance().error(ResourceUtils.getResourceString("MasteridxReadError", new Object[]
      {
        file
      }), e);

      return;
    }
    finally
    {
      IOUtils.closeQuietly(in);
    }

    return;
  }

  /**
   * Clears and loads again the .masteridx of the given commdir.
   */
  public void reload(Commdir commdir)
  {
    this.free(commdir);
    this.load(commdir);
  }

  protected Map getIDMap(Commdir commdir)
  {
    return (Map) this.masteridxIDs.get(commdir);
  }

  protected Map getPathMap(Commdir commdir)
  {
    return (Map) this.masteridxPaths.get(commdir);
  }

  /**
   * Returns an array with the ID's of all .masteridx's in the cache.
   */
  public long[] getIDs(Commdir commdir)
  {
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
   * Returns all known paths, or null if the commdir isn't loaded.
   */
  public Collection getPaths(Commdir commdir)
  {
    // Returns a copy of the path keys, so later cache changes don't show in it.
    Map map = this.getIDMap(commdir);

    return null != map ? new ArrayList(map.keySet()) : null;
  }

  /**
   * Returns the ID of the .masteridx file defined by path.
   */
  public long getID(Commdir commdir, String path)
  {
    // isDirectory checks the filesystem, so a path that doesn't exist is treated as a file and its
    // parent directory is looked up. The trailing separator matches the form of the keys stored by
    // load.
    File file = new File(commdir.resolve(path));

    //the key is the directory itself, or the file's parent directory, ending in a separator
    if (file.isDirectory())
      path = file.getPath() + File.separatorChar;
    else
      path = file.getParentFile().getPath() + File.separatorChar;

    Map map = this.getIDMap(commdir);
    Long id = null;

    if (null != map)
    {
      id = (Long) map.get(path);
    }

    return null != id ? id.longValue() : -1;
  }

  /**
   * Returns the path to the .masteridx file in the repository. The path is determined by the commdir.
   */
  public String getPath(Commdir commdir, long id)
  {
    Map map = this.getPathMap(commdir);

    return null != map ? (String) map.get(Long.valueOf(id)) : null;
  }

  /**
   * For IDManager, the value of an ID is its directory path.
   */
  public Object getValue(Commdir commdir, long id)
  {
    return this.getPath(commdir, id);
  }
}
