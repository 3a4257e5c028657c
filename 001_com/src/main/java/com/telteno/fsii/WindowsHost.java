/*
 * Wraps a Host record with the display state the host list needs for one Windows machine. A host
 * is built either from a key/value definition parsed by KeyTokenizer, or from a bare name and
 * platform ID. The name is checked as an IP address to pick the identity type. The two saveResult
 * methods and loadResult keep each host's last operation in an IniFile section named by the UTF
 * form of the WINS name. getFSMAProduct caches a description drawn from the product map and error
 * codes, and each setter that affects it calls notifyChanges to clear that cache.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;
import com.telteno.shaded.common.util.Unicoder;

import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * Class which encapsulates information about one host
 */
final class WindowsHost implements Debug {

  private static JTrace T = JTrace.CREATE_TRACE();

  // per-host entry keywords in the result ini file
  static String LAST_DATE = "date";
  /**
   * Holds the numeric result code written by the first saveResult, or the raw text written by the
   * fatal-error saveResult.
   */
  static String LAST_RESULT = "importStatus";
  /**
   * Holds the result's message arguments joined with commas.
   */
  static String LAST_PARAMETERS = "parameters";

  private static DateFormat df = DateFormat.getDateTimeInstance(
    DateFormat.SHORT, DateFormat.SHORT);

  private boolean isSelected=false;

  // basic equipment
  private Host host=null;
  private Domain parent=null;
  /**
   * Keys are lowercased product names and values are versions; getFSMAProduct reads the "fsma"
   * entry.
   */
  private Map products=new HashMap();

  // identity
  private String winsName=null;

  // values
  private String unknown=Resources.get("unknownHost");
  private String errorCode=null;
  private String ntErrorCode=null;
  private String errorMessage=null;
  private String ntErrorMessage=null;
  /**
   * Both stay empty until loadResult finds a stored entry for this host.
   */
  private String lastDate="";
  private String lastResult="";

  // platform
  private String platformName="";
  private String platformVersion="";
  /**
   * Cache for getPlatformName; null means it is not yet computed.
   */
  private String platform=null;

  // product
  private String fsmaProductDescription=null;

  /**
   * Shown by getFSMAProduct when the parent domain's software was not browsed.
   */
  static String NA="";

  WindowsHost(Domain parent,String host_def,String host_fields,Host fsaHost) {
    this.parent=parent;
    host=fsaHost;
    try {
		// If decoding fails, the exception is swallowed and the undecoded string is parsed as
		// given.
		host_def=Unicoder.utf2Unicode(host_def);
	} catch (UTFDataFormatException ex) {
	}
    defineValues(new KeyTokenizer(host_fields,host_def));
  }

  WindowsHost(String winsName,int platformID,Host fsaHost) {
    this.parent=null;
    host=fsaHost;
    this.winsName=winsName;
    // A name that passes IP validation becomes the IP list with identity type 2; any other name is
    // stored as the WINS name with type 0.
    if(IP.isValid(winsName,false,false)) {
      host.setIPList(winsName);
      host.setIdentityType(2);
    } else {
      host.setWINSName(winsName);
      host.setIdentityType(0);
    }
    host.setPlatformID(platformID);
    // Platform ID 0 means unknown, so no version-specific lookup is tried.
    if(platformID==0) {
      platformName=Resources.get("unknownPlatform");
    } else {
      platformName=definePlatform(platformID,"");
    }
  }

  private void defineValues(KeyTokenizer kt) {
    // get WINS name
    String value=kt.getValue("winname");
    host.setWINSName(value);
    winsName=value;
    // get platform version
    if((value=kt.getValue("osversion"))!=null) {
      host.setPlatformVersion(value);
      platformVersion=value;
    } else {
      platform=null;
    }
    // get IP address
    if((value=kt.getValue("ip"))!=null) {
      host.setIPList(value);
    }
    // get DNS name
    if((value=kt.getValue("fqdn"))!=null) {
      host.setDNSNameList(value);
    }
    // get platform type
    if((value=kt.getValue("ostype"))!=null) {
      // A non-numeric ostype leaves the platform ID and platformName unchanged.
      try {
        int version=Integer.parseInt(value);
        host.setPlatformID(version);
        platformName=definePlatform(version,platformVersion);
      } catch(NumberFormatException e) {}
    } else {
      // Without ostype the ID becomes 0, and the unknown label includes the version when one was
      // read.
      host.setPlatformID(0);
      if(platformVersion.length()==0) {
        platformName=Resources.get("unknownPlatform");
      } else {
        platformName=Resources.get("unknownPlatformWithVersion",platformVersion);
      }
    }
  }

