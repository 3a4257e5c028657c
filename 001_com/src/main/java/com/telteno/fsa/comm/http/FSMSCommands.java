/*
 * Collects the string constants used to build FSMS requests over HTTP and to read their replies:
 * query parameter names, command names, separators, prefixes found in change listings, and HTTP
 * header names and values. The class has only static fields and a private constructor, so it is
 * never instantiated.
 */
package com.telteno.fsa.comm.http;

public final class FSMSCommands 
{
	private FSMSCommands() {
	}
	
	/**
	 * Opens the query string that follows the request path.
	 */
	public static final String		FSMS						= "?";
	
	public static final String		COMMAND						= "FSMSCommand";	
	public static final String		TYPE						= "Type";	
	/**
	 * Shares the value "Type" with TYPE, so both produce the same parameter name.
	 */
	public static final String		DIRECTORY_TYPE				= "Type";	
	public static final String		IDENTITY					= "Identity";	
	public static final String		SESSION						= "SessionID";	

	public static final String		FILENAME					= "FileName";	
    
	/**
	 * Parameter names for the source side of commands that take two locations, paired with the
	 * TARGET_ names below.
	 */
	public static final String		SOURCE_TYPE					= "SourceType";	
	public static final String		SOURCE_IDENTITY				= "SourceIdentity";	
	public static final String		SOURCE_FILENAME				= "SourceFileName";	

	public static final String		TARGET_TYPE					= "TargetType";	
	public static final String		TARGET_IDENTITY				= "TargetIdentity";	
	public static final String		TARGET_FILENAME				= "TargetFileName";	

	/**
	 * Further parameter names; their values are sent exactly as written, and the server matches
	 * them case by case.
	 */
	public static final String		OVERWRITE					= "Overwrite";	
	
	public static final String		ENTRYNAME					= "EntryName";	
    
	public static final String		MODE						= "Mode";
    
	public static final String		USERNAME					= "Username";
	public static final String		HOSTNAME					= "Hostname";
	
	public static final String		ALL							= "All";
	public static final String		ACK							= "Ack";
	public static final String		COUNTER						= "Counter";
	public static final String		DIFF						= "Diff";
	
	public static final String		POLLING_ID					= "PollingID";

	/**
	 * Prefixes matched as literal text, including the opening bracket and trailing comma, so only
	 * a complete prefix is recognised.
	 */
	public static final String		NEW_CHANGES					= "[1,";
	public static final String		MODIFIED_CHANGES			= "[2,";
	public static final String		DELETED_CHANGES				= "[4,";
	public static final String		SUMMARY_SEVERITIES			= "severities";
	
	/**
	 * Names of the service and message parts exchanged with the server.
	 */
	public static final String		FSMS_SERVICE				= "FSMSService";
	public static final String		FSMA_MESSAGE				= "FSMAMessage";
	
	/**
	 * Command names; each value is the literal text of one FSMS command.
	 */
	public static final String		COMMAND_GET_VERSION             = "GetVersion";
	public static final String		COMMAND_PACKAGES_COUNT			= "GetPackagesCount";
	public static final String 		COMMAND_EXISTS					= "Exists";
	public static final String 		COMMAND_LENGTH					= "Length";
	public static final String		COMMAND_READ_PACKAGE			= "ReadPackage";	
	public static final String		COMMAND_WRITE_PACKAGE			= "WritePackage";	
	public static final String		COMMAND_MODIFIED				= "LastModified";	
	public static final String		COMMAND_DELETE					= "Delete";	
	public static final String      COMMAND_DIRECTORY_DELETE		= "DeleteDir";	
	public static final String		COMMAND_DIRECTORY_RENAME		= "RenameDir";	
	public static final String		COMMAND_RENAME					= "Rename";	
	public static final String      COMMAND_COPY					= "Copy";	
	public static final String      COMMAND_EXTRACT_FILE			= "ExtractFile";	
	public static final String      COMMAND_LIST_ZIP				= "ListZip";	

	/**
	 * Commands grouped below by purpose: session lifetime, transactions, PD steps, host data and
	 * polling for changes.
	 */
	public static final String      COMMAND_ENUMERATE_PACKAGES		= "EnumeratePackages";	

	public static final String		COMMAND_OPEN_SESSION			= "OpenSession";	
	public static final String		COMMAND_CLOSE_SESSION			= "CloseSession";	
	public static final String		COMMAND_REFRESH_SESSION			= "RefreshSession";	

	public static final String      COMMAND_START_TRANSACTION		= "StartTransaction";	
	public static final String      COMMAND_COMMIT_TRANSACTION		= "CommitTransaction";	
	public static final String      COMMAND_ABORT_TRANSACTION		= "AbortTransaction";	

	public static final String      COMMAND_FINISH_PD				= "FinishPD";
	public static final String      COMMAND_CANCEL_PD				= "CancelPD";
	public static final String      COMMAND_START_PD				= "StartPD";	

	public static final String		COMMAND_HOST_DATA							= "GetHostData";
	public static final String		COMMAND_DELETE_HOST_DATA					= "DeleteHostData";
	public static final String		COMMAND_ACK_HOST_DATA						= "AckHostData";
	public static final String		COMMAND_BACKUP_STATUS_INFO					= "BackupStatusInfo";
	
	public static final String		COMMAND_START_POLLING						= "StartPolling";
	public static final String		COMMAND_FINISH_POLLING						= "FinishPolling";
	public static final String		COMMAND_GET_CHANGES_POLLING					= "GetChanges";
	
	public static final String 		SUMMARY										= "Summary";
	/**
	 * Separators for assembling requests; for example FSMS, COMMAND, EQ and COMMAND_GET_VERSION
	 * concatenated give "?FSMSCommand=GetVersion", and further parameters are joined with AND.
	 */
	public static final String 		EQ											= "=";
	public static final String 		AND											= "&";
	public static final String 		QUESTION_MARK								= "?";
	/**
	 * SLASH holds the backslash character and BACKSLASH the forward slash, the same character as
	 * STRING_BACKSLASH, so choose between them by value.
	 */
	public static final char 		SLASH										= '\\';
	public static final char 		BACKSLASH									= '/';
	public static final String 		STRING_BACKSLASH							= "/";
	public static final String 		END_LINE									= "\n";

	// header field for fsms return code
	public static final String FSMS_HEADER_FIELD = "X-fsmsa-code";
	/**
	 * Standard HTTP header names, plus the gzip and x-zip tokens that appear as Content-Encoding
	 * values.
	 */
	public static final String CONTENT_ENCODING = "Content-Encoding";
	public static final String GZIP = "gzip";
	public static final String X_ZIP = "x-zip";
	public static final String USER_AGENT = "User-Agent";
	public static final String ACCEPT = "Accept";
	public static final String ACCEPT_ENCODING = "Accept-Encoding";
    
}
