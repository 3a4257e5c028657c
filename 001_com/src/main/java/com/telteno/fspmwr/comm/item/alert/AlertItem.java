/*
 * Holds one alert record for a host and, for security-severity alerts, works out infection and
 * network details from its positional params array on demand. The constructors only store raw
 * fields. Each getter for a derived field, and toString, first calls init(), which does its work
 * once. init() picks a parser by the ending of oid and, inside it, by the alert number. Each
 * parser turns the number into indices into params and passes them through the int overload of
 * init to the String overload that writes the fields. Some cases then replace type or action with
 * localized resource strings.
 */
package com.telteno.fspmwr.comm.item.alert;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItem;

import java.util.Locale;

/**
 * The constructors set the stored fields and getters only read them back; the derived fields stay
 * unset until init() runs.
 */
public class AlertItem implements CommdirItem
{
  /**
   * Severity codes compared against the severity field; init() parses params only for
   * SEVERITY_SECURITY_INT, and getSeverityString maps each code to its localized label.
   */
  public static final int SEVERITY_INFO_INT = 1;
  public static final int SEVERITY_WARNING_INT = 2;
  public static final int SEVERITY_ERROR_INT = 3;
  public static final int SEVERITY_FATAL_INT = 4;
  public static final int SEVERITY_SECURITY_INT = 5;

  /**
   * Inclusive bounds of the severity codes, 1 through 5, for callers that loop over or range-check
   * severities.
   */
  public static final int SEVERITY_FIRST_INT = SEVERITY_INFO_INT;
  public static final int SEVERITY_LAST_INT = SEVERITY_SECURITY_INT;

  /**
   * Localized labels, looked up once when the class loads; getSeverityString returns these
   * instances.
   */
  protected static final String SEVERITY_INFO = ResourceUtils.getResourceString("infoString");
  protected static final String SEVERITY_WARNING = ResourceUtils.getResourceString("warnString");
  protected static final String SEVERITY_ERROR = ResourceUtils.getResourceString("errorString");
  protected static final String SEVERITY_FATAL = ResourceUtils.getResourceString("fatalErrorString");
  protected static final String SEVERITY_SECURITY = ResourceUtils.getResourceString("securityString");

  /**
   * Besides their boolean reading, the parsers pass these two values as params indices, so
   * INFECTION_FALSE selects params[0] and INFECTION_TRUE selects params[1].
   */
  public static final int INFECTION_TRUE = 1;
  public static final int INFECTION_FALSE = 0;

  /**
   * Used for numbers 103 and 104 of the 2213.12/2213.31 parser, where no params are read and this
   * label becomes the infection name.
   */
  private static final String INFECTION_NAME_MANUAL_SCAN = ResourceUtils.getResourceString("alertInfectionNameManualScan");
  private static final String SPYWARE_NAME_MANUAL_SCAN = ResourceUtils.getResourceString("alertInfectionNameManualScan");

  /**
   * Localized action labels that the parsers assign over whatever the params supplied for the
   * action.
   */
  protected static final String INFECTION_ACTION_NONE = ResourceUtils.getResourceString("AlertInfectionActionNone");
  protected static final String INFECTION_ACTION_RENAMED = ResourceUtils.getResourceString("AlertInfectionActionRenamed");
  protected static final String INFECTION_ACTION_STOPPED = ResourceUtils.getResourceString("AlertInfectionActionStopped");
  protected static final String INFECTION_ACTION_DELETED = ResourceUtils.getResourceString("AlertInfectionActionDeleted");
  protected static final String INFECTION_ACTION_DROPPED = ResourceUtils.getResourceString("AlertInfectionActionDropped");
  protected static final String INFECTION_ACTION_BLOCKED = ResourceUtils.getResourceString("AlertInfectionActionBlocked");
  protected static final String INFECTION_ACTION_REPORTED = ResourceUtils.getResourceString("AlertInfectionActionReported");
  protected static final String INFECTION_ACTION_UNSPECIFIED = ResourceUtils.getResourceString("AlertInfectionActionUnspecified");
  protected static final String INFECTION_ACTION_DISINFECTED = ResourceUtils.getResourceString("AlertInfectionActionDisinfected");
  protected static final String INFECTION_ACTION_QUARANTINED = ResourceUtils.getResourceString("AlertInfectionActionQuarantined");

