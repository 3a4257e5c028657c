/*
 * Lists the package files of one package type under a comm directory and hands them out one at a
 * time, like an enumeration. The constructor resolves the directory through the manager and fills
 * listStructure with FilePackageLocation entries, using a flat, recursive or per-domain scan. In
 * parallel mode the first package found starts a ParallelReaderThread, which reads file contents
 * ahead while the scan goes on, and later finds wake it in batches. hasMoreElements and
 * nextElement then walk the list or take read-ahead nodes from the thread, and close stops that
 * thread. A missing directory is reported on the first access, as an exception.
 */
package com.telteno.fsa.comm.file;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.PackageType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

final class PackageStructure
{
  private CommDirectory manager;
  private String dirName;
  private File dirFile;
  private String extension;
  /**
   * Length of extension, cut from the end of a file name to get the package name; for example file
   * "Order7.PKG" with extension ".pkg" gives name "Order7".
   */
  private int extensionSize;
  /**
   * Number of elements already handed out by nextElement; hasMoreElements compares it with the
   * list size.
   */
  private int currentElement = 0;
  private PackageType type;
  /**
   * Packages added since the reader thread was last woken; reset to 0 each time it passes
   * BUFFER_COUNT.
   */
  private int addPackageCounter = 0;
  /**
   * Identities given to every package found directly in dirName; in a recursive scan
   * createIdentities appends subdirectory names to them. Left null when a domain map is given.
   */
  private Object[] ids;
  private boolean parallel = false;
  /**
   * Created by notifyThread on its first call and only in parallel mode; stays null otherwise.
   */
  private ParallelReaderThread thread = null;
  private static String emptyString = "";
  private int BUFFER_COUNT_NOTIFY = 40; // to make buffer is not empty
  /**
   * Cleared in the constructor or by checkConnect when neither the package directory nor the comm
   * directory exists; hasMoreElements and nextElement then throw.
   */
  private boolean isDirectoryExists = true;
  private boolean counter = false;
  /**
   * Number of matching files counted by initIndexedSize; stays -1 unless counting was requested
   * together with a domain map.
   */
  private int approxPackagesCount = -1;

  /**
   * Largest number of read-ahead nodes the reader thread buffers, and also how many new packages
   * pass between two wake-ups in notifyThread; initIndexedConstName lowers it.
   */
  int BUFFER_COUNT = 200;

  /**
   * FilePackageLocation entries in scan order; the reader thread reads it by index while the scan
   * may still be appending.
   */
  List listStructure = new ArrayList();

  // -1 until the whole structure has been read
  int listStructureSize = -1;

  PackageStructure(CommDirectory manager, PackageType type, Object[] ids)
  {
    this(manager, type,ids, false, null, false);
  }

  PackageStructure(CommDirectory manager, PackageType type, Object[] ids,
                   boolean parallel)
  {
    this(manager, type, ids, parallel, null, false);
  }

  /**
   * A non-null domainHash selects the indexed scan and leaves ids null, and counter makes it count
   * the matching files first. Example: ids {h, "*"} gives a recursive scan with ids {h}, while ids
   * ending in a Host or in any other value are kept as given.
   */
  PackageStructure(CommDirectory manager, PackageType type, Object[] ids,
                   boolean parallel, Map domainHash, boolean counter)
  {
    this.manager = manager;
    this.type = type;
    this.extension = type.getName() != null ? type.getName().toLowerCase(Locale.ENGLISH) : "";
    this.extensionSize = extension.length();

    this.parallel = parallel;

    this.counter = counter;

    boolean isRecursive = false;
    if(domainHash == null)
    {
      if (ids != null)
      {
        // Only a trailing "*" that is not a Host marks a recursive scan; it is dropped from the
        // ids used to resolve the directory.
        if((ids[ids.length -1] instanceof Host) || !((ids[ids.length - 1]).equals("*")))
        {
          this.ids = ids;
        }
        else
        {
          isRecursive = true;
          this.ids = new Object[ids.length -1];
          for(int i = ids.length-1; --i >=0;)
          {
            this.ids[i] = ids[i];
          }
        }
      }
      else
      {
        this.ids = null;
      }
    }
    dirName = manager.getPackageDir(type, this.ids);

    dirFile = new File(dirName);

    // With neither directory present no scan is done; the failure shows on the first
    // hasMoreElements or nextElement call.
    if(!dirFile.exists() && !manager.commdirExists())
    {
      isDirectoryExists = false;
    }
    else
    {
      init(domainHash, isRecursive);
    }
  }

