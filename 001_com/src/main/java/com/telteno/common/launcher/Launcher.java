package com.telteno.common.launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import org.apache.commons.io.IOUtils;

/**
* Launcher for application that requires new classpath (without restarting existing JVM, since it cannot be done).<P>
*
*<P>Launcher can accept extended arguments with the next syntax:</P><UL>
*<LI><CODE>firstArgument</CODE> must the string "<CODE>r</CODE>" for restarting the application or the string "<CODE>s</CODE>" for starting it</LI>
*<LI><CODE>secondArgument</CODE> must contain the full command for starting a new JVM that launch the main application; as it would be typed in a command window</LI>
*<LI><CODE>thirdArgument</CODE> must be the semicolon separated list of JAR files that application will use</LI>
*<LI><CODE>forthArgument</CODE> must be the class containing the method "<CODE>public static void main(String[], byte[])</CODE>" or "<CODE>public static void main(String[])</CODE>"</LI>
*<LI><CODE>argument #&gt;4</CODE> the arguments passed to the application</LI>
*</UL>
*<P>Any argument after the first one of the form <CODE>@path</CODE> is replaced by the arguments read from the file at <CODE>path</CODE>.</P>
*<P>If restarting, Launcher expects to receive the new environment of execution; otherwise it fails and exit.</P>
*<P>Launcher does not ensure to start the application: the last added JAR can be not found or the given class can not exist.</P>
*<P>Launcher needs to known the JVM command because it starts a new JVM using that command.</P>
*
*/
public final class Launcher {
	static public final String START_COMMAND="s"; // startup command (first argument)
	static public final String RESTART_COMMAND="r"; // restart command (first argument)
	static public final String SPACE =" "; // space character
	static public final String DOG ="@"; // dog character
	static public final String PATH_SEPARATOR =";"; // separator character
	static public final char SEPARATOR ='\\'; // separator used for writing jars filenames in arguments
	static public final int CHUNK_SIZE =64; // size of data chunks sent to the new process
	
	static public final int TIMEOUT_SLEEP = 50; // delay used after checking for data failure
	static public final int TIMES = 30; // number of retries

	static public final long CLOSE_CONNECTION_TIMEOUT=20000; // time the launcher waits for receiving data
	static public final long OPEN_CONNECTION_TIMEOUT=20000; // time the launcher waits for receiving data

	// FIELDS
	final private boolean restart; // state of this launcher instance restarting/starting
	static private LauncherClassLoader loader=null; // loader created to load additional jars
	static private String[] arguments=null;
	static private String jvmMainClass=null; // name of main class file
	static private Process proc=null; // process for new application
	static private List cmdJVM=null; // list of tokens of the JVM command
	static private List jarsName=null; // list of JAR files for running
	static private List cmdList=null;
	private byte[] bufferNewJVM = null;
	private String backupDirectory = null;
	private String temporaryNewFilesDirectory = null;
	private String[] oldFiles = null;
	private String[] newFiles = null;
	private String errorMessage = null;

