/*
 * Formats messages from plain text, any Throwable, SAX parse exceptions and transformer
 * exceptions, and prints each one as a line on System.err. One shared instance can therefore serve
 * as both a SAX ErrorHandler and a TrAX ErrorListener. Each public method forwards to a private
 * impl overload for its argument type, which builds the text in a StringBuilder. All paths end in
 * the synchronized impl that adds a localized severity label and prints.
 */
package com.telteno.fspmwr.util;

import com.telteno.common.util.ResourceUtils;

/**
 * Encapsulates all of the error functionality.
 */
public class ErrorHelper
   implements org.xml.sax.ErrorHandler,
              javax.xml.transform.ErrorListener
{
   /**
    * Labels are looked up once, at class initialization, and become the first word of each printed
    * line.
    */
   public static final String FATALERROR = ResourceUtils.getResourceString("FatalErrorString");
   public static final String ERROR = ResourceUtils.getResourceString("ErrorString");
   public static final String WARNING = ResourceUtils.getResourceString("WarningString");
   public static final String DEBUGGING = ResourceUtils.getResourceString("DebugString");

   /**
    * These codes choose which label impl inserts; any other value prints the message with no
    * label.
    */
   public static final int FATALERROR_TYPE = 1;
   public static final int ERROR_TYPE = 2;
   public static final int WARNING_TYPE = 3;
   public static final int DEBUG_TYPE = 4;

   private String errorStreamName = "System.err";
   protected static ErrorHelper sharedInstance = new ErrorHelper();

   private ErrorHelper()
   {
   }

   public static ErrorHelper sharedInstance()
   {
      return sharedInstance;
   }

   public synchronized String getErrorStreamName()
   {
      return errorStreamName;
   }

   /**
    * The name is stored before ErrorLog is called, so if that call throws IOException the new name
    * is already kept.
    */
   public synchronized void setErrorStreamName(String streamName, String appInfo) throws java.io.IOException
   {
      errorStreamName = streamName;
      com.telteno.common.util.ErrorLog.setSystemErr(errorStreamName, appInfo);
   }

   //
   // FATAL ERROR METHODS
   //
   public void fatalError(String text)
   {
      impl(text, FATALERROR_TYPE);
   }

   public void fatalError(Throwable e)
   {
      impl(e,  FATALERROR_TYPE);
   }

   /**
    * Reports and returns without throwing, so this handler, like the other SAX and transformer
    * callbacks, never aborts processing itself.
    */
   @Override
   public void fatalError(org.xml.sax.SAXParseException error)
   {
      impl(error, FATALERROR_TYPE);
   }

   @Override
   public void fatalError(javax.xml.transform.TransformerException e)
   {
      impl(e, FATALERROR_TYPE);
   }

   public void fatalError(String msg, Throwable e)
   {
      impl(msg, e, FATALERROR_TYPE);
   }

   //
   // ERROR METHODS
   //
   public void error(String text)
   {
      impl(text, ERROR_TYPE);
   }

   public void error(Throwable e)
   {
      impl(e, ERROR_TYPE);
   }

   @Override
   public void error(org.xml.sax.SAXParseException error)
   {
      impl(error,ERROR_TYPE);
   }

   @Override
   public void error(javax.xml.transform.TransformerException e)
   {
      impl(e,ERROR_TYPE);
   }

   public void error(String msg, Throwable e)
   {
      impl(msg, e, ERROR_TYPE);
   }

   //
   // WARNING METHODS
   //
   public void warning(String text)
   {
      impl(text, WARNING_TYPE);
   }

   public void warning(Throwable e)
   {
      impl(e, WARNING_TYPE);
   }

   @Override
   public void warning(org.xml.sax.SAXParseException error)
   {
      impl(error,WARNING_TYPE);
   }

   @Override
   public void warning(javax.xml.transform.TransformerException e)
   {
      impl(e,WARNING_TYPE);
   }

   public void warning(String msg, Throwable e)
   {
      impl(msg, e, WARNING_TYPE);
   }

   /**
    * The message must be non-null because its length is read; the fatal label's length sizes the
    * capacity for every type, and the builder grows if needed.
    */
   private void impl(String message, int errorType)
   {
      impl(new StringBuilder(message.length() + FATALERROR.length()).append(message), errorType);
   }

   private void impl(Throwable e, int errorType)
   {
      impl(null, e, errorType);
   }

   private void impl(org.xml.sax.SAXParseException error, int errorType)
   {
      int lnum = error.getLineNumber();
      String uri = error.getSystemId();

      StringBuilder buf = new StringBuilder(512);

      if(null != error)
      {
         String themsg = error.getMessage();

         buf.append((themsg == null) ? error.toString() : themsg);
      }

      if (null != uri)
         buf.append(" (").append(uri);
      if (-1 != lnum)
         buf.append(" [").append(lnum).append("]");
      if (null != uri)
         buf.append(')');

      // Print to System.err
      impl(buf, errorType);
   }

   private void impl(javax.xml.transform.TransformerException error, int errorType)
   {
      // A TransformerException may have no locator, so position text in the parse-error format is
      // added only when one exists.
      javax.xml.transform.SourceLocator locator = error.getLocator();
      StringBuilder buf = new StringBuilder(512);

      if(null != error)
      {
         String themsg = error.getMessage();

         buf.append((themsg == null) ? error.toString() : themsg);
      }

      if(null != locator)
      {
         int lnum = locator.getLineNumber();
         String uri = locator.getSystemId();

         if (null != uri)
            buf.append(" (").append(uri);
         if (-1 != lnum)
            buf.append(" [").append(lnum).append("]");
         if (null != uri)
            buf.append(')');
      }

      impl(buf, errorType);
   }

   /**
    * With message Load failed and exception text no file this gives Load failed (no file); without
    * a message it gives just no file, and a null exception message falls back to toString.
    */
   private void impl(String msg, Throwable x, int errorType)
   {
      boolean existingmsg = false;

      StringBuilder buf = new StringBuilder(512);

      if(null != msg)
      {
         buf.append(msg).append(' ');
         existingmsg = true;
      }

      if(null != x)
      {
         String themsg = x.getMessage();

         // If there is extra information
         if(existingmsg)
            buf.append('(').append((themsg == null) ? x.toString() : themsg).append(')');
         else
            buf.append((themsg == null) ? x.toString() : themsg);
      }

      impl(buf, errorType);
   }

   /**
    * The space goes in first and the label is inserted ahead of it, giving label, space, message;
    * the lock makes calls on the shared instance print one at a time.
    */
   private synchronized void impl(StringBuilder msg, int errorType)
   {
      msg.insert(0, ' ');

      switch(errorType)
      {
         case FATALERROR_TYPE:
             msg.insert(0, FATALERROR);
            break;

         case ERROR_TYPE:
             msg.insert(0, ERROR);
            break;

         case WARNING_TYPE:
             msg.insert(0, WARNING);
            break;

         case DEBUG_TYPE:
             msg.insert(0, DEBUGGING);
            break;

         default:
            break; // Ignore
      }

      System.err.println(msg.toString());
   }
}