  /**
   * Localized type labels; no parser reads the type from params, so the type is always one of
   * these, an empty string or null.
   */
  protected static final String INFECTION_TYPE_MBR = ResourceUtils.getResourceString("AlertInfectionTypeMBR");
  protected static final String INFECTION_TYPE_FILE = ResourceUtils.getResourceString("AlertInfectionTypeFile");
  protected static final String INFECTION_TYPE_EMAIL = ResourceUtils.getResourceString("AlertInfectionTypeEmail");
  protected static final String INFECTION_TYPE_MEMORY = ResourceUtils.getResourceString("AlertInfectionTypeMemory");
  protected static final String INFECTION_TYPE_BOOTSECTOR = ResourceUtils.getResourceString("AlertInfectionTypeBootsector");
  protected static final String INFECTION_TYPE_SPYWARE = ResourceUtils.getResourceString("AlertInfectionTypeSpyware");
  protected static final String INFECTION_TYPE_WEB_SCANNING = ResourceUtils.getResourceString("AlertInfectionTypeWebScanning");

  /**
   * Returned by getCommdir and getID, as required by CommdirItem.
   */
  protected Commdir commdir;
  protected long hostId;

  /**
   * Inputs of init(): severity decides whether any parsing happens, oid picks the parser by its
   * ending, number picks the case, and params supplies the values by position.
   */
  protected int severity;
  protected String oid;
  protected long number;
  protected String[] params;

  // calculated values
  protected transient boolean infection;
  /**
   * Derived by init() from the fields above; transient keeps them out of Java serialization, and
   * they read as null or false until init() has run.
   */
  protected transient String infectionName;
  protected transient String infectionType;
  protected transient String infectionObject;
  protected transient String infectionAction;

  protected transient String source;
  protected transient String destination;

  protected transient String ipProtocol;
  /**
   * -1 means no port; only the 2213.35 parser sets these, from params[1] and params[2].
   */
  protected transient int localPort = -1;
  protected transient int remotePort = -1;
  protected transient String remoteIP;
  protected transient String rule;

  protected boolean ack;
  protected boolean del;

  protected String message;
  protected long count;
  protected long time;

  protected String host;
  protected String user;
  protected long filename;

  /**
   * Stores every raw field as given, with params kept by reference; nothing is parsed here, and
   * init starts out pending so the first derived getter parses.
   */
  public AlertItem(Commdir commdir, long hostId, int severity, String oid, long number, String[] params, String message,
    boolean ack, boolean del, long count, long time, String host, String user, long filename)
  {
    this.commdir = commdir;
    this.hostId = hostId;

    this.severity = severity;
    this.oid = oid;
    this.number = number;
    this.params = params;

    this.message = message;
    this.ack = ack;
    this.del = del;

    this.count = count;
    this.time = time;
    this.host = host;
    this.user = user;
    this.filename = filename;
  }

