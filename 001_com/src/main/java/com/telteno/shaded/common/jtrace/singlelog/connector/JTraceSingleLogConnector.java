/*
 * Writes trace text to one log file through a static stream, so every instance shares the same
 * buffered file. The first constructor opens it; write sends bytes and flushes by the byte or line
 * limits set in updateSettings, and close releases it. The indentation level is also static, one
 * value per process.
 */
package com.telteno.shaded.common.jtrace.singlelog.connector;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.connector.ConnectorPropertyNames;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class JTraceSingleLogConnector extends JTraceConnector implements ConnectorPropertyNames {

	/**
	 * Null when not yet opened, closed or failed to open; write then does nothing.
	 */
	private static DataOutputStream singleOutputStream = null;
	private static int currentLevel = 0;
	protected int currentSize = 0;
	protected int currentLineSize = 0;
	/**
	 * Limits from updateSettings; zero or less disables a limit.
	 */
	protected int flushSize = 0;
	protected int flushLineSize = 0;
	
	public JTraceSingleLogConnector(JTraceSingleLogConnectorFactory factory) {
		
		super(factory, null);
		
		// Only the first construction opens the file, creating missing parent directories;
		// FileOutputStream without append replaces existing content.
		if(singleOutputStream == null) {
			try {
				String name = factory.getConnectionName();
				File file = new File(name);
				if(file.getParentFile() != null) {
					if(!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
				}
				singleOutputStream = 
					new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 8192));
			}
			catch(IOException ignore) {
				
				// The stream stays null, so later writes are dropped.
				factory.writeError(this.getClass().getName(), ignore);
				singleOutputStream = null;
			}
		}
	
	}
	
	private JTraceSingleLogConnector(JTraceSingleLogConnectorFactory factory, String name) {
		
		super(factory, name);
	}
	
	/**
	 * Only "bufferSize" and "bufferLine" are read, and their values must be Integer.
	 */
	public void updateSettings(HashMap setting) {
		
		Iterator iter = setting.keySet().iterator();	
		while(iter.hasNext()) {
			
			String key = (String)iter.next();
			if(key.equals("bufferSize")) {
				
				flushSize = ((Integer)setting.get(key)).intValue();
			}
			else if(key.equals("bufferLine")) {
				
				flushLineSize = ((Integer)setting.get(key)).intValue();
			}
		}
	}
	
	public void writeHeader(String header) {
		
		this.write(header);
	}
	
	public void write(String data) {

		if(singleOutputStream == null)
			return;
		
		synchronized(singleOutputStream) {
			try {
				byte[] bt = data.getBytes();
				singleOutputStream.write(bt, 0, bt.length);
				
				currentSize += bt.length;
				currentLineSize++;

				// Byte limit wins: with both unset every write flushes; bufferSize 4096 flushes
				// after 3000 then 1500 bytes (4500), and 8192 bytes, the buffer size, always
				// flushes; otherwise bufferLine 10 flushes on the eleventh write.
				if(flushSize <= 0 && flushLineSize <= 0) {
					flushImpl();
				}
				else if(flushSize > 0) {
					
					if((currentSize > flushSize) || currentSize >= 8192) {
						flushImpl();
					}
				}
				else {
					if(currentLineSize > flushLineSize) {
						flushImpl();
					}
				}
			}
			catch (IOException ignore) {
				
				factory.writeError(this.getClass().getName(), ignore);
			}
		}
	}
	
	public void close() {

		if(singleOutputStream != null) {

			if(singleOutputStream != null) {
				try {
					singleOutputStream.close();
				}
				catch(IOException ignore) {}
			}
			// Every instance's writes become no-ops; a later construction reopens the file.
			singleOutputStream = null;
		}
	}

	public void nextLevel() {
	
		currentLevel++;
	}
	
	public void prevLevel() {
	
		// The level never drops below zero; setLevel likewise ignores negatives.
		if(currentLevel > 0)
			currentLevel--;
	}
	
	public int getLevel() {
	
		return currentLevel;
	}
	
	public void setLevel(int level) {
	
		if(level >= 0)
			currentLevel = level;
	}
	

	public void flush() {
		
		if(singleOutputStream != null) {
			flushImpl();
		}
	}

	public void flushImpl() {
		
		// Counters reset first, so they restart even if flush throws.
		currentSize = 0;
		currentLineSize = 0;
		
		try {
			singleOutputStream.flush();
		}
		catch(IOException ignore) {
			
			factory.writeError(this.getClass().getName(), ignore);
		}
	}
}
