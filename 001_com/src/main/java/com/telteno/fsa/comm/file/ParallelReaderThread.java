/*
 * Reads package files ahead of a PackageStructure consumer on its own thread. run reads the listed
 * locations in order into byte buffers, holding at most BUFFER_COUNT of them, then waits for a
 * notify from the scan or from nextElement. getNode hands out the oldest buffered node and keeps
 * it for reuse. The thread ends when every package of a complete list has been read, or after end
 * and interrupt.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.FByteArrayInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

final class ParallelReaderThread
    extends Thread
{
        /**
         * Set by end from the consumer thread; checked after each package and at the top of the
         * loop.
         */
        private volatile boolean stop = false;
  private PackageStructure packageStructure;
  /**
   * Index of the next listStructure entry to read, and so the count of packages read, failed ones
   * included.
   */
  private int readingPackagesCounter = 0;
  private List<PackageStructureNode> packagesIsReadList = new ArrayList<PackageStructureNode>();

  /**
   * Nodes already handed out by getNode, oldest first; once two are held the oldest is refilled,
   * so a node's content is valid only until the consumer takes the next one.
   */
  private List<PackageStructureNode> reusingPackagesList = new ArrayList<PackageStructureNode>();
  private int reusingPackagesCounter = 0;

  ParallelReaderThread(PackageStructure packageStructure, String header)
  {
    super("ParallelReaderThread " + header);
    this.packageStructure = packageStructure;
    // Runs at the priority of the creating thread, which is the one doing the scan.
    setPriority(Thread.currentThread().getPriority());
  }

  public void run()
  {
    while (!stop)
    {
      // The whole read batch runs under this monitor, so nextElement's synchronized block waits
      // for the batch to finish; wait() releases it.
      synchronized (this)
      {
        // Size taken once per batch; entries appended meanwhile are read after the next wake-up.
        int listSize = packageStructure.listStructure.size();
        while (true)
        {
          if (packagesIsReadList.size() >= packageStructure.BUFFER_COUNT ||
              readingPackagesCounter >= listSize)
          {
            // Returns only when the scan is complete and every entry has been read; otherwise the
            // buffer is full or the scan is still running, so it breaks out to wait.
            if (packageStructure.listStructureSize != -1 &&
                readingPackagesCounter >= packageStructure.listStructureSize)
            {
              return;
            }
            break;
          }
          FilePackageLocation pack = (FilePackageLocation)packageStructure.listStructure.get(readingPackagesCounter);
          InputStream in = null;
          try
          {
            in = new FileInputStream(pack.getFile());
            PackageStructureNode node = null;
            if (reusingPackagesList.size() < 2  || reusingPackagesCounter < 2)
            {
              FByteArrayInputStream f = new FByteArrayInputStream();
              f.fillFrom(in);
              node = new PackageStructureNode(pack, f);
            }
            else
            { // reuse the buffer of an already consumed node
              reusingPackagesCounter--;
              node = reusingPackagesList.remove(0);

              if (node.in != null)
              {
                node.in.fillFrom(in);
              }
              else
              {
                node.in = new FByteArrayInputStream();
                node.in.fillFrom(in);
              }
              node.location = pack;
            }
            packagesIsReadList.add(node);
          }
          catch (final IOException ioEx)
          {
            // an unreadable package is passed on without content
            packageStructure.checkConnect();
            packagesIsReadList.add(new PackageStructureNode(pack, null));
          }
          catch (final ThreadDeath death)
          {
            // Rethrown so the Throwable catch below does not swallow a thread stop.
            throw death;
          }
          catch (final Throwable th)
          {
            // an unreadable package is passed on without content
            packageStructure.checkConnect();
            packagesIsReadList.add(new PackageStructureNode(pack, null));
          }
          finally
          {
            // The file stream is closed whether reading succeeded or not; the content already sits
            // in the node's byte buffer.
            IOUtils.closeQuietly(in);
          }
          readingPackagesCounter++;
          if (stop)
          {
            return;
          }
        }
        try
        {
          packageStructure.checkConnect();
          // Woken by notifyThread, nextElement or the interrupt from close; the check after waking
          // ends the thread once the complete list is read.
          wait();
        }
        catch (final InterruptedException intEx)
        {
          /* it's valid action */
        }
        if (packageStructure.listStructureSize != -1 &&
            readingPackagesCounter >= packageStructure.listStructureSize)
        {
          return;
        }
      }
    }
  }

  int getReadingNodeCount()
  {
    return packagesIsReadList.size();
  }

  PackageStructureNode getNode()
  {
    // Returns null when nothing is buffered, which nextElement passes on once the reader has
    // finished.
    if (packagesIsReadList.size() == 0)
    {
      return null;
    }
    PackageStructureNode pack = packagesIsReadList.remove(0);
    reusingPackagesCounter++;
    reusingPackagesList.add(pack);
    return pack;
  }

  int getReadingCount()
  {
    return readingPackagesCounter;
  }

  void end()
  {
    stop = true;
  }
}