  /**
   * Called by the reader thread after read errors and before each wait, so a directory that
   * vanishes during reading makes the next enumeration call throw.
   */
  void checkConnect()
  {
      if(!dirFile.exists() && !manager.commdirExists())
      {
        isDirectoryExists = false;
      }
  }

  /**
   * getProvideName() == 2 means one file per directory named exactly like the extension, with an
   * empty package name; otherwise every file ending with the extension is a package named by the
   * rest of its file name. listStructureSize is set only after the scan, which tells the reader
   * thread the list is complete.
   */
  private void init(Map domainHash, boolean isRecursive)
  {
    if(domainHash == null)
    {
      if (isRecursive)
      {
        if (type.getProvideName() == 2)
        {
          readRecursiveStructureConstName(null);
        }
        else
        {
          readRecursiveStructure(null);
        }
      }
      else
      {
        if (type.getProvideName() == 2)
        {
          readStructureConstName();
        }
        else
        {
          readStructure();
        }
      }
      listStructureSize = listStructure.size();
    }
    else
    {
      // The constant-name indexed scan also needs getMethod() == 2; any other combination uses
      // initIndexed.
      if(type.getProvideName() == 2 &&
         type.getMethod() == 2)
      {
        initIndexedConstName(domainHash);
      }
      else
      {
        initIndexed(domainHash);
      }
      listStructureSize = listStructure.size();
    }
  }

  /**
   * domainHash maps directory names to Domain objects. With more than 7 entries the package
   * directory is listed once and each listed name is looked up in the map; with 7 or fewer, each
   * domain's getIDString() subdirectory is probed directly. The buffer sizes become 90/30 or 7/1
   * accordingly.
   */
  private void initIndexedConstName(Map domainHash)
  {
    boolean onCloseEnviroment = true;
    if(domainHash.size() <= 7)
    {
      onCloseEnviroment = false;
    }

    if(onCloseEnviroment)
    {
      BUFFER_COUNT = 90;
      BUFFER_COUNT_NOTIFY = 30;
      String[] domains = new File(dirName).list();
      if (domains == null)
      {
        // An unlistable directory leaves the list empty.
        return;
      }
      for (int i = 0; i < domains.length; i++)
      {
        Domain domain = (Domain)domainHash.get(domains[i]);
        if (domain != null)
        {
          File file = new File(dirName + domains[i] + File.separator + extension);
          if (!file.exists())
          {
            continue;
          }
          FilePackageLocation location =
              new FilePackageLocation(manager, emptyString, file,
                                      new Object[]{domain}, type);
          notifyThread();
          listStructure.add(location);
        }
      }
      listStructureSize = listStructure.size();
    }
    else
    {
      // This branch starts the reader thread only once, after the whole list is built, and only if
      // something was found.
      BUFFER_COUNT = 7;
      BUFFER_COUNT_NOTIFY = 1;
      Iterator iter = domainHash.entrySet().iterator();
      while (iter.hasNext())
      {
        Map.Entry entry = (Map.Entry) iter.next();
        Domain group = (Domain) entry.getValue();

        if (group != null)
        {
          File strFile = new File(dirName + group.getIDString() + File.separator + extension);
          if(strFile.exists())
          {
            FilePackageLocation location =
                new FilePackageLocation(manager, emptyString, strFile,
            new Object[] {group}, type);
            listStructure.add(location);
          }
        }
      }
      listStructureSize = listStructure.size();
      if (listStructureSize > 0)
      {
        notifyThread();
      }
    }
  }

  /**
   * Each map key names a subdirectory of dirName and each value becomes the single identity of the
   * packages found in it; keys whose subdirectory cannot be listed are skipped. With counter set,
   * initIndexedSize first counts the same files without creating entries.
   */
  private void initIndexed(Map domainHash)
  {
    if(counter)
    {
      initIndexedSize(domainHash);
    }
    Set set = domainHash.entrySet();
    Iterator iter = set.iterator();
    int length = set.size();
    while(--length>= 0)
    {
      Map.Entry entry = (Map.Entry)iter.next();
      String combinedHash = (String) entry.getKey();
      Object domain = entry.getValue();
      File internalID = new File(dirName + File.separator + combinedHash);
      String[] list = internalID.list();
      if(list == null)
      {
        continue;
      }

      String dirName2 = this.dirName + combinedHash + File.separator;
      for (int i = 0; i < list.length; i++)
      {
        if ((list[i]).toLowerCase(Locale.ENGLISH).endsWith(this.extension))
        {
          String name =
              list[i].substring(0, list[i].length() - this.extensionSize);
          File file = new File(dirName2 + list[i]);
          FilePackageLocation location =
              new FilePackageLocation(manager, name, file,
                                      new Object[]{domain}, type);
          notifyThread();
          listStructure.add(location);
        }
      }
    }
    listStructureSize = listStructure.size();
  }

