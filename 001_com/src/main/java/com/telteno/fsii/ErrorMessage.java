package com.telteno.fsii;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Error message reported for a Windows host.
 */
final class ErrorMessage implements Debug {
  private static JTrace T = JTrace.CREATE_TRACE();

  private WindowsHost winHost = null;
  private String ntErrorCode = null;
  private String message = null;
  private int errorCode = -1;
  private String trapMessage = null;
  private int errorType = 0;
  private String[] parameters = null;
  private String description = null;
  private String ntErrorMessage = null;


  /**
   *  Constructs the ErrorMessage.
   *
   *  @param winHost the Windows host of the messages.
   *  @param errorCodeString the error code in string format
   *  @param ntErrorCode the Windows/NT error code.
   *  @param parameters the message parameters.
   *  @param description the message description.
   *  @param ntErrorMessage the Windows Platform Error-message.
   */
  ErrorMessage(WindowsHost winHost, String errorCodeString, String ntErrorCode, String[] parameters, String description, String ntErrorMessage) {
    this.winHost = winHost;
    this.ntErrorCode = ntErrorCode;
    this.parameters = parameters;
    this.description = description;
    this.ntErrorMessage = ntErrorMessage;
    // The raw code string is kept as the message until localization succeeds, so a non-numeric
    // code or a missing "message_" entry leaves the caller's text in place.
    message = errorCodeString;

    // Type 0 means not fatal, and it stays 0 unless a "type_" entry is found and parses.
    errorType = 0;
    try {
      // If parsing fails, errorCode keeps its initial -1 and only the raw message remains.
      errorCode = Integer.parseInt(errorCodeString);
      message = Resources.get("message_" + errorCode);

      if (errorCode != 0) {
        // Code 0 never looks up a type, so it is never fatal. A non-numeric "type_" value is
        // caught above, leaving type 0 and the already localized message.
        errorType = Integer.parseInt(Resources.get("type_" + errorCode));
      }
    } catch (NumberFormatException nfe) {
      // non-numeric error code: the raw string stays as the message
    } catch (MissingResourceException mre) {
      // The message is replaced only after "message_" is found. If only "type_" is missing, the
      // localized message is kept and the type stays 0.
      ErrorLog.log("Unknown error code: " + errorCode);
    }
  }


  /**
   *  Returns the Windows host of this message.
   *
   *  @return the Windows host.
   */
  final WindowsHost getWindowsHost() {
    return winHost;
  }


  /**
   *  Returns name of the windows host.
   *
   *  @return the name of the windows host.
   */
  final String getWINName() {
    return winHost.getWINSName();
  }


  /**
   *  Returns the parameter given for error message. Can be null.
   *
   *  @return the parameters.
   */
  final String[] getParameters() {
    return parameters;
  }


  /**
   *  Returns the localized error message corresponding the
   *  number.
   *
   *  @return the error message.
   */
  final String getErrorMessage() {
    // Parameters fill placeholders such as {0} with parameters[0]. In this mode MessageFormat
    // treats apostrophes in the text as quoting, which it does not do when parameters is null.
    if (parameters != null) {
      MessageFormat form = new MessageFormat(message);

      return form.format(parameters);
    }
    return message;
  }


  /**
   *  Returns the description of the error.
   *
   *  @return the description of the error.
   */
  final String getErrorDescription() {
    return description;
  }


  /**
   *  Returns the Windows platform error message.
   *
   *  @return the Windows/NT error message
   */
  final String getWinNTError() {
    return localizeNTErrorCode(ntErrorCode, ntErrorMessage);
  }


  /**
   *  Sets the error message as String.
   *
   *  @param message the user modified error message.
   */
  final void setMessage(String message) {
    this.message = message;
  }

  String errorAndTrapMessage = null;

  /**
   *  Returns the error message, followed by the trap message if present.
   *
   *  @return the error and trap message.
   */
  final String getMessage() {
    // The combined text is built once and cached. Later calls to setMessage or setTrapMessage do
    // not change what this returns.
    if (errorAndTrapMessage == null) {
      errorAndTrapMessage = getErrorMessage();
      if (getTrapMessage() != null) {
        errorAndTrapMessage += ": " + getTrapMessage();
      }
    }
    return errorAndTrapMessage;
  }


  /**
   *  Returns the Windows Platform error code.
   *
   *  @return the Windows platform error code.
   */
  final String getErrorCode() {
    return ntErrorCode;
  }


  /**
   *  Returns the internal FSII error code as int.
   *
   *  @return the error code as int.
   */
  final int getIntErrorCode() {
    return errorCode;
  }


