/*
 * Formats trace lines for one logical logger. getInfo prefixes every message with a fixed-width
 * name, optional date, time, millisecond tick, thread hash, thread name and priority, and two
 * spaces per nesting level up to maxLevel; the line then goes to the inherited write. The
 * JTraceSingleLogConnector held in thr keeps the nesting level. begin_method and begin_block write
 * an opening brace and raise the level, and end_method and end_block lower it before writing the
 * closing brace, so each begin needs a matching end. updateSettings reads the trace switch and
 * prefix flags from a string map and reformats the name; until it runs, the name is used as given
 * and maxLevel is 0, so nothing is indented. A static map shared by all instances counts the
 * writers made for each name prefix, for the header text.
 */
package com.telteno.shaded.common.jtrace.singlelog.writer;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceWriter;
import com.telteno.shaded.common.jtrace.singlelog.connector.JTraceSingleLogConnector;
import com.telteno.shaded.common.jtrace.writer.FormatConstants;
import com.telteno.shaded.common.jtrace.writer.WriterPropertyNames;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class JTraceSingleLogWriter extends JTraceWriter implements WriterPropertyNames, FormatConstants
{
    /**
     * getDate reads this formatter. Each instance has its own, and getDate locks it because
     * SimpleDateFormat keeps mutable state and is not safe for unsynchronized use across threads.
     */
    protected SimpleDateFormat dateYearFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * hh is the 12-hour field (01 to 12) and the pattern has no AM/PM marker, so 13:05:09 prints
     * as 01:05:09.
     */
    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("hh:mm:ss");

    /**
     * Key in the updateSettings map whose value is parsed into nameLength.
     */
    public static final String NAME_LENGTH = "nameLength";

    public static final int NAME_LENGTH_DEFAULT = 15;

    /**
     * Shared by all instances and guarded by the static synchronized getHeader. It maps a
     * logical-name prefix to the number of headers made for it, and entries are never removed.
     */
    private static HashMap map = new HashMap();

    /**
     * Cap on the number of indentation steps getInfo writes. It stays 0 until updateSettings
     * parses a maxLevel value.
     */
    protected int maxLevel;

    // flags
    protected boolean date = false;
    protected boolean time = false;
    /**
     * 0 adds no tick, 1 adds the millisecond within the current second padded to three digits, and
     * 2 adds the full epoch milliseconds.
     */
    protected int tickcount = 0;

    /**
     * Holds the nesting level. When it is null, the level methods do nothing and getInfo writes no
     * indentation.
     */
    private JTraceSingleLogConnector thr = null;
    /**
     * Fixed-width display name built by createName. The public constructor stores the logical name
     * unchanged.
     */
    private String name;
   private int nameLength = NAME_LENGTH_DEFAULT;


    protected boolean threadID = false;
    protected boolean threadName = false;
    protected boolean threadPriority = false;


    /**
     * The connector goes to the superclass and is also kept as thr, which the level methods and
     * getInfo use.
     */
    public JTraceSingleLogWriter(JTraceSingleLogConnector connector, String logicalName, int logID, boolean trace)
    {
       super(connector, logicalName, logID, trace);
       this.thr = connector;
       this.name = logicalName;
    }

   /**
    * Leaves thr and name unset, so a writer made here has no nesting, and getInfo starts each line
    * with null.
    */
   private JTraceSingleLogWriter(JTraceConnector connector, String logicalName, int logID, boolean trace)
   {
      super(connector, logicalName, logID, trace);
   }

    /**
     * Only the exact lowercase string on counts as true; null and every other value give false.
     */
    private boolean getBooleanValue(String val) {
       if(val != null && val.equals("on")) return true;
       return false;
    }

   /**
    * Unknown keys are ignored, and flags absent from the map keep their current values. Values are
    * cast to String. createName runs after the loop, so a new nameLength applies in the same call.
    * Text cut from the name by an earlier call is not restored by a larger nameLength.
    */
   public void updateSettings(boolean trace, HashMap map) {
      this.trace = trace;
       for(Iterator iter = map.keySet().iterator(); iter.hasNext();){
           String key = (String)iter.next();
           if(key.equals("date"))
               date = getBooleanValue((String)map.get(key));
           else if(key.equals("time"))
              time = getBooleanValue((String)map.get(key));
           else if(key.equals("tickcount")){
              // Any value other than on or full, such as off, sets the tick mode to 0.
              String val = (String)map.get(key);
              // 0: off, 1: on, 2: full
              if(val.equals("on"))
                 tickcount = 1;
              else if(val.equals("full"))
                 tickcount = 2;
              else tickcount = 0;
           }
           else if(key.equals("threadID")){
              threadID = getBooleanValue((String)map.get(key));
           }
           else if(key.equals("threadName"))
              threadName = getBooleanValue((String)map.get(key));
           else if(key.equals("threadPriority"))
              threadPriority = getBooleanValue((String)map.get(key));
           // if the parameter is wrong - do not change it
           else if(key.equals("maxLevel")){
              // A value that does not parse keeps the previous maxLevel; continue only moves on to
              // the next key.
              try{
                maxLevel = Integer.parseInt((String)map.get(key));
              }catch(NumberFormatException e){
                continue;
              }
           }
           // if the parameter is wrong - do not change it
           else if(key.equals(NAME_LENGTH)){
                  // Same rule as maxLevel: a value that does not parse leaves nameLength
                  // unchanged.
                  try{
                    nameLength = Integer.parseInt((String)map.get(key));
                  }catch(NumberFormatException e){
                  }
               }
       }
      createName();

   }

   /**
    * Writes one line varName = value at the current indentation, using the value's toString.
    */
   public void trace_var(Object varName, Object varValue) {
      if(trace)
          write(getInfo()+varName + " = " + varValue + "\n");

   }

   // for Collection
   public void trace_var(Object varName, Collection collection) {
       // Writes a header line with the collection's own toString, then each element on its own
       // line one level deeper, numbered from 0 in iteration order. A null collection gives only
       // the header and leaves the level unchanged.
       if(trace){
         write(getInfo()+ varName + " = " + collection + "\n");
         if(collection == null) return;
           int i = 0;
          // Raising the level before the elements and lowering it after indents them under the
          // header and gives the caller back its level.
          next_level();
          for(Iterator iter = collection.iterator(); iter.hasNext();)
             write(getInfo() + i++ + " : " + iter.next() + "\n");
         prev_level();
       }
   }

   // for HashMap
   public void trace_var(Object varName, Map map) {
       if(trace){
          // Only the values are listed, numbered by their position in values() iteration. Keys
          // appear only in this header, through the map's toString.
          write(getInfo()+ varName + " = " + map + "\n");
          if(map == null) return;
          next_level();
          int i = 0;
          Collection coll = map.values();
          if(coll != null){
              for(Iterator iter = coll.iterator(); iter.hasNext();)
                  write(getInfo() + i++ + " : " + iter.next() + "\n");
          }
          prev_level();
       }
   }

   public void trace_var (Object varName, boolean[] arrays){
       if(trace){
       // For arrays, the header shows Java's default array toString (type code and hash), so the
       // contents come only from the indexed lines. The primitive and Object array overloads below
       // follow the same pattern.
       write(getInfo() + varName + " = " + arrays + "\n");
            if(arrays == null) return;
           next_level();
           for(int i=0; i < arrays.length; i ++)
               write(getInfo() + i + " : " + arrays[i] + "\n");
           prev_level();
       }
   }

   public void trace_var (Object varName, byte[] arrays){
       if(trace){
       write(getInfo() + varName + " = " + arrays + "\n");
       if(arrays == null) return;
       next_level();
       for(int i=0; i < arrays.length; i ++)
           write(getInfo()+ i + " : " + arrays[i] + "\n");
       prev_level();
       }
   }

   public void trace_var (Object varName, short[] arrays){
       if(trace){
       write(getInfo() + varName + " = " + arrays + "\n");
       if(arrays == null) return;
       next_level();
       for(int i=0; i < arrays.length; i ++)
           write(getInfo()+ i + " : " + arrays[i] + "\n");
       prev_level();
       }
   }

   public void trace_var (Object varName, int[] arrays){
       if(trace){
            write(getInfo() + varName + " = " + arrays + "\n");
            if(arrays == null) return;
            next_level();
            for(int i=0; i < arrays.length; i ++)
            write(getInfo() + i + " : " + arrays[i] + "\n");
            prev_level();
       }
   }

   public void trace_var (Object varName, long[] arrays){
       if(trace){
            write(getInfo()+ varName + " = " + arrays + "\n");
            if(arrays == null) return;
            next_level();
            for(int i=0; i < arrays.length; i ++){
                write(getInfo() + i + " : " + arrays[i] + "\n");
            }
            prev_level();
       }
   }

   public void trace_var (Object varName, float[] arrays){
       if(trace){
            write(getInfo() + varName + " = " + arrays + "\n");
            if(arrays == null) return;
            next_level();
            for(int i=0; i < arrays.length; i ++)
                write(getInfo() + i + " : " + arrays[i] + "\n");
            prev_level();
       }
   }

   public void trace_var (Object varName, double[] arrays){
       if(trace){
            write(getInfo() + varName + " = " + arrays + "\n");
            if(arrays == null) return;
            next_level();
            for(int i=0; i < arrays.length; i ++)
                write(getInfo() + i + " : " + arrays[i] + "\n");
            prev_level();
       }
   }


   public void trace_var (Object varName, Object[] arrays){
       if(trace){
            write(getInfo() + varName + " = " + arrays + "\n");
            if(arrays == null) return;
            next_level();
            for(int i=0; i < arrays.length; i ++)
                write(getInfo() + i + " : " + arrays[i] + "\n");
            prev_level();
       }
   }

   /**
    * Writes { name() and raises the level, so every line until the matching end_method is indented
    * one step further.
    */
   public void begin_method(String methodName){
       if(trace){
           write(getInfo() + "{ " + methodName +"()"+ "\n");
           next_level();
       }
   }

   public void begin_method(String methodName,Object arg1){
       if(trace){
           write(getInfo() + "{ " + methodName + " (" + arg1 + ")" +"\n");
           next_level();
       }
   }
   /**
    * Joins the arguments with a comma and a space: {a, b} gives name (a, b). A null array prints
    * null inside the parentheses, and an empty array prints nothing there.
    */
   public void begin_method(String methodName,Object[] args){
       if(trace){
           StringBuffer buff = new StringBuffer();
           if(args != null && args.length > 0){
             // The loop stops before the last element, so no separator trails the list.
             for(int i=0; i < args.length-1; i ++){
                 buff.append(args[i]+", ");
             }
             buff.append(args[args.length-1]);
           }
           else if (args == null)
             buff.append(args);
           write(getInfo() + "{ " + methodName + " (" +buff+")" +"\n");
           next_level();
       }
   }

   public void end_method(){
       if(trace){
           // Lowering the level before the write lines the closing brace up with its opening line.
           prev_level();
           write(getInfo() + "}" + "\n");
       }
   }

   public void end_method(Object obj){
       if(trace){
           prev_level();
           // Writes } = obj, which shows a method's result at the brace that closes it.
           write(getInfo() + "}" + " = " + obj + "\n");
       }
   }

   // set information for begin block
   public void begin_block() {
       if(trace){
          write(getInfo() + "{ " + "\n");
          next_level();
       }
   }

   public void begin_block(Object name){
       if(trace){
           write(getInfo() + "{ "+ name +" : " + "\n");
          next_level();
       }
   }

   /**
    * Reads args as name/value pairs: {x, 1, y, 2} writes { x = 1, y = 2. The array must be
    * non-null, hold at least two elements and contain no nulls, because each entry is read through
    * toString. The final pair is always the last two elements, so with an odd length one element
    * appears twice.
    */
   public void begin_block(Object[] args){
       if(trace){
           StringBuffer buff = new StringBuffer();
           buff.append("{ ");
           int len = args.length;

           for(int i=0; i < len-2; i+=2){
               buff.append(args[i].toString() + " = " + args[i+1].toString() + ", ");
           }
           buff.append(args[len-2].toString() + " = " + args[len-1].toString());
           write(getInfo() +buff.toString()+"\n");
           next_level();
       }
   }

   /**
    * Levels change only while trace is on. A begin call and its matching end call therefore need
    * the same trace setting, or the indentation stays shifted.
    */
   public void next_level() {
     if(trace && thr != null)
        thr.nextLevel();
   }

   public void prev_level() {
       if(trace && thr != null)
           thr.prevLevel();
   }
   public void set_level(int level) {
       if(trace && thr != null)
           thr.setLevel(level);
   }


    // set information for end block
   public void end_block() {
       if(trace){
          // The level drops first, as in end_method, so the brace lines up with begin_block's
          // line.
          prev_level();
          write(getInfo() + "}" + "\n");
       }
   }

   public void end_block(Object name) {
       if(trace){
       prev_level();
       // Writes } : name, matching the { name : line from begin_block(Object).
       write(getInfo() + "}" + " : " + name +"\n");
       }
   }

   public void trace(String str) {
       if(trace){
           // Writes the string as one prefixed line; newlines inside the string start lines that
           // get no prefix.
           write(getInfo()+str + "\n");
       }
   }

   public void trace(Object obj) {
       if(trace){
           write(getInfo()+obj + "\n");
       }
   }

   // to trace the exception
   public void trace(Throwable thr) {
       // Here the parameter thr hides the connector field, but getInfo still reads the field. The
       // stack trace is printed into memory and split on newlines so each line gets its own
       // prefix; StringTokenizer skips empty lines. The localized message, when present, is
       // written first with no newline, so the first stack-trace line continues it.
       if(trace){
           OutputStream oStream = new ByteArrayOutputStream();
           thr.printStackTrace(new PrintStream(oStream));
           // try to write the localized message
           if(thr.getLocalizedMessage() != null)
               write(getInfo()+thr.getLocalizedMessage());
           StringTokenizer str = new StringTokenizer(oStream.toString(), "\n");
           while(str.hasMoreTokens()){
               String token = str.nextToken();
               write(getInfo() + token + "\n");
           }
       }
   }

   public void trace(Collection collection){
       // Writes each element on its own line at the current level, with no header and no index. A
       // null collection writes null.
       if(trace){
           if(collection == null){
              write(getInfo()+"null");
              return;
           }
          for(Iterator iter = collection.iterator(); iter.hasNext();)
             write(getInfo() + iter.next() + "\n");
       }
   }

   public void trace(Map map){
       // Writes only the map's values, one per line; keys are not written.
       if(trace){
           if(map == null){
              write(getInfo()+"null");
              return;
           }
           Collection coll = map.values();
           if(coll != null){
               for(Iterator iter = coll.iterator(); iter.hasNext();)
                   write(getInfo() + iter.next()+"\n");
           }

       }
   }

   public void trace(boolean[] arrays){
       // Each element goes through trace_element as [i] : value at the current level, with no
       // header and no level change. The other array overloads below follow the same pattern.
       if(trace){
           if(arrays == null){
                write(getInfo()+ "null");
                return;
           }
           for(int i=0; i < arrays.length; i++){
                    trace_element(i, new Boolean(arrays[i]).toString());
               }
       }
   }

   public void trace(byte[] arrays){
       if(trace){
           if(arrays == null){
                write(getInfo()+ "null");
                return;
           }
           for(int i=0; i < arrays.length; i++){
                    trace_element(i, Byte.toString(arrays[i]));
               }
       }
   }

   public void trace(short[] arrays){
       if(trace){
           if(arrays == null){
                write(getInfo()+ "null");
                return;
           }
           for(int i=0; i < arrays.length; i++){
                    trace_element(i, Short.toString(arrays[i]));
               }
       }
   }

   public void trace(int[] arrays){
       if(trace){
           if(arrays == null){
                write(getInfo()+ "null");
                return;
           }
           for(int i=0; i < arrays.length; i++){
                    trace_element(i, Integer.toString(arrays[i]));
               }
       }
   }

   public void trace(long[] arrays){
       if(trace){
           if(arrays == null){
                write(getInfo()+ "null");
                return;
           }
           for(int i=0; i < arrays.length; i++){
                    trace_element(i, Long.toString(arrays[i]));
               }
       }
   }

   public void trace(float[] arrays){
       if(trace){
           if(arrays == null){
                write(getInfo()+ "null");
                return;
           }
           for(int i=0; i < arrays.length; i++){
                    trace_element(i, Float.toString(arrays[i]));
               }
       }
   }

   public void trace(double[] arrays){
       if(trace){
           if(arrays == null){
                write(getInfo()+ "null");
                return;
           }
           for(int i=0; i < arrays.length; i++){
                    trace_element(i, Double.toString(arrays[i]));
               }
       }
   }

    public void trace(Object[] arrays){
        if(trace){
            if(arrays == null){
                 write(getInfo()+ "null");
                 return;
            }
            for(int i=0; i < arrays.length; i++){
                     trace_element(i, arrays[i]);
                }
        }
    }

    public void trace_element(int index, String obj){
        // The primitive-array overloads call this form after turning each value into text; its
        // output matches the Object form.
        if(trace){
        write(getInfo()+"[" + index + "]" +" : "+ obj + "\n");
        }
    }

   public void trace_element(int index, Object obj){
       if(trace){
           write(getInfo()+"[" + index + "]" +" : "+ obj + "\n");
       }
   }

   public void trace_null(){
       if(trace)
         write(getInfo()+"null"+"\n");
   }

   protected void finalize() {
       // Runs when the garbage collector finalizes the writer. close is empty in this class.
       close();
   }

    public void close(){}

    // the util function to get the line start for trace
    protected String getInfo() {
        // Builds the prefix in a fixed order: name, date, time, tick, thread hash, thread name,
        // thread priority, each followed by one space, then the indentation.
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append(name + " ");

        if(date)
            sBuffer.append(getDate() + " ");
        if(time)
            sBuffer.append(getTime() + " ");

        if(tickcount == 2)
            sBuffer.append(Long.toString(System.currentTimeMillis()) + " ");
        else if(tickcount == 1){
            // Keeps only the millisecond within the second and left-pads it to three digits:
            // 1234567 gives 567, and 1234045 gives 45, padded to 045.
            String mills = Long.toString(System.currentTimeMillis()%1000);
            if(mills.length() == 2)
               mills = "0"+mills;
            else if(mills.length() == 1)
               mills = "00"+mills;
            sBuffer.append( mills + " ");

        }

        if(threadID){
            if(Thread.currentThread() != null){
                // The thread object's hashCode in hex, left-padded with zeros to six digits:
                // 0x1a2b gives 001a2b. A negative hash is sign-extended on conversion to long and
                // gives sixteen hex digits.
                String id = Long.toHexString(Thread.currentThread().hashCode());
                StringBuffer buff = new StringBuffer();
                if(id.length() < 6){
                   for(int i=id.length(); i< 6; i++)
                     buff.append("0");
                }
                buff.append(id);
                sBuffer.append(buff.toString() + " ");
            }
            else
                sBuffer.append("000000 ");
        }

        if(threadName){
            if(Thread.currentThread() != null)
                sBuffer.append(Thread.currentThread().getName() + " ");
            else
                sBuffer.append("null ");
        }

        if(threadPriority){
            if(Thread.currentThread() != null)
                sBuffer.append(Thread.currentThread().getPriority() + " ");
            else
                sBuffer.append("unknown ");

        }

        if(thr != null){
           // Two spaces per nesting level, capped at maxLevel steps: level 5 with maxLevel 3 gives
           // six spaces.
           for(int i=0; i < thr.getLevel() ; i++){
               if(i < maxLevel){
                 sBuffer.append("  ");
               }
               else
                  break;
           }
        }
        return sBuffer.toString();
    }
    /**
     * Counts writers by the part of the logical name before its last underscore. The first Foo_1
     * gives the loaded line, and a later Foo_2 gives The 2 trace object for Foo was created. Names
     * without an underscore are not counted.
     */
    public static synchronized String getHeader(String logicalName){
        String lLogicalName = logicalName;

        int i = lLogicalName.lastIndexOf("_");
        if (i != -1) {
            String name = lLogicalName.substring(0, i);
           // count if the class name was already used
           if (!map.containsKey(name)) {
                map.put(name, new Integer(1));
                return "#  Class " + name + " was loaded\n\n";
            } else {
                // find and increase the number of the trace logger
                int numb = ((Integer)map.get(name)).intValue() + 1;
                map.put(name, new Integer(numb));
                return "\n#  The "+ numb +" trace object for " + name + " was created\n\n";
            }
        }
        else
            return "\n# Trace object for "+logicalName + " was created\n\n";
    }

    protected String getHeader(){
        // Uses the logicalName held by the superclass, not the padded name field.
        return JTraceSingleLogWriter.getHeader(logicalName);
    }

    String getDate() {
        synchronized (dateYearFormat) {
            return dateYearFormat.format(new Date());
        }
     }

     String getTime() {
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(new Date());
        }
     }


   /**
    * Makes name exactly nameLength characters wide. With nameLength 15, com.telteno.shaded.Foo (22
    * chars) is cut to its last 15, teno.shaded.Foo. The part up to its last dot is dropped,
    * leaving Foo, and 12 spaces restore the width. The shorter a.Bar becomes Bar plus 12 spaces.
    */
   private void createName(){
       name = name.trim();
       if(name.length() >= nameLength){
           // cut string
           name = name.substring(name.length()-nameLength);
           // if there are any points in the name - remove all word before last point
           int i=name.lastIndexOf(".");
           // i + 1 < length skips a dot in the last position. The text removed is i + 1 characters
           // long, which is the number of spaces added back.
           if(i != -1 && i+1 <  name.length()){
              name = name.substring(i+1);
              StringBuffer buff = new StringBuffer();
              buff.append(name);
              // pad with spaces so the name is nameLength symbols again
              for(int k=0; k <= i; k++)
                buff.append(" ");
              name = buff.toString();
           }

       }
       else{
         // if there are any points in the name - remove all word before last point
         int i=name.lastIndexOf(".");
         if(i != -1 && i+1 <  name.length())
              name = name.substring(i+1);

         // add white space to the name
          StringBuffer buff = new StringBuffer();
          buff.append(name);
          // Runs nameLength minus the current length times, so the result is exactly nameLength
          // wide.
          for(int k=0; k <= nameLength-name.length()-1; k++)
            buff.append(" ");
          name = buff.toString();

       }
   }



}
