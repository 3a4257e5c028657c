/*
 * Appends trace text to a file named after the calling thread and keeps a nesting level for each
 * such file, which writers use for indentation. write opens the file through openLogFile, appends
 * the text and closes it again. A static map shared by all instances is keyed by the path the
 * factory builds for the current thread. Its entry marks that the file has been started and holds
 * the level that nextLevel, prevLevel, getLevel and setLevel read or change under the map's lock.
 */
package com.telteno.shaded.common.jtrace.thread.connector;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceConnectorFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class JTraceThreadConnector extends JTraceConnector
{
    
	/**
	 * Maps a file path to an Integer level; only openLogFile creates an entry, so level changes
	 * for a thread are ignored until that thread has written once.
	 */
	private static HashMap map = new HashMap();
	
	public JTraceThreadConnector(JTraceThreadConnectorFactory connectorFactory, String fileName)
	{
		super(connectorFactory, fileName);
	}
	
	private JTraceThreadConnector(JTraceConnectorFactory connectorFactory, String fileName)
	{
		super(connectorFactory, fileName);
	}

	public void writeHeader(String header) {}
	
	public void write(String msg)
	{
		RandomAccessFile raf = null;
		
		try
		{
			// The file is reopened on every write and closed right after, so nothing stays open
			// between calls and close() has nothing to do.
			raf = openLogFile();
			if (raf != null) raf.writeBytes(msg);
			try
			{
				if (raf != null)
				{
					raf.close();
					factory.closeConnection(this);
				}
			}
			catch(IOException ioe)
			{
				factory.writeError(getClass().getName(), ioe);
			}
		}
		catch(IOException ioe)
		{
			factory.writeError(getClass().getName(), ioe);
		}
	}
	
	protected RandomAccessFile openLogFile()
	{
		File file = null;
		RandomAccessFile raf = null;
		try
		{
			String fName = factory.getConnectionName(logicalName);
			String fName0 = fName;
			file = new File(fName);
			
			if (file.getParentFile() != null && !file.getParentFile().exists())
				file.getParentFile().mkdirs();
			
			synchronized (map) {
			if (!map.containsKey(fName0))
			{
				// The first time this path is seen, the level starts at 0 and the thread name is
				// written at offset 0 as the file's first line.
				map.put(fName0, new Integer(0));
				
				raf = new RandomAccessFile(file, "rw");

                raf.seek(0);
				raf.writeBytes(Thread.currentThread().getName() + "\n");
			}
			else
			{
				raf = new RandomAccessFile(file, "rw");
			}
			}
            
			/* open the file for appending */
			raf.seek(raf.length());
			return raf;
		}
		catch(IOException ioe)
		{
			// On failure the error goes to the factory and null is returned, which write treats as
			// nothing to write.
			factory.writeError(getClass().getName(), ioe);
			try { if (raf != null) raf.close(); }
			catch(IOException e)
			{
				factory.writeError(getClass().getName(), e);
			}
			raf = null;
		}

		return raf;
	}

	public void close() {}
    
    public void nextLevel() {
        String fName = factory.getConnectionName(logicalName);
        String fName0 = fName;
        synchronized (map) {
        Object oLevel = map.get(fName0);
        if (oLevel != null) {
            int nCurrentLevel;
            nCurrentLevel = ((Integer)oLevel).intValue();
            oLevel = new Integer(nCurrentLevel + 1);
            map.put(fName0, oLevel);
        }        
        }
    }
    
    public void prevLevel() {
        String fName = factory.getConnectionName(logicalName);
        String fName0 = fName;
        synchronized (map) {
        Object oLevel = map.get(fName0);
        if (oLevel != null) {
            int nCurrentLevel;
            nCurrentLevel = ((Integer)oLevel).intValue();
            // The level never drops below 0, so an extra prevLevel changes nothing.
            if (nCurrentLevel > 0) {
                oLevel = new Integer(nCurrentLevel - 1);
                map.put(fName0, oLevel);
            }
        }        
        }
    }

    public int getLevel() {
        String fName = factory.getConnectionName(logicalName);
        String fName0 = fName;
        synchronized (map) {
        Object oLevel = map.get(fName0);
        if (oLevel != null) {
            return ((Integer)oLevel).intValue();
        }        
        }
        return 0;
    }
      
    public void setLevel(int level) {
        // Negative levels are ignored, and the level is set only for a path that has already been
        // written to.
        if (level < 0) return;
        String fName = factory.getConnectionName(logicalName);
        String fName0 = fName;
        synchronized (map) {
        Object oLevel = map.get(fName0);
        if (oLevel != null) {
            map.put(fName0, new Integer(level));
        }        
        }
    }
      
}