	/**
	* Check command line and fill module attributes.
	* @param args command line arguments to be checked; expects to receive a list of JAR files and the main class of the application to run
	*/
	public static void main(String[] args) {
		boolean cmdRestart=false;
		try {
			cmdRestart=parseCommandLine(args);
		} catch (LauncherException ex) {
			if (cmdRestart==false) {LauncherUtil.showMessage(LauncherUtil.getResource(Launcher.class, "cannotStartApplication", ex.getLocalizedMessage()));}
			exit(LauncherExitCode.CANNOT_START_PROGRAM);
		} catch (Throwable ex) {
			ex.printStackTrace();
			if (cmdRestart==false) {LauncherUtil.showMessage(LauncherUtil.getResource(Launcher.class, "cannotStartApplication", ex.getLocalizedMessage()));}
			exit(LauncherExitCode.INTERNAL_ERROR);
		}

		final Launcher launcher=new Launcher(cmdRestart);

		try {
			launcher.newJVM_openedConnection();
		} catch (LauncherException lauEx) {
			exit(LauncherExitCode.CANNOT_START_PROGRAM);
		}

		try {
			// Files are moved before start_Application so that the class loader opens the jars
			// already in place.
			launcher.moveFiles();
		} catch (LauncherException ex) {
			LauncherUtil.showMessage(launcher.errorMessage+ex.getLocalizedMessage());
			exit(LauncherExitCode.CANNOT_START_PROGRAM);
		} catch (Throwable ex) {
			LauncherUtil.showMessage(launcher.errorMessage+ex.getLocalizedMessage());
			exit(LauncherExitCode.INTERNAL_ERROR);
		}

		// In restart mode the command line is parsed again after the files were moved, so @file
		// contents are read afresh.
		if (cmdRestart) {
			try {
				parseCommandLine(args);
			} catch (LauncherException ex) {
				if (cmdRestart==false) {LauncherUtil.showMessage(LauncherUtil.getResource(Launcher.class, "cannotStartApplication", ex.getLocalizedMessage()));}
				exit(LauncherExitCode.CANNOT_START_PROGRAM);
			} catch (Throwable ex) {
				ex.printStackTrace();
				if (cmdRestart==false) {LauncherUtil.showMessage(LauncherUtil.getResource(Launcher.class, "cannotStartApplication", ex.getLocalizedMessage()));}
				exit(LauncherExitCode.INTERNAL_ERROR);
			}
		}

		try {
			launcher.start_Application();
		} catch (LauncherException ex) {
			ex.printStackTrace();
			LauncherUtil.showMessage(LauncherUtil.getResource(Launcher.class, "cannotLoadMainApplicationClass", jvmMainClass));
			exit(LauncherExitCode.CANNOT_START_PROGRAM);
		} catch (Throwable ex) {
			ex.printStackTrace();
			LauncherUtil.showMessage(LauncherUtil.getResource(Launcher.class, "cannotLoadMainApplicationClass", jvmMainClass));
			exit(LauncherExitCode.INTERNAL_ERROR);
		}
	}

	private static void exit(LauncherExitCode exitCode) {
		System.exit(exitCode.getCodeValue());
	}