  /**
   * Applies the extension filter of initIndexed to each key's subdirectory, so the count exists
   * before any entry is created.
   */
  private void initIndexedSize(Map domainHash)
  {
    approxPackagesCount = 0;

    Set set = domainHash.keySet();
    Iterator iter = set.iterator();
    int length = set.size();
    while(--length>= 0)
    {
      String combinedHash = (String) iter.next();
      File internalID = new File(dirName + File.separator + combinedHash);
      String[] list = internalID.list();
      if(list == null)
      {
        continue;
      }

      for (int i = 0; i < list.length; i++)
      {
        if ((list[i]).toLowerCase(Locale.ENGLISH).endsWith(this.extension))
        {
          approxPackagesCount++;
        }
      }
    }
  }

  public int getApproxPackagesCount()
  {
    return approxPackagesCount;
  }

  /**
   * Depth-first walk: files in the current directory are added before descending, and each
   * subdirectory name is appended to addIds for the next level, so a file under a/b/ gets
   * identities ids + {"a", "b"}. Only files named exactly like the extension count, each with an
   * empty name.
   */
  private void readRecursiveStructureConstName(Object[] addIds)
  {
    StringBuilder dirNameNew = new StringBuilder();
    dirNameNew.append(dirName);

    if (addIds != null)
    {
      for (int i = 0; i < addIds.length; i++)
      {
        dirNameNew.append(addIds[i] + File.separator);
      }
    }
    String dName = dirNameNew.toString();

    String[] list = new File(dName).list();

    List dirs = new ArrayList();

    if (list != null)
    {
      for (int i = 0; i < list.length; i++)
      {
        File file = new File(dName + list[i]);
        if (!file.isDirectory())
        {
          if ((list[i]).toLowerCase(Locale.ENGLISH).equals(this.extension))
          {
            FilePackageLocation location =
                new FilePackageLocation(manager, emptyString, file,
                                        createIdentities(addIds), this.type);
            listStructure.add(location);
            notifyThread();
          }
        }
        else
        {
          dirs.add(list[i]);
        }
      }
      int i = 0;
      for (int dirsLenght = dirs.size(); i < dirsLenght; i++)
      {
        Object[] newAddIds;
        if (addIds != null)
        {
          newAddIds = new Object[addIds.length + 1];
          System.arraycopy(addIds, 0, newAddIds, 0, addIds.length);
          newAddIds[addIds.length] = dirs.get(i);
        }
        else
        {
          newAddIds = new Object[] {dirs.get(i)};
        }
        readRecursiveStructureConstName(newAddIds);
      }
    }
  }

  /**
   * Same walk as readRecursiveStructureConstName, but every file ending with the extension is a
   * package named by the part before it.
   */
  private void readRecursiveStructure(Object[] addIds)
  {
    StringBuilder dirNameNew = new StringBuilder();
    dirNameNew.append(dirName);

    if (addIds != null)
    {
      for (int i = 0; i < addIds.length; i++)
      {
        dirNameNew.append(addIds[i] + File.separator);
      }
    }
    String dName = dirNameNew.toString();

    String[] list = new File(dName).list();

    List dirs = new ArrayList();

    if (list != null)
    {
      for (int i = 0; i < list.length; i++)
      {
        File file = new File(dName + list[i]);
        if (!file.isDirectory())
        {
          if ((list[i]).toLowerCase(Locale.ENGLISH).endsWith(this.extension))
          {
            String name =
                list[i].substring(0, list[i].length() - this.extensionSize);

            FilePackageLocation location =
                new FilePackageLocation(manager, name, file,
                                        createIdentities(addIds), this.type);
            notifyThread();
            listStructure.add(location);
          }
        }
        else
        {
          dirs.add(list[i]);
        }
      }
      int i = 0;
      for (int dirsLenght = dirs.size(); i < dirsLenght; i++)
      {
        Object[] newAddIds;
        if (addIds != null)
        {
          newAddIds = new Object[addIds.length + 1];
          System.arraycopy(addIds, 0, newAddIds, 0, addIds.length);
          newAddIds[addIds.length] = dirs.get(i);
        }
        else
        {
          newAddIds = new Object[] {dirs.get(i)};
        }
        readRecursiveStructure(newAddIds);
      }
    }
  }