  /**
   * Leaves severity at 0, and oid and params at null. Because 0 is not SEVERITY_SECURITY_INT,
   * init() takes the early branch that clears the derived fields and never reads oid or params.
   */
  protected AlertItem(Commdir commdir, long hostId, boolean del, long filename)
  {
    this.commdir = commdir;
    this.hostId = hostId;
    this.del = del;
    this.filename = filename;
    this.init = true;
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  @Override
  public Commdir getCommdir()
  {
    return commdir;
  }

  @Override
  public long getID()
  {
    return hostId;
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  public int getSeverity()
  {
    return severity;
  }

  /**
   * Static lookup from code to label; any code outside 1..5 (for example 0 or 6) yields an empty
   * string rather than null.
   */
  public static String getSeverityString(int severity)
  {
    switch(severity)
    {
      case SEVERITY_INFO_INT:
        return SEVERITY_INFO;
      case SEVERITY_WARNING_INT:
        return SEVERITY_WARNING;
      case SEVERITY_ERROR_INT:
        return SEVERITY_ERROR;
      case SEVERITY_FATAL_INT:
        return SEVERITY_FATAL;
      case SEVERITY_SECURITY_INT:
        return SEVERITY_SECURITY;
      default:
        return "";
    }
  }

  public String getOID()
  {
    return oid;
  }

  public long getNumber()
  {
    return number;
  }

  public String[] getParams()
  {
    return params;
  }

  public String getMessage()
  {
    return message;
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  public boolean getInfection()
  {
    // Lazy parse: the first call of any derived getter fills all derived fields at once, and later
    // calls only read them.
    init();
    return infection;
  }

  public String getInfectionName()
  {
    init();
    return infectionName;
  }

  public String getInfectionType()
  {
    init();
    return infectionType;
  }

  public String getInfectionObject()
  {
    init();
    return infectionObject;
  }

  public String getInfectionAction()
  {
    init();
    return infectionAction;
  }

  public String getSource()
  {
    init();
    return source;
  }

  public String getDestination()
  {
    init();
    return destination;
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  public String getIPProtocol()
  {
    // Network fields are filled only for oids ending in 2213.35; any other alert leaves the ports
    // at -1 and the strings at null.
    init();
    return ipProtocol;
  }

  public int getLocalPort()
  {
    init();
    return localPort;
  }

  public int getRemotePort()
  {
    init();
    return remotePort;
  }

  public String getRemoteIP()
  {
    init();
    return remoteIP;
  }

  public String getRule()
  {
    init();
    return rule;
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  public boolean getAck()
  {
    return ack;
  }

  public boolean getDel()
  {
    return del;
  }

  public long getCount()
  {
    return count;
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  @Override
  public long getCreationTime()
  {
    return time;
  }

  public String getHost()
  {
    return host;
  }

  public String getUser()
  {
    return user;
  }

  public long getFilename()
  {
    return filename;
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  @Override
  public String toString()
  {
    // Runs the parse first so the derived columns show computed values instead of their unset
    // defaults.
    init();

    // Produces one semicolon-separated line in a fixed column order, with a null reference printed
    // as the text null.
    StringBuilder sb = new StringBuilder(256)
      .append("AlertItem").append(';').append(commdir).append(';').append(hostId).append(';')
      .append(severity).append(';').append(oid).append(';').append(number).append(';');

    // Params are joined with commas inside a single column; a null or empty array leaves that
    // column empty, e.g. {"a","b"} gives ;a,b; and null gives ;;.
    if(null != params && params.length > 0)
    {
      sb.append(params[0]);
      for(int j = 1 ; j < params.length; j++)
      {
        sb.append(',').append(params[j]);
      }
    }

    return sb
      .append(';').append(message)
      .append(';').append(infection)
      .append(';').append(infectionName).append(';').append(infectionType).append(';').append(infectionObject).append(';').append(infectionAction)
      .append(';').append(source).append(';').append(destination)
      .append(';').append(ipProtocol).append(';').append(localPort).append(';').append(remotePort).append(';').append(remoteIP).append(';').append(rule)
      .append(';').append(ack)
      .append(';').append(del)
      .append(';').append(count)
      .append(';').append(time)
      .append(';').append(host)
      .append(';').append(user)
      .append(';').append(filename)
      .toString();
  }

/*--------------------------------------------------------------------------------------------------------------------*/

  private transient boolean init = true;

  /**
   * Runs its body only once per object, and clears the flag before parsing so it does not rerun.
   * Non-security alerts get all derived fields reset. Security alerts are sent to the first parser
   * whose oid ending matches. If no ending matches, the derived fields keep their defaults: null
   * strings, false, and -1 ports.
   */
  public void init()
  {
    if(!init) return;
    init = false;

    // Calls with nulls bind to the String overload, because null cannot convert to int, so this
    // sets the fields directly without touching params.
    if(SEVERITY_SECURITY_INT != severity)
    {
      init(false, null, null, null, null, null, null);
      return;
    }

    // Tests are by suffix, so any oid prefix ending in these digits is accepted; each branch
    // returns, so at most one parser runs.
    if(oid.endsWith("2213.12") || oid.endsWith("2213.31"))
    {
      init_2213_12_31();
      return;
    }
    if(oid.endsWith("2213.44") || oid.endsWith("2213.45"))
    {
      init_2213_44_45();
      return;
    }
    if(oid.endsWith("2213.13") || oid.endsWith("2213.112"))
    {
      init_2213_13_122();
      return;
    }
    if(oid.endsWith("2213.18"))
    {
      init_2213_18();
      return;
    }
    if(oid.endsWith("2213.19"))
    {
      init_2213_19();
      return;
    }
    if(oid.endsWith("2213.20"))
    {
      init_2213_20();
      return;
    }
    if(oid.endsWith("2213.21"))
    {
      init_2213_21();
      return;
    }
    if(oid.endsWith("2213.22"))
    {
      init_2213_22();
      return;
    }
    if(oid.endsWith("2213.23"))
    {
      init_2213_23();
      return;
    }
    if(oid.endsWith("2213.24"))
    {
      init_2213_24();
      return;
    }
    if(oid.endsWith("2213.35"))
    {
      init_2213_35();
      return;
    }
    if(oid.endsWith("2213.53"))
    {
      init_2213_53();
      return;
    }
  }

  /**
   * In every case the parser ignores the action and type from params and sets them from resource
   * labels; only object and name, at most, come from params.
   */
  private void init_2213_12_31()
  {
    // number is a long cast to int, so only its low 32 bits pick the case; unlisted numbers fall
    // to default and clear everything.
    switch((int)number)
    {
      case 200:
        // INFECTION_FALSE and INFECTION_TRUE act here as indices: with params {"C:\\a.exe",
        // "EICAR"}, object becomes "C:\\a.exe" and name becomes "EICAR"; source and destination
        // stay null.
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 201:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        break;

      case 202:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_DELETED;
        break;

      case 203:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_RENAMED;
        break;

      case 204:
      case 205:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 206:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_UNSPECIFIED;
        break;

      case 207:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_QUARANTINED;
        break;

      case 220:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_BOOTSECTOR;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 221:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_BOOTSECTOR;
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        break;

      case 224:
      case 225:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_BOOTSECTOR;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 226:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_BOOTSECTOR;
        this.infectionAction = INFECTION_ACTION_UNSPECIFIED;
        break;

      // All-null arguments select the String overload, which sets infection to true without
      // reading params, so the name comes only from the resource label.
      case 103:
        init(true, null, null, null, null, null, null);
        this.infectionName = INFECTION_NAME_MANUAL_SCAN;
        break;

      case 240:
        // Object index -1 means memory alerts carry no object; only the name at params[1] is read.
        init(true, -1, -1, -1, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MEMORY;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 241:
        init(true, -1, -1, -1, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MEMORY;
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        break;

      case 244:
      case 245:
        init(true, -1, -1, -1, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MEMORY;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 246:
        init(true, -1, -1, -1, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MEMORY;
        this.infectionAction = INFECTION_ACTION_UNSPECIFIED;
        break;

      case 104:
        init(true, null, null, null, null, null, null);
        this.infectionName = SPYWARE_NAME_MANUAL_SCAN;
        break;

      case 260:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MBR;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 261:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MBR;
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        break;

      case 264:
      case 265:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MBR;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 266:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_MBR;
        this.infectionAction = INFECTION_ACTION_UNSPECIFIED;
        break;

      // For these numbers the spyware name is read from params[2] and the object from params[3],
      // the reverse of the file cases above.
      case 290:
        init(true, -1, -1, 3, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_SPYWARE;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 291:
        init(true, -1, -1, 3, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_SPYWARE;
        this.infectionAction = INFECTION_ACTION_DELETED;
        break;

      case 295:
        init(true, -1, -1, 3, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_SPYWARE;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 296:
        init(true, -1, -1, 3, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_SPYWARE;
        this.infectionAction = INFECTION_ACTION_UNSPECIFIED;
        break;

      case 297:
        init(true, -1, -1, 3, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_SPYWARE;
        this.infectionAction = INFECTION_ACTION_QUARANTINED;
        break;

      case 298:
        init(true, -1, -1, 3, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_SPYWARE;
        this.infectionAction = INFECTION_ACTION_DELETED;
        break;

      case 299:
        init(true, -1, -1, 3, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_SPYWARE;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      // For the email numbers the name comes from params[0] and the object from params[1].
      case 620:
        init(true, -1, -1, 1, 0, -1, -1);
        this.infectionType = INFECTION_TYPE_EMAIL;
        this.infectionAction = INFECTION_ACTION_REPORTED;
        break;

      //i.e., was able to disinfect
      case 621:
        init(true, -1, -1, 1, 0, -1, -1);
        this.infectionType = INFECTION_TYPE_EMAIL;
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        break;

      case 622:
        init(true, -1, -1, 1, 0, -1, -1);
        this.infectionType = INFECTION_TYPE_EMAIL;
        this.infectionAction = INFECTION_ACTION_DROPPED;
        break;

      case 623:
        init(true, -1, -1, 1, 0, -1, -1);
        this.infectionType = INFECTION_TYPE_EMAIL;
        this.infectionAction = INFECTION_ACTION_BLOCKED;
        break;

      case 720:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_WEB_SCANNING;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 722:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_WEB_SCANNING;
        this.infectionAction = INFECTION_ACTION_BLOCKED;
        break;

      case 723:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_WEB_SCANNING;
        this.infectionAction = INFECTION_ACTION_QUARANTINED;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * A smaller table of file alerts: every action is a resource label, and 204 and 205 share the
   * no-action label with 200.
   */
  private void init_2213_44_45()
  {
    switch((int)number)
    {
      case 200:
      case 204:
      case 205:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_NONE;
        break;

      case 201:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        break;

      case 202:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_DELETED;
        break;

      case 203:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_RENAMED;
        break;

      case 206:
        init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        this.infectionAction = INFECTION_ACTION_UNSPECIFIED;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * Every number gives the same result: no infection and all derived fields null.
   */
  private void init_2213_13_122()
  {
    init(false, null, null, null, null, null, null);
  }

  /**
   * Unlike the tables above, these cases read source and destination from params[2] and params[3];
   * 2001 also takes the action text from params[7], while 2002 and 2003 replace it with a label.
   */
  private void init_2213_18()
  {
    switch((int)number)
    {
      case 2001:
        // With eight params, 2001 yields source params[2], destination params[3], object
        // params[4], name params[6] and action params[7]; params[0], params[1] and params[5] are
        // not read.
        init(true, 2, 3, 4, 6, 7, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 2002:
        init(true, 2, 3, 4, 6, -1, -1);
        this.infectionAction = INFECTION_ACTION_DROPPED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 2003:
        init(true, 2, 3, 4, 6, -1, -1);
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * Same index layout as the 2213.18 parser, keyed by 300, 310 and 320 instead.
   */
  private void init_2213_19()
  {
    switch((int)number)
    {
      case 300:
        init(true, 2, 3, 4, 6, 7, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 310:
        init(true, 2, 3, 4, 6, -1, -1);
        this.infectionAction = INFECTION_ACTION_DROPPED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 320:
        init(true, 2, 3, 4, 6, -1, -1);
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * Source and destination come from params[0] and params[1]; case 105 instead uses object
   * params[0] and name params[2], with no source or destination.
   */
  private void init_2213_20()
  {
    switch((int)number)
    {
      case 100:
        init(true, 0, 1, 4, 6, 7, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        break;

       case 105:
        init(true, -1, -1, INFECTION_FALSE, 2, -1, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 110:
        init(true, 0, 1, 4, 6, -1, -1);
        this.infectionAction = INFECTION_ACTION_DROPPED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 120:
        init(true, 0, 1, 4, 6, -1, -1);
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * Indices shift up by one from the 2213.20 layout: object params[5], name params[7], and for 300
   * the action text params[8].
   */
  private void init_2213_21()
  {
    switch((int)number)
    {
      case 300:
        init(true, 0, 1, 5, 7, 8, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 310:
        init(true, 0, 1, 5, 7, -1, -1);
        this.infectionAction = INFECTION_ACTION_DROPPED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 320:
        init(true, 0, 1, 5, 7, -1, -1);
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 325:
        init(true, 0, 1, 5, 7, -1, -1);
        this.infectionAction =
          INFECTION_ACTION_STOPPED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * Alert names here may hold a quoted part; 310, 311 and 320 keep only the text between the first
   * and last single quote.
   */
  private void init_2213_22()
  {
    int i;
    int j;

    switch((int)number)
    {
      case 310:
        init(true, 0, 1, 4, 6, -1, -1);

        // Trace: name "Virus 'Foo.A' found" gives i=6 and j=12, so substring(7, 12) yields
        // "Foo.A". With a single quote, i equals j and the name is left as is.
        i = infectionName.indexOf('\'');
        j = infectionName.lastIndexOf('\'');
        if(-1 != i && -1 != j && i != j)
          infectionName = infectionName.substring(i + 1, j).trim();

        this.infectionAction = INFECTION_ACTION_DROPPED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 311:
        init(true, 0, 1, 4, 6, -1, -1);

        i = infectionName.indexOf('\'');
        j = infectionName.lastIndexOf('\'');
        if(-1 != i && -1 != j && i != j)
          infectionName = infectionName.substring(i + 1, j).trim();

        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 320:
        init(true, 0, 1, 5, 7, 8, -1);

        i = infectionName.indexOf('\'');
        j = infectionName.lastIndexOf('\'');
        if(-1 != i && -1 != j && i != j)
          infectionName = infectionName.substring(i + 1, j).trim();

        // The action text from params[8] is kept as given unless it starts with "dropped" in any
        // case, checked with English rules so the result does not depend on the default locale;
        // then it becomes the localized dropped label.
        if(infectionAction.toLowerCase(Locale.ENGLISH).startsWith("dropped"))
          this.infectionAction = INFECTION_ACTION_DROPPED;

        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 350:

        // Marked as no infection, yet the fields are still filled from params so the attachment
        // name and action can be shown.
        init(false, 0, 1, 5, 7, 8, -1);

        // Both markers must appear; j + 7 skips the seven letters of "Matched", so "Attachments
        // matching ... Matched *.exe" passes " *.exe" into the AttachmentStripped resource
        // pattern.
        i = infectionName.indexOf("Attachments matching");
        j = infectionName.lastIndexOf("Matched");
        if(-1 != i && -1 != j)
          infectionName = ResourceUtils.getResourceString("AttachmentStripped",
            new Object[]{infectionName.substring(j + 7)}); // Stripped (Matched blah)

        if(infectionAction.toLowerCase(Locale.ENGLISH).startsWith("dropped"))
          this.infectionAction = INFECTION_ACTION_DROPPED;

        this.infectionType = INFECTION_TYPE_FILE;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * Only number 30 is parsed; object and action are set to empty strings rather than left null,
   * and the name comes from params[2].
   */
  private void init_2213_23()
  {
    switch((int)number)
    {
      case 30:
        init(true, 0, 1, -1, 2, -1, -1);
        this.infectionObject = "";
        this.infectionAction = "";
        this.infectionType =  INFECTION_TYPE_FILE;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * This layout puts the object at params[0], source at params[1], destination at params[2] and
   * name at params[4]; 300 also takes the action text from params[5].
   */
  private void init_2213_24()
  {
    switch((int)number)
    {
      case 300:
        init(true, 1, 2, 0, 4, 5, -1);
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 301:
        init(true, 1, 2, 0, 4, -1, -1);
        this.infectionAction = INFECTION_ACTION_DROPPED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      case 302:
        init(true, 1, 2, 0, 4, -1, -1);
        this.infectionAction = INFECTION_ACTION_DISINFECTED;
        this.infectionType = INFECTION_TYPE_FILE;
        break;

      default:
        init(false, null, null, null, null, null, null);
    }
  }

  /**
   * Fills only the network fields, taken by position; the infection fields keep their defaults, so
   * getInfection() returns false for these alerts.
   */
  private void init_2213_35()
  {
    ipProtocol = params.length > 0 ? params[0] : null;
    // The ports are parsed as decimal integers, so a params entry that is not a plain number makes
    // Integer.parseInt throw NumberFormatException out of init(). A missing entry gives -1.
    localPort = params.length > 1 ? Integer.parseInt(params[1]) : -1;
    remotePort = params.length > 2 ? Integer.parseInt(params[2]) : -1;
    remoteIP = params.length > 3 ? params[3] : null;
    rule = params.length > 4 ? params[4] : null;
  }

  /**
   * Numbers 99 to 102 count as a blocked file with the object at params[0] and the name at
   * params[1]; all others clear the fields.
   */
  private void init_2213_53()
  {
      switch((int)number)
      {
        case 99:
        case 100:
        case 101:
        case 102:
          init(true, -1, -1, INFECTION_FALSE, INFECTION_TRUE, -1, -1);
          this.infectionAction = INFECTION_ACTION_BLOCKED;
          this.infectionType = INFECTION_TYPE_FILE;
          break;
        default:
          init(false, null, null, null, null, null, null); // we don't do anything with others
      }
  }

  // the int arguments are indices into params, -1 meaning "not present"
  private void init(boolean hasInfection, int sourceIndex, int destinationIndex, int infectionObjectIndex, int
    infectionNameIndex, int infectionActionIndex, int infectionTypeIndex)
  {
    // With no params, every derived field is cleared and infection is false even when hasInfection
    // is true, since no index can be resolved.
    if(null == params)
    {
      init(false, null, null, null, null, null, null);

    }
    else
    {
      init(
        hasInfection,
        getParameterIfAvailable(sourceIndex),
        getParameterIfAvailable(destinationIndex),
        getParameterIfAvailable(infectionObjectIndex),
        getParameterIfAvailable(infectionNameIndex),
        getParameterIfAvailable(infectionActionIndex),
        getParameterIfAvailable(infectionTypeIndex));
    }
  }

  /**
   * Maps one index to a value: -1, or an index at or past the array end, gives null. For example,
   * index 7 with five params yields null instead of throwing.
   */
  private String getParameterIfAvailable(int parameterIndex)
  {
    String result = null;

    if(parameterIndex != -1 && params.length > parameterIndex)
    {
      result = params[parameterIndex];
    }

    return result;
  }

  /**
   * Overwrites all seven derived fields at once. Callers that need a label in place of a params
   * value must assign it after this call, as the parsers do.
   */
  private void init(boolean infection, String source, String destination, String
    infectionObject, String infectionName, String infectionAction, String infectionType)
  {
    this.infection = infection;
    this.source = source;
    this.destination = destination;
    this.infectionObject = infectionObject;
    this.infectionName = infectionName;
    this.infectionAction = infectionAction;
    this.infectionType = infectionType;
  }
}
