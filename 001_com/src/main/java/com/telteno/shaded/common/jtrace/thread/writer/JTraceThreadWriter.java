/*
 * Formats trace calls into lines and indents them by the nesting level that the connector keeps
 * for the calling thread. Every line starts with getInfo's prefix: the shortened, padded logical
 * name, an optional date, time and millisecond stamp, then two spaces per level up to maxLevel.
 * The finished line goes to the inherited write. begin_method and begin_block write their line and
 * then raise the level, while end_method and end_block lower it first, so opening and closing
 * lines line up. Nothing is written until updateSettings switches tracing on; that call also sets
 * the format options and pads the name.
 */
package com.telteno.shaded.common.jtrace.thread.writer;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceWriter;
import com.telteno.shaded.common.jtrace.thread.connector.JTraceThreadConnector;
import com.telteno.shaded.common.jtrace.writer.FormatConstants;
import com.telteno.shaded.common.jtrace.writer.WriterPropertyNames;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Trace writer that indents its output by the calling thread's nesting level.
 */
public class JTraceThreadWriter extends JTraceWriter implements WriterPropertyNames, FormatConstants
{

    protected SimpleDateFormat dateYearFormat =
        new SimpleDateFormat("yyyy.MM.dd");
    /**
     * The pattern hh gives the hour on a 12-hour clock.
     */
    protected SimpleDateFormat dateTimeFormat =
        new SimpleDateFormat("hh:mm:ss");

    public final static String NAME_LENGTH = "nameLength";
    public final static int NAME_LENGTH_DEFAULT = 15;
    
    /**
     * Starts at 0, so lines get no indentation until the settings give a maxLevel.
     */
    protected int maxLevel;
	protected boolean trace = false;
	protected boolean date = false;
	protected boolean time = false;
    protected int tickcount = 0;
    /**
     * Set only by the public constructor; while it is null, the level methods do nothing and
     * getInfo adds no indentation.
     */
    private JTraceThreadConnector thr = null;
    private String name;
	private int nameLength = NAME_LENGTH_DEFAULT;

	public JTraceThreadWriter(JTraceThreadConnector tc, String lName, int logNumber, boolean isHeaderOn)
	{
		super(tc, lName, logNumber, isHeaderOn);
        thr = tc;
        name = lName;
    }

	private JTraceThreadWriter(JTraceConnector connector, 
									String name, int logNumber, boolean isHeaderOn)
	{
		super(connector, name, logNumber, isHeaderOn);
    }

	private boolean getBooleanValue(String txt)
	{
		// Only the exact text "on" counts as true; any other value, or a missing one, gives false.
		if (txt != null && txt.equals("on"))
			return true;
		return false;
	}
	public void updateSettings(boolean isOn, HashMap hashMap)
	{
		// This flag gates every public output method.
		this.trace = isOn;

		Iterator mapIterator = hashMap.keySet().iterator();
		while(mapIterator.hasNext())
		{
			String key = (String)mapIterator.next();
			if (key.equals("date"))
				date = getBooleanValue((String)hashMap.get(key));
			else if (key.equals("time"))
				time = getBooleanValue((String)hashMap.get(key));
			else if (key.equals("tickcount"))
			{
				String ttxt = (String)hashMap.get(key);
				// 1 = milliseconds only, 2 = full timestamp, 0 = off
				if (ttxt.equals("on"))
					tickcount = 1;
				else if (ttxt.equals("full"))
					tickcount = 2;
				else
					tickcount = 0;
			}
			else if (key.equals("maxLevel"))
			{
				try
				{
					// A value that does not parse leaves the previous maxLevel in place.
					maxLevel = Integer.parseInt((String)hashMap.get(key));
				}
				catch(NumberFormatException nfe)
				{
				}
			}
			else if (key.equals(NAME_LENGTH))
			{
				try
				{
					nameLength = Integer.parseInt((String)hashMap.get(key));
                    // A negative length falls back to 15; a value that does not parse keeps the
                    // previous length.
                    if (nameLength < 0)
                    	nameLength = NAME_LENGTH_DEFAULT;
				}
				catch(NumberFormatException nfe)
				{
				}
			}
		}
		
		// close the connection when tracing is switched off
		if (!isOn)
			connector.close();
        // Runs after the loop, so a nameLength from the same map is already in effect when the
        // name is shaped.
        createName();
	}

