/*
 * Holds a message group's three names. The localized name is the key MessageManagerImpl files the
 * group under and is used in the localized log header. The non-localized name goes in the
 * non-localized log header, and the log name forms both log file names.
 */
package com.telteno.fsa.message;

public final class MessageGroup {

   private final String localizedName;
   private final String nonLocalizedName;
   private final String logName;

   public MessageGroup(String localizedName, String nonLocalizedName, String logName) {
      this.localizedName = localizedName;
      this.nonLocalizedName = nonLocalizedName;
      this.logName = logName;
   }

   public String getLocalizedName() {
      return localizedName;
   }

   public String getNonLocalizedName() {
      return nonLocalizedName;
   }

   public String getLogName() {
      return logName;
   }

   @Override
   public String toString() {
      return "MessageGroup [localizedName=" + localizedName + "; nonLocalizedName=" + nonLocalizedName + "; logName="
            + logName + ']';
   }

}
