/*
 * A writer that discards everything. Both constructors pass a null connector, a null label, level
 * 0 and false to the superclass, whatever arguments they receive. Every write, header, close,
 * trace, level and settings method it overrides has an empty body, and the prefix and header
 * methods return empty strings. Because of this, a caller can hold a JTraceWriter and make trace
 * calls with nothing written and no stack inspected.
 */
package com.telteno.shaded.common.jtrace.writer;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class JTraceEmptyWriter extends JTraceWriter {
  public JTraceEmptyWriter() {
    super(null, null, 0, false);
  }

  /**
   * The connector, label and date flag are ignored.
   */
  public JTraceEmptyWriter(JTraceConnector conn, String module_label, boolean no_date_time) {
    super(null, null, 0, false);
  }

  /**
   * With this empty, no inherited path that goes through write produces output.
   */
  protected void write(String info){  }
  public void writeHeader(){ }
  public void close(){ }
  /**
   * Replaces the inherited finalize with an empty body.
   */
  protected void finalize(){ }
  protected String getInfo() { return ""; }
  protected String getHeader() { return ""; }

  public void trace_var(Object trace_var_msg, Object var) { }
  public void trace_var(Object trace_var_msg, Map var) { }
  public void trace_var(Object trace_var_msg, Collection var) { }
  public void trace_var(Object trace_var_msg, boolean[] var) { }
  public void trace_var(Object trace_var_msg, byte[] var) { }
  public void trace_var(Object trace_var_msg, short[] var) { }
  public void trace_var(Object trace_var_msg, int[] var) { }
  public void trace_var(Object trace_var_msg, long[] var) { }
  public void trace_var(Object trace_var_msg, float[] var) { }
  public void trace_var(Object trace_var_msg, double[] var) { }
  public void trace_var(Object trace_var_msg, Object[] var) { }

  public void begin_method(String so){ }
  public void begin_method(String m, Object arg1){ }
  public void begin_method(String m, Object[] arg){ }
  public void end_method(){ }
  public void end_method(Object var){ }
  public void begin_block() { }
  public void begin_block(Object var) { }
  public void begin_block(Object[] var) { }
  public void end_block() { }
  public void end_block(Object var) { }
  public void trace(Map map) { }
  public void trace(Collection coll) { }
  public void trace(Throwable th) { }
  public void trace(String var) { }
  public void trace(Object obj) { }
  public void trace(boolean[] var) { }
  public void trace(byte[] var) { }
  public void trace(short[] var) { }
  public void trace(int[] var) { }
  public void trace(long[] var) { }
  public void trace(float[] var) { }
  public void trace(double[] var) { }
  public void trace(Object[] var) { }
  public void set_level(int level){ }
  public void next_level(){ }
  public void prev_level(){ }

  /**
   * Settings are ignored, so this writer cannot be switched on.
   */
  public void updateSettings(boolean trace, HashMap map) { }
}