	public void trace_var(Object varName, Object varValue)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + varValue + "\n");
		}
	}

	public void trace_var(Object varName, Collection varCollection)
	{
		if (trace)
		{
		    // The collection's own toString goes on the first line, then each element on its own
		    // line, numbered from 0 and indented one level deeper.
		    write(getInfo() + varName + " = " + varCollection + "\n");
		    if (varCollection != null)
	        {
				int i = 0;
		    	next_level();

			    for (Iterator it = varCollection.iterator(); it.hasNext(); )
		        {
					write(getInfo() + (i++) + " : " + it.next() + "\n");
		        }
		    	prev_level();
			}
		}		
	}

	public void trace_var(Object varName, Map varMap)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + varMap + "\n");
		    if (varMap != null)
	        {
				int i = 0;
		    	next_level();
            	// Only the values are listed, numbered from 0 in the map's iteration order; keys
            	// appear only in the first line through the map's toString.
            	Collection map = varMap.values();
                if ( map != null )
				{
		        	for(Iterator it = map.iterator(); it.hasNext(); )
		            {
		              	write(getInfo() + (i++) + " : " + it.next() + "\n");
		            }				
				}
		        prev_level();
			}
		}
	}

	public void trace_var(Object varName, boolean[] vars)
	{
		if (trace)
		{
		    // Concatenating an array prints the default Object toString (type and hash), so the
		    // contents come from the indented per-index lines below.
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}
		}
	}

	public void trace_var(Object varName, byte[] vars)
	{
		
		if (trace)
		{
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}
		}
	}

	public void trace_var(Object varName, short[] vars)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{					
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}
		}
	}

	public void trace_var(Object varName, int[] vars)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}		
		}
	}

	public void trace_var(Object varName, long[] vars)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{					
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}
		}
	}

	public void trace_var(Object varName, float[] vars)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{					
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}
		}
	}

	public void trace_var(Object varName, double[] vars)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{					
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}
		}
	}

	public void trace_var(Object varName, Object[] vars)
	{
		if (trace)
		{
		    write(getInfo() + varName + " = " + vars + "\n");
		    if (vars != null)
			{					
		    	next_level();
		        for(int i = 0; i < vars.length; i++)
			    {
			        write(getInfo() + i + " : " + vars[i] + "\n");
			    }
		    	prev_level();
			}
		}
	}

	/**
	 * Writes the opening line, then raises the level so the method's inner lines are indented one
	 * step deeper.
	 */
	public void begin_method(String methodName)
	{
		if (trace)
		{
		    write(getInfo() + "{ " + methodName + "()" + "\n");
			next_level();
		}
	}

	public void begin_method(String methodName, Object param1)
	{
		if (trace)
		{
		write(getInfo() + "{ " + methodName + " (" + param1 + ")" + "\n");
		    next_level();
		}
	}

	public void begin_method(String methodName, Object[] paramList)
	{
		if (trace)
		{
			// Parameters are joined with ", ": {"x", 5} gives "{ m (x, 5)", an empty array gives
			// "{ m ()" and null gives "{ m (null)".
			StringBuffer paramsB =  new StringBuffer();
			
			if (paramList != null) {
				if (paramList.length > 0) {
					int i;
					for (i = 0; i < paramList.length - 1; i++) {
						paramsB.append (paramList[i] + ", ");						
					}
					paramsB.append (paramList[paramList.length-1]);
				}
			} else {
				paramsB.append (paramList);	
			}

			write(getInfo() + "{ " + methodName + " (" + paramsB + ")" + "\n");
			next_level();
		}
	}

	public void end_method()
	{
		if (trace)
		{
			// The level drops before the closing line is written, so the brace sits at the same
			// depth as its opening line.
			prev_level();
			write(getInfo() + "}" + "\n");
		}
	}
    
    public void end_method(Object retValue)
	{
		if (trace)
		{
		    prev_level();
			// The return value follows the closing brace, as in "} = 42".
			write(getInfo() + "}" + " = " + retValue + "\n");
		}
	}

	public void begin_block()
	{
		if (trace)
		{
			write(getInfo() + "{ " + "\n");
			next_level();
		}
	}

	public void begin_block(Object label)
	{
		if (trace)
		{
		// The label follows the opening brace, as in "{ loop : ", and end_block(label) repeats it
		// after the closing brace.
		write(getInfo() + "{ " + label + " : " + "\n");
		next_level();
    	}

	}

	public void begin_block(Object[] varList)
	{
		if (trace)
		{
		StringBuffer varsB = new StringBuffer();
		varsB.append("{ ");
        
        // Expects name/value pairs in an even-length array of at least two entries: for {"a", 1,
        // "b", 2} the loop runs once, adding "a = 1, ", and the last pair completes "{ a = 1, b =
        // 2".
        final int len = varList.length;
        
		for (int i = 0; i < len - 2; i += 2)
		    varsB.append(varList[i].toString() + " = " + varList[i+1].toString() + ", ");
        
        varsB.append(varList[len-2].toString() + " = " + varList[len-1].toString());
		
		write(getInfo() + varsB.toString() + "\n");
		    next_level();
		}
	}

    public void next_level() {
        // The level moves only while tracing is on, so calls made while tracing is off leave it
        // unchanged.
        if (trace && thr != null) 
            thr.nextLevel();
	}

	public void prev_level() {
        if (trace && thr != null) 
            thr.prevLevel();
	}

	/**
	 * The connector ignores negative levels and changes the level only after the thread's file has
	 * been written to.
	 */
	public void set_level(int level) {
        if (trace && thr != null)
            thr.setLevel(level);
	}

	public void end_block()
	{
		if (trace)
		{
		prev_level();
		write(getInfo() + "}" + "\n");
		}
	}

	public void end_block(Object label)
	{
		if (trace)
		{
		prev_level();
		write(getInfo() + "}" + " : " + label + "\n");
		}
	}

	public void trace(String msg)
	{
		if (trace)
		{
		write(getInfo() + msg + "\n");
		}
	}

	public void trace(Object msg)
	{
		if (trace)
		{
		write(getInfo() + msg + "\n");
		}
	}

	public void trace(Throwable t)
	{
		if (trace)
		{
		// The stack trace is printed into memory and split on "\n" so that each line gets the
		// prefix; StringTokenizer skips empty lines.
		OutputStream os = new ByteArrayOutputStream();
		t.printStackTrace(new PrintStream(os));
		if (t.getLocalizedMessage() != null)
		{
			write(getInfo() + t.getLocalizedMessage());
		}
		StringTokenizer st = new StringTokenizer(os.toString(), "\n");
		while(st.hasMoreTokens())
		{
			String line = st.nextToken();
			write(getInfo() + line + "\n");
		}
		}
	}

	public void trace(Enumeration enumeration)
	{
		if (trace)
		{
		if (enumeration == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			while(enumeration.hasMoreElements())
			{ 
				write(getInfo() + enumeration.nextElement() + "\n");
			}
		}
		}
	}

	public void trace(Iterator iterator)
	{
		if (trace)
		{
		if (iterator == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			while(iterator.hasNext()) 
				{ 
				write(getInfo() + iterator.next() + "\n");
				}
		}
		}
	}

	public void trace(Collection collection)
	{
		if (trace)
		{
		if (collection == null)
		{
			write(getInfo() + "null");
			return;
        }
            
		// Elements are written one per line in the collection's iteration order, without an index.
		Iterator it = collection.iterator();
		while(it.hasNext())
			write(getInfo() + it.next() + "\n");
		}
	}

	public void trace(Map map)
	{
		if (trace)
		{
		if (map == null)
		{
			write(getInfo() + "null");
			return;        		
		}

		// Only the values are written, one per line, without an index or extra indentation.
		Collection col = map.values();
		if( col != null )
		{
		    Iterator it = col.iterator();
		    while(it.hasNext()) 
			{ 
				write(getInfo() + it.next() + "\n");
			}
		}
		}
	}

	public void trace(boolean[] bArray)
	{
		if (trace)
		{
		if (bArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			for(int i = 0; i < bArray.length; i++)
				trace_element(i, (new Boolean(bArray[i])).toString());
		}
		}
	}

	public void trace(byte [] bArray)
	{
		if (trace)
		{
		if (bArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			for(int i = 0; i < bArray.length; i++)
			{
				trace_element(i, Byte.toString(bArray[i]));
			}
		}
		}				
	}

	public void trace(short [] sArray)
	{
		if (trace)
		{
		if (sArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			for(int i = 0; i < sArray.length; i++)
			{
				trace_element(i, Short.toString(sArray[i]));
			}
		}
		}		
	}

	public void trace(int [] iArray)
	{
		if (trace)
		{
		if (iArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			for(int i = 0; i < iArray.length; i++)
			{
				trace_element(i, Integer.toString(iArray[i]));
			}
		}
		}				
	}

	public void trace(long [] lArray)
	{
		if (trace)
		{
		if (lArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			for(int i = 0; i < lArray.length; i++)
			{
				trace_element(i, Long.toString(lArray[i]));
			}
		}
		}
		
	}

	public void trace(float [] fArray)
	{
		if (trace)
		{
		if (fArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			for(int i = 0; i < fArray.length; i++)
			{
				trace_element(i, Float.toString(fArray[i]));
			}
		}
		}				
	}

	public void trace(double [] dArray)
	{
		if (trace)
		{
		if (dArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
			for(int i = 0; i < dArray.length; i++)
			{
				trace_element(i, Double.toString(dArray[i]));
			}
		}
		}								
	}

	public void trace(Object[] objArray)
	{
		if (trace)
		{
		if (objArray == null)
		{
			write(getInfo() + "null");
		}
		else
		{
	            for(int i = 0; i < objArray.length; i++)
	        	trace_element(i, objArray[i]);
		}
		}
	}

	/**
	 * Shared line format for array elements: the index in brackets, then the text.
	 */
	public void trace_element(int elemNum, String elem)
	{
		if (trace)
		{
		write(getInfo() + "[" + elemNum + "]" + " : " + elem + "\n");
		}
	}

	public void trace_element(int elemNum, Object elem)
	{
		if (trace)
		{
		write(getInfo() + "[" + elemNum + "]" + " : " + elem + "\n");
		}
	}

	public void trace_null()
	{
		if (trace)
		{
		write(getInfo() + "null" + "\n");
		}
	}
	
	protected void finalize()
	{
		// Calls close() when the writer is garbage-collected.
		close();
	}

    protected String getInfo() {
		StringBuffer logInfo = new StringBuffer();
		logInfo.append(name + " ");
		
		if ( date ) logInfo.append(getDate() + " ");

		if ( time ) logInfo.append(getTime() + " ");

		// For 1, a time of 1234005 ms gives 5, padded to "005"; for 2 the full millisecond count
		// is written.
		switch(tickcount)
		{
			case 2:
				logInfo.append(Long.toString(System.currentTimeMillis()) + " ");
				break;
			case 1:
 				{
 					String mSec =  Long.toString(System.currentTimeMillis() % 1000);
					if (mSec.length() == 2) 
						mSec = "0" + mSec;
					else if (mSec.length() == 1) 
						mSec = "00" + mSec;
					logInfo.append(mSec + " ");
				}
				break;
		}
		if (thr != null) {
			// Two spaces per level, capped at maxLevel: level 3 with maxLevel 2 gives four spaces.
			for(int i = 0; i < thr.getLevel() && i < maxLevel; i++)
				logInfo.append("  ");
		}
		return logInfo.toString();
    }

    /**
     * @return an empty header
     */
    protected String getHeader()
    {
        return "";
    }

    String getDate()
    {
        // SimpleDateFormat keeps internal state, so each format object is locked while it formats.
        synchronized (dateYearFormat)
        {
            return dateYearFormat.format(new Date());
        }
    }

    String getTime()
    {
        synchronized (dateTimeFormat)
        {
            return dateTimeFormat.format(new Date());
        }
    }
	
    // Shortens the logical name to its last part and pads it with spaces
    private void createName() {
    	// With nameLength 15, "com.example.MyService" (21 chars) is cut to its last 15 characters,
    	// "ample.MyService". The part after the last dot, "MyService", is kept and padded with 6
    	// spaces back to 15.
    	if (name.length () >= nameLength) {   		
    		name = name.substring(name.length()-nameLength);
    		int i = name.lastIndexOf(".");
    		
    		// If no dot is left, or the dot is the last character, the cut name is kept without
    		// padding.
    		if (i != -1 && i+1 < name.length()) {
    			name = name.substring(i+1);
    			StringBuffer tmpName =  new StringBuffer();
    			tmpName.append(name);
    			for (int k = 0; k <= i; k++) {
    				tmpName.append(" ");				
    			}

    			name = tmpName.toString();
    		}	
    	    }
    	else
    	{
            // Shorter names keep only the part after the last dot and are padded to nameLength, so
            // "a.Foo" becomes "Foo" plus 12 spaces.
            int i = name.lastIndexOf(".");
            
            if (i != -1 && i+1 < name.length()) {
                name = name.substring(i+1);
            }
    		StringBuffer tmpName =  new StringBuffer();
			tmpName.append(name);
			for (int k = 0; k <= (nameLength-name.length()-1); k++) {
				tmpName.append(" ");				
			}

			name = tmpName.toString();    
    	}
    }

}
