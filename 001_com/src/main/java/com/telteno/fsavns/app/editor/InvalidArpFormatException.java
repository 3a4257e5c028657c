/*
 * Describes a malformed or unreadable application report. Each static factory builds the
 * default-language text with Resources.getDefaultString and the localized text with Resources.get
 * from the same key and arguments, and passes them to FException in that order. The private
 * constructor leaves the factories as the only way to create one. Hosts, format values and causes
 * are turned into text with toString.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.shaded.common.lang.FException;
import com.telteno.shaded.common.util.Resources;

final class InvalidArpFormatException extends FException {

  static InvalidArpFormatException getExeNameMissingException(Integer number, Object host) {
    return new InvalidArpFormatException(Resources.getDefaultString("exeNameIsMissingOrUncorrectlyEncoding", number, host.toString()),
            Resources.get("exeNameIsMissingOrUncorrectlyEncoding", number, host.toString()));
  }

  static InvalidArpFormatException getInvalidFormatException(Object host, Object format) {
    return new InvalidArpFormatException(Resources.getDefaultString("invalidFormat", host.toString(), format.toString()),
            Resources.get("invalidFormat", host.toString(), format.toString()));
  }

  static InvalidArpFormatException getVersionIsAbsentException(Object host) {
    return new InvalidArpFormatException(Resources.getDefaultString("versionIsAbsent", host.toString()),
            Resources.get("versionIsAbsent", host.toString()));
  }

  static InvalidArpFormatException getLoadingErrorException(Object host, Object cause) {
    return new InvalidArpFormatException(Resources.getDefaultString("loadingError", host.toString(), cause.toString()),
            Resources.get("loadingError", host.toString(), cause.toString()));
  }

  private InvalidArpFormatException(String msg, String loc) {
    super(msg, loc);
  }
}