	/**
	 * Check arguments passed in the command line and puts them in the corresponding Launcher fields.
	 * @param args the command line arguments passed to this jar file
	 * @return true if the launcher is restarting, false if it is starting the application
	 * @throws LauncherException if command line arguments are wrongly typed
	 */
	private static boolean parseCommandLine(String[] args) throws LauncherException {
		if (args==null || args.length==0 || args[0]==null) {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongCmdLineArg", LauncherUtil.getResource(Launcher.class, "cmdAbsent")));}
		boolean ret;
		if (args[0].equals(START_COMMAND)==true) {ret=false;}
		else if (args[0].equals(RESTART_COMMAND)==true) {ret=true;}
		else {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongCmdLineArg", LauncherUtil.getResource(Launcher.class, "firstArg")));}

		arguments=args;

		// check JVM arguments
		cmdList=new ArrayList();
		String str=null;
		List fileCommands=null;
		// Only arguments after the first are expanded. An argument starting with "@" and longer
		// than one character is replaced by the entries loaded from that file, while a lone "@"
		// stays literal.
		for (int i=1; i<args.length; i++) {
			if (args[i]!=null && args[i].startsWith(DOG)==true && args[i].length()>1) {
				try {
					fileCommands=LauncherUtil.loadFileProperty(args[i].substring(1));
				} catch (IOException ioEx) {
					throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongCmdLineArg", LauncherUtil.getResource(Launcher.class, "cannotReadFile", args[i].substring(1), ioEx.getLocalizedMessage())));
				}
				if (fileCommands!=null) {
					for (int k=0; k<fileCommands.size(); k++) {cmdList.add(fileCommands.get(k));}
				}
			} else {cmdList.add(args[i]);}
		}

		// cmdJVM is filled only in restart mode. The command is split on single spaces, so a path
		// containing spaces becomes several tokens.
		cmdJVM=new ArrayList();
		if (ret==true) {
			if (cmdList.size()<1 || cmdList.get(0)==null) {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongCmdLineArg", LauncherUtil.getResource(Launcher.class, "missingFSAcmd")));}
			StringTokenizer tok=new StringTokenizer((String)cmdList.get(0), SPACE);
			while (tok.hasMoreTokens()==true) {
				try {str=tok.nextToken();
				} catch (NoSuchElementException ioEx) {
					throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongJVMCmdLine", (String)cmdList.get(0)));
				}
				cmdJVM.add(str);
			}
		}
		// Backslashes become the platform separator, blank entries are skipped, and names are made
		// absolute against the working directory. For example, "lib\a.jar;;b.jar" gives
		// cwd/lib/a.jar and cwd/b.jar.
		if (cmdList.size()>=2 && cmdList.get(1)!=null) {
			jarsName=new ArrayList();
			// parse jar file names
			StringTokenizer tok=new StringTokenizer((String)cmdList.get(1), PATH_SEPARATOR);
			while (tok.hasMoreTokens()) {
				try {
					str=tok.nextToken();
				} catch (NoSuchElementException ioEx) {
					throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongJVMCmdLine", (String)cmdList.get(1)));
				}
				str=str.replace(SEPARATOR, File.separatorChar);
				if (str.trim().length()==0) {continue;}
				str=new File(str).getAbsolutePath();
				jarsName.add(str);
			}
		} else {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongCmdLineArg", LauncherUtil.getResource(Launcher.class, "missingJARnames")));}

		if (cmdList.size()>=3 && cmdList.get(2)!=null) {
			jvmMainClass=(String)cmdList.get(2);
		} else {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "wrongCmdLineArg", LauncherUtil.getResource(Launcher.class, "missingMainClass")));}

		return ret;
	}

	/**
	 * Parse command line and create new process that will replace the application in execution.
	 * @throws LauncherException if creating runtime process fails
	 */
	private static void createProcess() throws LauncherException {
		// The first parse fills arguments from the current state. The first argument is then
		// forced to "r" in place and parsed again, because cmdJVM is only filled in restart mode.
		parseCommandLine(arguments);
		arguments[0]=RESTART_COMMAND;
		parseCommandLine(arguments);

		String[] cmd=new String[cmdJVM.size()];
		for (int i=0; i<cmdJVM.size(); i++) {cmd[i]=(String)cmdJVM.get(i);}
		// The token that follows the Launcher class name in the JVM command is rewritten to "r",
		// so the child runs newJVM_openedConnection. If the class name is absent or is the last
		// token, the command is left as given.
		changeLauncherCommand(cmd, RESTART_COMMAND);
		// Only an executable given as a path is made absolute, resolved against the current working
		// directory. A plain name is left to be found through the search path.
		if (cmd[0].indexOf('/')>=0 || cmd[0].indexOf(File.separatorChar)>=0) {cmd[0]=new File(cmd[0]).getAbsolutePath();}

		try {
			proc=Runtime.getRuntime().exec(cmd);
		} catch (Throwable ex) {
			proc=null;
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "cannotStartNewJVM", ex.getLocalizedMessage()));
		}
	}

	/**
	 * Modifies a command line, changing the command argument to the launcher jar.
	 * @param commandLine the command used to spawn the launcher that will be modified
	 * @param newCommand the new command argument passed to the launcher
	 * @throws NullPointerException if <code>commandLine</code> is null
	 * 
	 */
	private static void changeLauncherCommand(String[] commandLine, String newCommand) {
		for (int i=0; i<commandLine.length; i++) {
			final String arg = commandLine[i];
			// The match is on the fully qualified class name as a whole token.
			if ( Launcher.class.getName().equals(arg) ) {
				if (i+1 < commandLine.length) {
					commandLine[i+1]=newCommand;
				}
				break;
			}
		}
	}

