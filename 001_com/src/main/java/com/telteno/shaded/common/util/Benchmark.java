package com.telteno.shaded.common.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * A simple timer class.  Using this class you may set benchmarks for specific
 * sections of code.<p>
 *
 * To use - set a benchmark by calling the <code>start()</code><br>
 * method with a <code>String</code> representing the benchmark name.<p>
 *
 * When the section of code that your benchmark is tied to is completed, 
 * call the <code>finish()</code> method with the same <code>String</code>
 * values used in the call to <code>start()</code>.  The time spent is
 * written out as the number of milliseconds elapsed.  Benchmark names are
 * compared in lower case.<p>
 *
 * Benchmarks are controlled by the configuration file "benchmark.cfg" in
 * the "lib/log" directory.  Text after '#' is ignored.  Supported lines:<p>
 * err=true - write the output to System.err<br>
 * out=true - write the output to System.out<br>
 * file=name - append the output to this file, relative to the
 * configuration directory<br>
 * +pattern - enable the benchmarks matching the pattern<br>
 * +* - enable all benchmarks<br>
 * -* - disable all benchmarks, overriding all other lines<p>
 *
 * A request to start a benchmark that is not enabled by the configuration
 * file is ignored.<p>
 *
 * All methods are static.<p>
 *
 */
public
final
class Benchmark {
    
    //------------------------------------------------------------------------//
    // Private member variables
    
    private static FArrayList benchmarkList;
    private static HashMap benchmarkHash;
    private static String fileName = null;
    private static boolean err = false;
    private static boolean systemOut = false;

    private static boolean allEnabled = false;
    private static boolean allDisabled = false;

    private static final String dateFormat = "yyyy.MM.dd hh:mm:ss aaa";
    private static SimpleDateFormat dateTimeFormat;
    private static String configName = "lib" + File.separator +
                                        "log" + File.separator + 
                                        "benchmark.cfg";

    private static DataOutputStream out = null;

    //------------------------------------------------------------------------//
    // Static initializer

    static {
        // The configuration is read once when the class loads. The path is relative to the working
        // directory.
        readConfig();
    }

    //------------------------------------------------------------------------//
    // Constructors 
    
    private Benchmark() {};
    
    //------------------------------------------------------------------------//
    // Private methods 

    private static void readConfig() {
        DataInputStream in = null;
        String line;
        String val;
        
        try {
            in = new DataInputStream(new FileInputStream(configName));
            
            // A missing or unreadable file leaves benchmarkList null, so nothing is enabled unless
            // "+*" was read first.
            while( (line = in.readLine()) != null ) {
                int pos = line.indexOf("#");
                if (pos >= 0) {
                    line = line.substring(0, pos);
                }
                line = line.trim();
                if (line.length() == 0) continue;
                
                pos = line.indexOf("=");
                
                if (pos == -1) {
                    if (line.equalsIgnoreCase("+*")) {
                        allEnabled = true;
                        continue;
                    }
                    if (line.equalsIgnoreCase("-*")) {
                        allDisabled = true;
                        continue;
                    }
                    if (line.startsWith("+")) {
                        // Patterns are lowercased to match the lowercased names passed to start().
                        String value = line.substring(1).trim().toLowerCase();

                        if (benchmarkList == null) {
                            benchmarkList = new FArrayList();
                        }
                        benchmarkList.add(value);
                    }
                    continue;
                }

                val = line.substring(pos + 1).trim();
                line = line.substring(0, pos).trim();
                
                // Keys are matched by prefix, and only the exact lowercase value "true" switches
                // output on.
                if (line.startsWith("err")) {
                    if (val.equals("true")) {
                        err = true;
                    }
                } else if (line.startsWith("out")) {
                    if (val.equals("true")) {
                        systemOut = true;
                    }
                } else if (line.startsWith("file")) {
                    // The file is placed next to the configuration file. If there are several
                    // "file" lines, the last one wins.
                    String dir = (new File(configName)).getParent();
                    if (!dir.endsWith(File.separator)) {
                        dir = dir + File.separator;
                    }
                    fileName = dir + val;
                }
            }
        } 
        catch (IOException ioEx) { 
            benchmarkList = null;
        } 
        finally {
            try {  if (in != null) in.close(); } catch (IOException ex) { }
        }                                                   
    }
    