  final void loadResult(IniFile file) {
    String winsNameUnicode = Unicoder.getUTFFromUnicode(winsName);
    // read date
    if (file.getString(winsNameUnicode, LAST_DATE) != null) {
      // The value is the epoch milliseconds that saveResult stored, shown in short date and time
      // style.
      long date = Long.parseLong(file.getString(winsNameUnicode, LAST_DATE));
      lastDate = df.format(new Date(date));
    }
    // read parameters
    Object[] parameters = null;
    try {
      String params = file.getUTF8String(winsNameUnicode, LAST_PARAMETERS);
      if (params != null) {
        // Each comma-separated piece becomes one MessageFormat argument, so "a,b" gives {0}=a and
        // {1}=b.
        StringTokenizer st = new StringTokenizer(params, ",");
        parameters = new Object[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
          parameters[i++] = st.nextElement();
        }
      }
    } catch (UTFDataFormatException ex) {
      ErrorLog.log(ex);
      T.TRACE(ex);
    }

    // read result
    try {
      if (file.getUTF8String(winsNameUnicode, LAST_RESULT) != null) {
        try {
          // A numeric result is localized and, when parameters exist, used as a MessageFormat
          // pattern; text that is not a number falls to the catch and is shown verbatim.
          int ec = Integer.parseInt(file.getUTF8String(winsNameUnicode, LAST_RESULT));
          lastResult = ErrorMessage.localizeMessage(ec);
          if (parameters != null) {
            MessageFormat form = new MessageFormat(lastResult);
            lastResult = form.format(parameters);
          }
        } catch (NumberFormatException e) {
          lastResult = file.getUTF8String(winsNameUnicode, LAST_RESULT);
        }
      }

    } catch (UTFDataFormatException ex) {
      ErrorLog.log(ex);
      T.TRACE(ex);
    }

  }

  /**
   * Stamps the current time and the code. Parameters {"x","y"} are stored as "x,y"; null
   * parameters remove any older entry, so earlier arguments are not applied to the new result.
   */
  final void saveResult(IniFile file,int errorCode,String[] parameters) {
    String winsNameUnicode = Unicoder.getUTFFromUnicode(winsName);
    file.setString(winsNameUnicode,LAST_DATE,Long.toString(System.currentTimeMillis()));
    file.setUTF8String(winsNameUnicode,LAST_RESULT,Integer.toString(errorCode));
    if(parameters!=null) {
      String params=parameters[0];
      for(int i=1; i<parameters.length; i++) {
        params+=","+parameters[i];
      }
      file.setUTF8String(winsNameUnicode,LAST_PARAMETERS,params);
    } else {
      file.removeString(winsNameUnicode,LAST_PARAMETERS);
    }
  }

  /**
   * The fatal text is stored as the result itself, so loadResult's number parse fails and shows it
   * unchanged.
   */
  final void saveResult(IniFile file,String fatalError) {
    String winsNameUnicode = Unicoder.getUTFFromUnicode(winsName);
    file.setString(winsNameUnicode,LAST_DATE,Long.toString(System.currentTimeMillis()));
    file.setUTF8String(winsNameUnicode,LAST_RESULT,fatalError);
    file.removeString(winsNameUnicode,LAST_PARAMETERS);
  }

  final String getName() {
    return host.toString();
  }

  final String getWINSName() {
    return winsName;
  }

  final String getUID() {
    return host.getUID();
  }

  final void setUID(String UID) {
    host.setUID(UID);
  }
  
  final void setIdentityType(int type) {
    host.setIdentityType(type);
  }

  final Host getHost() {
    return host;
  }

  final String getPlatform() {
    return platformName;
  }