  private void readStructureConstName()
  {
    String[] list = new File(dirName).list();
    if (list != null)
    {
      for (int i = 0; i < list.length; i++)
      {
        File file = new File(dirName + list[i]);
        if (!file.isDirectory())
        {
          if ((list[i]).toLowerCase(Locale.ENGLISH).equals(this.extension))
          {
            FilePackageLocation location =
                new FilePackageLocation(manager, emptyString, file,
                                        createIdentities(null), this.type);
            notifyThread();
            listStructure.add(location);
          }
        }
      }
    }
  }

  /**
   * Flat scan of dirName only; subdirectories are ignored and each package gets the base ids as
   * identities.
   */
  private void readStructure()
  {
    String[] list = new File(dirName).list();
    if (list != null)
    {
      for (int i = 0; i < list.length; i++)
      {
        File file = new File(dirName + list[i]);
        if (!file.isDirectory())
        {
          if ((list[i]).toLowerCase(Locale.ENGLISH).endsWith(this.extension))
          {
            FilePackageLocation location =
                new FilePackageLocation(manager,
                                        list[i].substring( 0,
                                                          list[i].length() -
                                                          this.extensionSize),
                                        file, createIdentities(null), this.type);
            notifyThread();
            listStructure.add(location);
          }
        }
      }
    }
  }

  /**
   * Throws instead of answering false when the directory was missing, so a lost connection is not
   * mistaken for an empty directory.
   */
  public boolean hasMoreElements() throws IOException
  {
    checkConnectionUnstable();
    return (currentElement < listStructure.size());
  }

  /**
   * A stable connection state is downgraded to unstable before throwing; other states are left
   * unchanged.
   */
  private void checkConnectionUnstable() throws IOException
  {
    if(!isDirectoryExists)
    {
      if(this.manager.getConnectionState() == ConnectionState.CONNECTED_STABLE)
      {
        this.manager.setConnectionState(ConnectionState.CONNECTED_UNSTABLE);
      }
      throw new FIOException(
        ResourceUtils.getDefaultResourceString("connectionIsUnstable"),
        ResourceUtils.getResourceString("connectionIsUnstable"));
    }
  }

  /**
   * Without a reader thread this returns the next FilePackageLocation; in parallel mode it returns
   * a PackageStructureNode holding the location and its read-ahead content.
   */
  public Object nextElement() throws IOException
  {
    checkConnectionUnstable();
    if(!hasMoreElements())
    {
      throw new NoSuchElementException();
    }
    if(!parallel)
    {
      return listStructure.get(currentElement++);
    }
    synchronized(thread)
    {
      // Wakes the reader once fewer than BUFFER_COUNT_NOTIFY nodes are buffered, so it refills
      // before the buffer runs dry.
      if(thread.getReadingNodeCount() < BUFFER_COUNT_NOTIFY)
      {
        thread.notify();
      }
      if (thread.getReadingNodeCount() > 0)
      {
        currentElement++;
        return thread.getNode();
      }
      thread.notify();
    }
    // Buffer empty: polls every 100 ms until a node arrives or the reader has passed every listed
    // package, in which case getNode returns null.
    while(thread.getReadingNodeCount() == 0)
    {
      try
      {
        Thread.sleep(100);
      }
      catch(InterruptedException intEx)
      {
        // it's valid action
      }
      if(thread.getReadingCount() >= listStructure.size())
      {
        break;
      }
    }
    currentElement++;
    return thread.getNode();
  }

  /**
   * interrupt breaks the reader out of wait(), and the stop flag set by end makes its loop exit.
   */
  void close()
  {
    if (thread != null)
    {
      thread.end();
      thread.interrupt();
    }
  }

  /**
   * The first call only starts the reader thread, in parallel mode; later calls wake it once more
   * than BUFFER_COUNT packages were added, e.g. with 200 on every 201st call.
   */
  private void notifyThread()
  {
    if(thread != null)
    {
      addPackageCounter++;
      if(addPackageCounter > BUFFER_COUNT)
      {
        addPackageCounter = 0;
        synchronized (thread)
        {
          thread.notify();
        }
      }
    }
    else
    {
      if(parallel)
      {
        thread = new ParallelReaderThread(this, "Type = " + type.getTypeID());
        thread.start();
      }
    }
  }

  /**
   * Example: ids {h} and addIds {"a", "b"} give {h, "a", "b"}; a null addIds returns ids itself
   * and null ids return addIds itself, without copying.
   */
  Object[] createIdentities(Object[] addIds)
  {
    if(addIds == null)
    {
      return ids;
    }
    if(ids != null)
    {
      Object[] allID = new Object[addIds.length + ids.length];
      System.arraycopy(ids, 0, allID, 0, ids.length);
      System.arraycopy(addIds, 0, allID, ids.length, addIds.length);
      return allID;
    }
    else
    {
      return addIds;
    }
  }
}