    /**
     * Write a String to the output stream as established by the
     * configuration file.
     *
     */
    private static void write(String line) {
        if (err)       System.err.println(line);
        if (systemOut) System.out.println(line);
       
        if (fileName != null) {
            try {
                // The file is opened lazily in append mode. A separator line marks each new
                // opening.
                if (out == null) {
                    out = new DataOutputStream(new FileOutputStream(fileName, 
                                                                    true));
                    out.writeBytes("-------------------------------------------------------------------------------\n");
                }
                out.writeBytes(line + "\n");
            } 
            catch (IOException ioEx) {
                // After a failure the stream is dropped, so the next write tries to reopen the
                // file and writes a new separator.
                try { if (out != null) out.close(); } catch (IOException ex) { }
                out = null;
            }
        }
    }
    
    private static boolean enabled(String name) {
        if (benchmarkList == null) return false;
        // Patterns the matcher rejects are skipped, so one bad line does not disable the others.
        for (int i = benchmarkList.size(); --i >= 0; ) {
            String pattern = (String) benchmarkList.get(i);
            try {
                if (Pattern.matches(name, pattern)) {
                    return true;
                }
            } catch (IllegalArgumentException ex) {
                // invalid pattern, ignore it
            }
        } 
        return false;
    }
    
    private static void addBenchmark(String name) {
        if (benchmarkHash == null) {
            benchmarkHash = new HashMap();
        }
        // Starting a name that is already running overwrites its start time.
        benchmarkHash.put(name, new Long(System.currentTimeMillis()));
    }
    
    //------------------------------------------------------------------------//
    // Public methods 

    /**
     * Starts the benchmark timer.<p>
     *
     */
    public static void start(String name) {
        name = name.toLowerCase();
        // "-*" is checked first so that it overrides "+*" and every pattern.
        if (allDisabled) {
            return;
        } else if (allEnabled || enabled(name)) {
            addBenchmark(name);
        } 
    }
    
    public static void finish(String name) {
        finish(name, null);
    }

    public static void finish(String name, String message) {
        name = name.toLowerCase();
        if (benchmarkHash != null) {
            // The entry is removed, so a second finish() for the same name, or one without a
            // matching start(), writes nothing.
            Long startTime = (Long) benchmarkHash.remove(name);
            if (startTime != null) {
                // The elapsed time is in milliseconds, taken from the wall clock.
                long time = System.currentTimeMillis() - startTime.longValue();
                
                if (message != null) {
                    message = name + " " + message;
                } else {
                    message = name;
                }
                writeMessage(message, time);
            }
        }
    }

    public static void cancel(String name) {
        cancel(name, null);
    }

    public static void cancel(String name, String message) {
        name = name.toLowerCase();
        if (benchmarkHash != null) {
            // A canceled benchmark logs no elapsed time.
            Long startTime = (Long) benchmarkHash.remove(name);
            if (startTime != null) {
                if (message != null) {
                    message = name + ": canceled: " + message;
                } else {
                    message = name + ": canceled";
                }
                writeMessage(message);
            }
        }
    }

    private static void writeMessage(String message) {
        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat(dateFormat);
        }
        write(dateTimeFormat.format(new Date()) + " " + message);
    }

    private static void writeMessage(String message, long time) {
        // The formatter is created on first use. "hh" with "aaa" gives a 12-hour time with an
        // AM/PM marker.
        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat(dateFormat);
        }
        write(dateTimeFormat.format(new Date()) + " " + message + ": " + time);
    }

}