  /**
   *  Returns true if error is fatal error.
   *
   *  @return true if error is a fatal error, false if not.
   */
  final boolean isFatalError() {
    // Only positive types are fatal; 0 and negative values are not.
    return errorType > 0;
  }


  /**
   *  Returns the trap message set for a remotely generated error,
   *  or null if none was set.
   *
   *  @return the trap message, if present.
   */
  final String getTrapMessage() {
    return trapMessage;
  }


  /**
   *  Sets the trapMessage when the error was generated remotely.
   *
   *  @param trapMessage the trap message part of the remotely generated error.
   */
  final void setTrapMessage(String trapMessage) {
    this.trapMessage = trapMessage;
  }


  /**
   *  Returns the OS platfrom, that is Windows NT4, Windows 2000...,
   *  from the WindowHost object.
   *
   *  @return the OS platform name.
   */
  final String getOSPlatform() {
    String OSPlatform = winHost.getPlatformName();

    // A null or blank platform name falls back to the localized "unknownPlatform" text.
    if (OSPlatform == null || OSPlatform.trim().length() == 0) {
      OSPlatform = Resources.get("unknownPlatform");
    }
    return OSPlatform;
  }

  final int getErrorType() {
    return errorType;
  }


  /**
   *  Returns all of the info as a String
   *
   *  @return the string representation.
   */
  public String toString() {
    // Fields that are null print as "null".
    return getWINName() + " " + getOSPlatform() + " " + message + " " + trapMessage + " " + ntErrorCode + " " +
           errorType + " " + ntErrorMessage;
  }


  /**
   *  Localizes the windows NT error code in the parameter.
   *
   *  @param errorIndex the true NT error code passed.
   *  @param ntErrorMessage the NT error message.
   *  @return a localized NT error code.
   */
  static synchronized String localizeNTErrorCode(String errorIndex, String ntErrorMessage) {
    // Precedence is the bundle entry for the code first, then the supplied message. The generic
    // unknown text is used only when both are missing.
    String message = ntErrorMessage;

    try {
      // This lookup uses the package bundle through get(), with keys like
      // "ErrorMessage.ntErrorCode_5". A null code gives the key "ntErrorCode_null".
      message = get(ErrorMessage.class, "ntErrorCode_" + errorIndex);
    } catch (MissingResourceException mre) {
      if (ntErrorMessage == null) {
        message = get(ErrorMessage.class, "ntUnknownErrorCode");
      }
    }
    // A blank bundle entry gives way to the supplied message when one exists.
    if (message != null && message.trim().length() == 0 && ntErrorMessage != null) {
      return ntErrorMessage;
    }
    return message;
  }


  /**
   *  Localizes the internal FSII error codes.
   *
   *  @param errorIndex the internal error code of the FSII product.
   *  @return the localized error code, or in case of the failure of the localization returns the
   *  integer number.
   */
  static synchronized String localizeMessage(int errorIndex) {
    try {
      return get(ErrorMessage.class, "message_" + errorIndex);
    } catch (MissingResourceException mre) {
      // An unknown code comes back as its decimal number, for example 42 gives "42".
      return Integer.toString(errorIndex);
    }
  }

  /**
   *  Looks up a key prefixed with the owner's short class name in the
   *  resource bundle named after the owner's package.
   */
  public static String get(Class owner, String key) {
    String baseBundleName;
    String className = owner.getName();
    // Cuts at the first '$', so nested and anonymous classes use the outer class's prefix, for
    // example "a.b.Outer$1" becomes "a.b.Outer".
    int lastDollar = className.indexOf('$');
    if (lastDollar != -1) {
      className = className.substring(0, lastDollar);
    }
    Locale l = Locale.getDefault();
    ClassLoader classLoader = owner.getClassLoader();
    ResourceBundle resources;
    int index = className.lastIndexOf('.');
    String localizedName;
    if (index != -1) {
      localizedName = className.substring(index + 1);
      baseBundleName = className.substring(0, index);
    } else {
      localizedName = className;
      baseBundleName = "";
    }
    // The bundle is named after the package with dots replaced by underscores, for example
    // com.telteno.fsii.ErrorMessage uses bundle "com_telteno_fsii". A class in the default package
    // uses "". A missing bundle or key throws MissingResourceException.
    resources = ResourceBundle.getBundle(baseBundleName.replace('.', '_'), l, classLoader);
    String toReturn =  resources.getString(localizedName + '.' + key);
    return toReturn;
  }
}
