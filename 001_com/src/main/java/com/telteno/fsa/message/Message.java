/*
 * An immutable, timestamped message with a severity of INFO, WARNING or ERROR, kept in two forms.
 * The localized text is prefixed with the creation time in the default locale, and the
 * non-localized text with the same time in US format. As an IconObject it supplies one status icon
 * per severity, loaded on first request and shared across messages. Colour, font and tooltips are
 * left null.
 */
package com.telteno.fsa.message;

import com.telteno.common.awt.IconObject;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;

/**
 * Message class to represent message
 */
@SuppressWarnings("serial")
public final class Message implements IconObject {

   /**
    * Only the three constants below exist, since the constructor is private to Message. They are
    * compared by identity, and their ids 1, 2 and 4 are the integer types MessageManagerImpl maps
    * back to them.
    */
   public static final class Severity {

      private final String name;
      private final int id;

      private Severity(String name, int id) {
         this.name = name;
         this.id = id;
      }

      int getID() {
         return id;
      }

      @Override
      public String toString() {
         return name;
      }

   }

   private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
   private static final DateFormat defaultDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);

   /***************************************************************************
    * Icon related code
    **************************************************************************/
   private static Icon INFO_ICON = null;
   private static Icon WARNING_ICON = null;
   private static Icon ERROR_ICON = null;

   public static final Severity INFO = new Severity("INFO", 1);
   public static final Severity WARNING = new Severity("WARNING", 2);
   public static final Severity ERROR = new Severity("ERROR", 4);

   private Icon icon = null;
   private final Severity severity;
   private final String localizedMessage;
   private final String nonLocalizedMessage;

   public Message(Severity severity, String localizedMessage, String nonLocalizedMessage) {
      AssertUtils.checkParamIsNotNull(severity);

      // Null texts become empty strings, so a message is never shorter than its timestamp followed
      // by three spaces.
      if (localizedMessage == null) {
         localizedMessage = "";
      }

      if (nonLocalizedMessage == null) {
         nonLocalizedMessage = "";
      }

      this.severity = severity;

      // One Date feeds both formats, so the localized and non-localized texts show the same
      // instant even when the default locale is not US.
      final Date currentTime = new Date();
      this.localizedMessage = Message.dateFormat.format(currentTime) + "   " + localizedMessage;
      this.nonLocalizedMessage = Message.defaultDateFormat.format(currentTime) + "   " + nonLocalizedMessage;
   }

   public String getLocalizedMessage() {
      return localizedMessage;
   }

   public String getNonLocalizedMessage() {
      return nonLocalizedMessage;
   }

   public Severity getSeverity() {
      return severity;
   }

   /*
    * IconObject implementation
    */
   public int getObjectIconCount() {
      return 1;
   }

   /**
    * index and expanded are ignored. The first call caches the severity's icon in this instance,
    * and each severity's 16-pixel icon is fetched from Style only once and then shared by all
    * messages.
    */
   public Icon getObjectIcon(int index, boolean expanded) {
      if (icon == null) {
         if (severity == Message.INFO) {
            if (INFO_ICON == null) {
               INFO_ICON = Style.getCommonIcon("status-info", 16);
            }

            icon = INFO_ICON;
         } else if (severity == Message.WARNING) {
            if (WARNING_ICON == null) {
               WARNING_ICON = Style.getCommonIcon("status-warning", 16);
            }

            icon = WARNING_ICON;
         } else if (severity == Message.ERROR) {
            if (ERROR_ICON == null) {
               ERROR_ICON = Style.getCommonIcon("status-error", 16);
            }

            icon = ERROR_ICON;
         } else {
            throw new RuntimeException("invalid message severity: " + severity);
         }
      }

      return icon;
   }

   public Color getObjectColor() {
      return null;
   }

   public Font getObjectFont() {
      return null;
   }

   public String getObjectToolTipText() {
      return null;
   }

   public String getObjectIconToolTipText(int index) {
      return null;
   }

   @Override
   public String toString() {
      return localizedMessage;
   }
}