  /**
   * Tries "platform_<id>_<version>", then "platform_<id>" with the version as an argument, then
   * the unknown labels; an empty lookup result counts as not found. For example, ID 2 with version
   * "5.0" first tries "platform_2_5.0".
   */
  final String getPlatformName() {
    if(platform==null) {
      platform=Resources.get("platform_"+host.getPlatformID()+"_"+platformVersion,false);
      if(platform.length()==0) {
        platform=Resources.get("platform_"+host.getPlatformID(),
          new String[]{platformVersion},false);
      }
      if(platform.length()==0) {
        if(platformVersion.length()==0) {
          platform=Resources.get("unknownPlatform");
        } else {
          platform=Resources.get("unknownPlatformWithVersion",platformVersion);
        }
      }
    }
    return platform;
  }

  final String getPlatformVersion() {
    return platformVersion;
  }

  final String getComment() {
    return host.getComment()==null ? "" : host.getComment();
  }

  final String getLastDate() {
    return lastDate;
  }

  final String getLastResult() {
    return lastResult;
  }

  /**
   * Lowercasing makes hasProduct case-insensitive; the cached description is cleared because a new
   * fsma entry changes it.
   */
  final void addProduct(String product,String version) {
    products.put(product.toLowerCase(),version);
    notifyChanges();
  }

  final Map getProducts() {
    return Collections.unmodifiableMap(products);
  }

  final boolean hasProduct(String productName) {
    return products.containsKey(productName.toLowerCase());
  }

  final boolean hasProduct() {
    return hasProduct("fsma");
  }

  /**
   * Precedence is the fsma product version, then a nonzero application error code, then a nonzero
   * NT error code, then NA or the unknown text. The result is cached until notifyChanges.
   */
  final String getFSMAProduct() {
    if(fsmaProductDescription==null) {
      if(hasProduct()) {
        fsmaProductDescription=products.get("fsma".toLowerCase()).toString();
      } else {
        // An error code of "0" counts as no error.
        if(errorCode!=null && !errorCode.equals("0")) {
          fsmaProductDescription=Resources.get("unknownErrorDescription",
            ErrorMessage.localizeMessage(Integer.parseInt(errorCode)));
        } else {
          if(ntErrorCode!=null && !ntErrorCode.equals("0")) {
            fsmaProductDescription=Resources.get("unknownErrorDescription",
              ErrorMessage.localizeNTErrorCode(ntErrorCode,ntErrorMessage));
          } else {
            fsmaProductDescription=(parent!=null && !parent.isSoftwareBrowsed ? NA : unknown);
          }
        }
      }
    }
    return fsmaProductDescription;
  }

  final void setError(String errorCode) {
    this.errorCode=errorCode;
    try {
      // A missing resource is logged and the previous errorMessage is kept.
      errorMessage=ErrorMessage.localizeMessage(Integer.parseInt(errorCode));
    } catch(MissingResourceException e) {
      ErrorLog.log(e);
    }
    notifyChanges();
  }

  final void setNTErrorCode(String ntErrorCode) {
    this.ntErrorCode=ntErrorCode;
    notifyChanges();
  }

  final void setNTErrorMessage(String ntErrorMessage) {
    this.ntErrorMessage=ntErrorMessage;
    notifyChanges();
  }

  final String getLocalizedMessage() {
    return errorMessage;
  }

  final void setProductNotInstalled() {
    // Replaces the fallback that getFSMAProduct uses when there is no product and no error.
    unknown=Resources.get("notInstalled");
    notifyChanges();
  }

  final void notifyChanges() {
    fsmaProductDescription=null;
  }

  public final String toString() {
    return winsName;
  }

  /**
   * Like getPlatformName but uncached, and it tries the versioned unknown label before the plain
   * one.
   */
  private String definePlatform(int ostype,String osversion) {
    String platform=Resources.get("platform_"+ostype+"_"+osversion,false);
    if(platform.length()==0) {
      platform=Resources.get("platform_"+ostype,new String[]{osversion},false);
    }
    if(platform.length()==0) {
      platform=Resources.get("unknownPlatformWithVersion",osversion);
    }
    if(platform.length()==0) {
      platform=Resources.get("unknownPlatform");
    }
    return platform;
  }

  final String getDomainFileName() {
    if (parent != null) {
      return parent.getFileName();
    } else {
      // Hosts with no parent domain use this fixed name.
      return "fsii";
    }
  }
  
  final boolean isSelected(){
    return isSelected;
  }
  
  final void setSelected(boolean value){
    isSelected=value;
  }
}