	/**
	 * Old JVM<->Launcher.
	 * Launcher is used as intermediary between old and new JVM. Sends the environment data through the process streams, together with the old jars, the backup directory, the temporary directory of the new jars, the new jars and the error message.
	 * Sends properties structures: <BR>(1) <CODE>environment</CODE>,
	 * (2) <CODE>oldFiles</CODE>,
	 * (3) <CODE>backupDirectory</CODE>,
	 * (4) <CODE>temporaryNewFilesDirectory</CODE>,
	 * (5) <CODE>newFiles</CODE>,
	 * (6) <CODE>errorMessage</CODE>
	 * @param backup is the directory where old jars are moved
	 * @param oldFiles is the list of the current jars that have to be backed up
	 * @param newFiles is the list of the new jars to install
	 * @param errorCode is the error message to show in case of copy failure
	 */
	private static void oldJVM_openedConnection(final byte[] environment, final String[] oldFiles, final String backup, final String temporary, final String[] newFiles, final String errorCode) throws LauncherException {
		byte[] transportLevel = null;
		int lenTransportLevel;

		try {
			// This is only the initial buffer capacity. It counts three ints plus the environment
			// bytes plus each string's UTF length. For example, 10 environment bytes give 4+10+4+4
			// = 22 before the strings.
			lenTransportLevel = 4 + environment.length + 4 + 4;
			for ( int i = 0; i < oldFiles.length; i++ ) {
				lenTransportLevel += LauncherUtil.getLengthUTF8String( oldFiles[i] );
			}
			lenTransportLevel += LauncherUtil.getLengthUTF8String( backup );
			lenTransportLevel += LauncherUtil.getLengthUTF8String( temporary );
			for ( int i = 0; i < newFiles.length; i++ ) {
				lenTransportLevel += LauncherUtil.getLengthUTF8String( newFiles[i] );
			}
			lenTransportLevel += LauncherUtil.getLengthUTF8String( errorCode );
		} catch (IOException ioEx) {
			// should never happen
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError", ioEx));
			}

		final ByteArrayOutputStream outArray = new ByteArrayOutputStream(lenTransportLevel);
		final DataOutputStream byteArray = new DataOutputStream(outArray);
		try {
			// The wire layout must match parseLauncherToLauncherData exactly: int length and
			// environment bytes, int count and UTF old names, UTF backup, UTF temporary, int count
			// and UTF new names, UTF error message. Any reordering here breaks the reader.
			byteArray.writeInt(environment.length);
			byteArray.write(environment, 0, environment.length);

			byteArray.writeInt(oldFiles.length);
			if (oldFiles != null) {
				for (String oldFileName: oldFiles) {
					byteArray.writeUTF(oldFileName);
				}
				byteArray.writeUTF(backup);
				byteArray.writeUTF(temporary);
				byteArray.writeInt(newFiles.length);
				for (String newFileName: newFiles) {
					byteArray.writeUTF(newFileName);
				}
				byteArray.writeUTF(errorCode);
			} else byteArray.write(0);

			transportLevel = outArray.toByteArray();
		} catch (IOException ioEx) {
			// should never happen
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError", ioEx));
			} finally {
			IOUtils.closeQuietly(outArray);
		}
		try {
			// The process streams are the child's System.in and System.out.
			final DataOutputStream out=new DataOutputStream(proc.getOutputStream());
			final DataInputStream in=new DataInputStream(proc.getInputStream());

			int len;

			// write length
			out.writeInt(transportLevel.length);
			out.flush();

			// wait for response
			LauncherUtil.waitTimeout(in, OPEN_CONNECTION_TIMEOUT, TIMEOUT_SLEEP);

			len=in.readInt();
			if (len==-1 || len!=transportLevel.length) {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError", LauncherUtil.getResource(Launcher.class, "truncatedData")));}

			CRC32 crc32;
			long crc, crcFrom;

			// write data
			int chunk=CHUNK_SIZE;
			len=transportLevel.length;
			// A payload shorter than one chunk is written at once. The child still answers with
			// one long, which is read here to keep the stream in step.
			if (len<chunk) {
				out.write(transportLevel,0, len);
				out.flush();

				crc32=new CRC32();
				crc32.update(transportLevel,0, len);
				crcFrom=in.readLong();
			} else {
				int off=0;
				while (len>0) {
					out.write(transportLevel,off,chunk);
					out.flush();
					crc32=new CRC32();
					crc32.update(transportLevel,off, chunk);
					crc=crc32.getValue();
					crcFrom=in.readLong();
					if (crc!=crcFrom) {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError", LauncherUtil.getResource(Launcher.class, "corruptedData")));}
					off+=chunk;
					len-=chunk;
					if (len<chunk) {chunk=len;}
				}
			}
		} catch (IOException ioEx) {
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError", ioEx));
		}

	}

	/**
	 * Restart: starts a new JVM process running the launcher in restart mode.
	 * @throws LauncherException if an error occurs during the restart
	 */
	public static void restart() throws LauncherException {createProcess();}

	/**
	 * Transfers the given environment and file lists from the existing JVM to the launcher, and thus to the new JVM.
	 * @throws LauncherException if an error occurred during the transfer
	 */
	public static void transferEnvironment(final byte[] environment, String[] oldFiles, String backupDirectory, String temporaryNewFilesDirectory, String[] newFiles, String errorMessage) throws LauncherException {
		try {
			// Nulls are replaced by empty arrays and strings, so the length arithmetic and
			// writeUTF never receive null.
			oldJVM_openedConnection( environment != null ? environment : new byte[0], oldFiles !=null ? oldFiles : new String[0], backupDirectory != null ? backupDirectory : "", temporaryNewFilesDirectory != null ? temporaryNewFilesDirectory : "", newFiles !=null ? newFiles : new String[0], errorMessage != null ? errorMessage : "");
		} catch (LauncherException lau) { 
			// The child is destroyed on failure so it does not keep waiting for data.
			proc.destroy(); 
			throw lau;
		} catch (Throwable th) { 
			th.printStackTrace();
			proc.destroy(); 
			throw new LauncherException("Internal error");
		}
	}
	
	/**
	 * Replace: closes the class loader, sends the end code to the new JVM and exits.
	 */
	public static void replaceAndExit() {
		try {
			// The loader is closed before the end code is sent because the new launcher starts
			// moving the jars only after it reads that code. Jar handles still held by this JVM
			// could make those renames fail. The JVM exits right after, so the new process takes
			// over.
			loader.close();
		} catch (IOException ioEx) {
			proc.destroy();
			exit(LauncherExitCode.CANNOT_START_PROGRAM);
		}
		closeConnection();
		exit(LauncherExitCode.OK);
	}

	/**
	 * Sends the end-of-communication code to the new JVM.
	 */
	private static void closeConnection() {
		try {
			final DataOutputStream out=new DataOutputStream(proc.getOutputStream());
			// 22 is the end-of-communication value the new JVM waits for after the payload. Write
			// errors are ignored because the caller exits right afterwards.
			out.writeInt(22);
			out.flush();
		} catch (IOException io) {}
	}

	/**
	 * Returns null until start_Application has created the loader.
	 */
	static public String[] getClassPath() {
		if (loader!=null) {return loader.getJarNames();}
		return null;
	}

	/**
	 * Creates an instance of Launcher.
	 * @param restart the behaviour of the newly created object: with <code>true</code> creates an instance of a launcher for restarting
	 */
	private Launcher(boolean restart) {
		this.restart=restart;
	}

	/**
	 * New JVM<->Launcher.
	 * Restart method. Receives the data sent by the old JVM; the received environment is later passed to the application.
	 * Receive properties, put them in the corresponding Launcher variables:
	 * (1) <CODE>environment</CODE>,
	 * (2) <CODE>oldFiles</CODE>,
	 * (3) <CODE>backupDirectory</CODE>,
	 * (4) <CODE>temporaryNewFilesDirectory</CODE>,
	 * (5) <CODE>newFiles</CODE>,
	 * (6) <CODE>errorMessage</CODE>,
	 @throws LauncherException if an error occurs during the reading process
	 */
	private void newJVM_openedConnection() throws LauncherException {
                
		if (restart==false) {return;}

		// System.in and System.out are the pipes from the parent JVM. Anything else printed to
		// System.out before the transfer ends would be read by the parent as protocol data.
		final DataInputStream in = new DataInputStream(System.in); // child input stream
		final DataOutputStream out = new DataOutputStream(System.out); // child output stream

		byte[] buffer;

		try {
			int len;
					
			// read length
			LauncherUtil.waitTimeout(in, OPEN_CONNECTION_TIMEOUT, TIMEOUT_SLEEP);
			len=in.readInt();
			out.writeInt(len);
			out.flush();

			// read data
			buffer=new byte[len];
			int chunk=CHUNK_SIZE;
			CRC32 crc32;
			long crc;
			if (len<chunk) {
				in.read(buffer,0, len);
				crc32=new CRC32();
				crc32.update(buffer,0, len);
				crc=crc32.getValue();
				out.writeLong(crc);
				out.flush();
			} else {
				int off=0;
				while (len>0) {
					in.read(buffer, off, chunk);
					crc32=new CRC32();
					crc32.update(buffer,off, chunk);
					crc=crc32.getValue();
					out.writeLong(crc);
					out.flush();
					off+=chunk;
					len-=chunk;
					if (len<chunk) {chunk=len;}
				}  
			}
		} catch (Throwable ioEx) {throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError")); }

		try {
			parseLauncherToLauncherData(buffer);
		} catch (Throwable ioEx) {
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError"));
		}

		// check for end comunication
		try {
			LauncherUtil.waitTimeout(in, OPEN_CONNECTION_TIMEOUT, TIMEOUT_SLEEP);
			in.read();
		} catch (IOException ioEx) {
		} catch (Throwable th) {
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "transportError"));
		}

	}

	/**
	 * Start/Restart: loads main application class and invokes its <CODE>main</CODE> method with the supplied arguments.
	 */
	private void start_Application() throws LauncherException {
		proc=null;
		loader=new LauncherClassLoader(jarsName);
		String[] jarNames=loader.getJarNames();
		// The context class loader is replaced only when the loader reports at least one jar.
		if (jarNames!=null && jarNames.length>0) {Thread.currentThread().setContextClassLoader(loader);}

		final Class cls;
		try {
			cls=Class.forName(jvmMainClass, true, loader);
		} catch (ClassNotFoundException ex) {
			throw new LauncherException(ex);
		}

		// parseCommandLine guarantees at least three entries, so the size is never negative.
		// Entries after the main class are the application arguments.
		String[] applicationArgs=new String[cmdList.size()-3];
		for (int i=0; i<applicationArgs.length; i++) {applicationArgs[i]=(String)cmdList.get(i+3);}

		// The two-argument main is looked up only when restarting with received data. bufferNewJVM
		// is set only by parseLauncherToLauncherData.
		if (restart==true && bufferNewJVM!=null) {
			Class[] paramTypes=new Class[2];
			paramTypes[0]=String[].class;
			paramTypes[1]=byte[].class;

			Method method;
			try {
				method=cls.getMethod("main", paramTypes);
			} catch (NoSuchMethodException ex) {
				method=null;
			}

			if (method!=null) {
				Object[] invokeArgs=new Object[2];
				invokeArgs[0]=applicationArgs;
				invokeArgs[1]=bufferNewJVM;
				try {
					method.invoke(null, invokeArgs);
				} catch (IllegalAccessException ex) {
					throw new LauncherException(ex);
				} catch (IllegalArgumentException ex) {
					throw new LauncherException(ex);
				} catch (InvocationTargetException ex) {
					throw new LauncherException(ex);
				}
			} else {
				paramTypes=new Class[1];
				paramTypes[0]=String[].class;
				try {
					method=cls.getMethod("main", paramTypes);
				} catch (NoSuchMethodException ex) {
					throw new LauncherException(ex);
				}
				Object[] invokeArgs=new Object[1];
				invokeArgs[0]=applicationArgs;
				try {
					method.invoke(null, invokeArgs);
				} catch (IllegalAccessException ex) {
					throw new LauncherException(ex);
				} catch (IllegalArgumentException ex) {
					throw new LauncherException(ex);
				} catch (InvocationTargetException ex) {
					throw new LauncherException(ex);
				}
			}
		} else {
			Class[] paramTypes=new Class[1];
			paramTypes[0]=String[].class;

			final Method method;
			try {
				method=cls.getMethod("main", paramTypes);
			} catch (NoSuchMethodException ex) {
				throw new LauncherException(ex);
			}

			Object[] invokeArgs=new Object[1];
			invokeArgs[0]=applicationArgs;
			try {
				method.invoke(null, invokeArgs);
			} catch (IllegalAccessException ex) {
				throw new LauncherException(ex);
			} catch (IllegalArgumentException ex) {
				throw new LauncherException(ex);
			} catch (InvocationTargetException ex) {
				throw new LauncherException(ex);
			}
		}
	}

	private void parseLauncherToLauncherData(byte[] buffer) throws IOException {
		DataInputStream in = null;
		try {
			in = new DataInputStream( new ByteArrayInputStream(buffer) );

			int len;
			// The reads follow the order written by oldJVM_openedConnection.
			len = in.readInt();
			bufferNewJVM = new byte[len];
			in.read(bufferNewJVM,0,len);

			len = in.readInt();
			oldFiles = new String[len];
			for ( int i = 0; i < oldFiles.length; i++ ) {
				oldFiles[i] = in.readUTF();
			}

			backupDirectory = in.readUTF();
			temporaryNewFilesDirectory = in.readUTF();

			len = in.readInt();
			newFiles = new String[len];
			for ( int i = 0; i < newFiles.length; i++ ) {
				newFiles[i] = in.readUTF();
			}
			errorMessage = in.readUTF();
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Start move Jars process.
	 * Backup old jars used by the current application, and overrides them with the new jars.
	 */
	private void moveFiles() throws LauncherException {
		// Nothing is moved unless both file lists are non-empty.
		if (oldFiles==null || oldFiles.length==0 || newFiles==null || newFiles.length==0) {return;} // nothing to do

		final File backDir=new File(backupDirectory); // backup directory for the old jar files
		final File tempDir=new File(temporaryNewFilesDirectory); // directory containing new jar files

		// check temporary directory existence
		if ((tempDir.exists()==false) || (tempDir.isDirectory()==false)) {
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "cannotStartJVMcannotCreateDir", temporaryNewFilesDirectory));
		}

		// check backup directory existence, and create it if it does not exist
		if (backDir.exists()==false) {
			if (backDir.mkdirs()==false) {
				throw new LauncherException(LauncherUtil.getResource(Launcher.class, "cannotStartJVMcannotCreateDir", backupDirectory));
			}
		} else if (backDir.isDirectory()==false) {
			throw new LauncherException(LauncherUtil.getResource(Launcher.class, "cannotStartJVMcannotCreateDir", backupDirectory));
		}

		// old <==> backup
		boolean[] movedOld=new boolean[oldFiles.length];
		// new <==> temp
		boolean[] movedNew=new boolean[newFiles.length];

		final File[] oldFile=new File[oldFiles.length];
		final File[] oldFileBackup=new File[oldFiles.length];
		final File[] newFileTemp=new File[newFiles.length];
		final File[] newFile=new File[newFiles.length];
		{
			for (int i=0; i<oldFiles.length; i++) {
				oldFile[i]=new File(oldFiles[i]);
				// The backup path is the backup directory joined with the old name as given. For
				// example, "bk" and "lib/a.jar" give "bk/lib/a.jar".
				oldFileBackup[i]=new File(backupDirectory+File.separator+oldFiles[i]);
			}
			for (int i=0; i<newFiles.length; i++) {
				newFile[i]=new File(newFiles[i]);
				newFileTemp[i]=new File(temporaryNewFilesDirectory+File.separator+newFiles[i]);
			}
		}
		// backup <== src (backup old files)
		for (int k=0; k<oldFiles.length; k++) {
			if (movedOld[k]==true) {continue;} // this file was already moved
			oldFileBackup[k].delete();// in any case file with the same name in backup directory is deleted and move
			movedOld[k]=LauncherUtil.renameTo(oldFile[k], oldFileBackup[k], 90, 100);
		}

		StringBuilder fileFromSrc=new StringBuilder();
		StringBuilder fileToBack=new StringBuilder();
		boolean removeInBackup=true;
		for (int k=0; k<movedOld.length; k++) {
			if (movedOld[k]==true) {continue;}
			removeInBackup=false;
			fileFromSrc.append(oldFiles[k]).append(", ");
			fileToBack.append(backupDirectory).append(File.separator).append(oldFiles[k]).append(", ");
		}
		// New files are installed only if every old file was backed up. Otherwise the code jumps
		// to the restore at the end, which puts back only the files that were moved.
		if (removeInBackup==true) {
			// src <== temp (install new file)
			for (int k=0; k<movedNew.length; k++) {movedNew[k]=false;}
			for (int k=0; k<newFileTemp.length; k++) {
				if (movedNew[k]==true) {continue;} // this file was already moved
				newFile[k].delete();// in any case file with the same name in destination is deleted and move
				movedNew[k]=LauncherUtil.renameTo(newFileTemp[k], newFile[k], TIMES, TIMEOUT_SLEEP);
			}

			// error in install new file
			boolean removeInNew=true;
			StringBuilder fileFromTemp=new StringBuilder();
			StringBuilder fileToSrc=new StringBuilder();
			for (int k=0; k<movedNew.length; k++) {
				if (movedNew[k]==true) {continue;}
				removeInNew=false;
				fileFromTemp.append(temporaryNewFilesDirectory).append(File.separator).append(newFiles[k]).append(", ");
				fileToSrc.append(newFiles[k]).append(", ");
			}
			// Every new file is in place, so the backups and the backup directory are discarded.
			if (removeInNew==true) {
				// remove backup files
				for (int k=0; k<movedOld.length; k++) {movedOld[k]=false;}
				for (int k=0; k<oldFileBackup.length; k++) {
					if (movedOld[k]==true) {continue;} // this file was already deleted
					movedOld[k]=oldFileBackup[k].delete();// delete the backup copy
				}
				LauncherUtil.deleteDir(backDir, TIMES, TIMEOUT_SLEEP);
				return;
			}

			// rollback old install
			LauncherException lauEx=new LauncherException(LauncherUtil.getResource(Launcher.class, "cannotStartJVMcannotMovejars", fileFromTemp.toString(), fileToSrc.toString()));

			// move installed new files back to temp
			// 	temp <== src
			for (int k=0; k<newFile.length; k++) {
				if (movedNew[k]==false) {continue;} // this file was not moved
				newFileTemp[k].delete();// in any case file with the same name in temporary directory is deleted and move
				// After the negation, movedNew[k] is true only for a file that could not be moved
				// back.
				movedNew[k]=! LauncherUtil.renameTo(newFile[k], newFileTemp[k], TIMES, TIMEOUT_SLEEP);
			}

			// src <== backup (restore old file)
			for (int k=0; k<movedOld.length; k++) {movedOld[k]=false;}
			for (int k=0; k<oldFileBackup.length; k++) {
				if (movedOld[k]==true) {continue;} // this file was already moved

				movedOld[k]=LauncherUtil.renameTo(oldFileBackup[k], oldFile[k], TIMES, TIMEOUT_SLEEP);
			}
			LauncherUtil.deleteDir(backDir, TIMES, TIMEOUT_SLEEP);

			throw lauEx;
		}

		// src <== backup (restore old file)
		for (int k=0; k<oldFiles.length; k++) {
			if (movedOld[k]==false) {continue;} // this file was not moved
			oldFile[k].delete();// in any case file with the same name in source location is deleted and move
			// After the negation, movedOld[k] is true only for a file still stuck in the backup
			// directory.
			movedOld[k]=! LauncherUtil.renameTo(oldFileBackup[k], oldFile[k], TIMES, TIMEOUT_SLEEP);
		}
		LauncherUtil.deleteDir(backDir, TIMES, TIMEOUT_SLEEP);
		// throw error
		throw new LauncherException(LauncherUtil.getResource(Launcher.class, "cannotStartJVMcannotMovejars", fileFromSrc.toString(), fileToBack.toString()));
	}
}
