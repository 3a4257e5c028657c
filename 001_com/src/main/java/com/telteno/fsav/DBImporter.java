/*
 * Adds a Tools menu action that imports an anti-virus database update from a zip archive; the
 * action is not added when the session is read-only. The action asks for a file, checks its
 * header.ini with readHeaderFile and shows AntiVirusPackageDialog. Only if the user confirms are
 * the packages replaced: old ones are deleted with retries, then the archive entries are extracted
 * with dbindex.cpt written last. A DBWatcher module, when present, is told when the update starts
 * and when it ends. The engines list and copyBuffer are used for one import only and are cleared
 * in its finally block.
 */
package com.telteno.fsav;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.extension.AbstractCustomAction;
import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fsa.ui.ActionCommands;
import com.telteno.shaded.common.awt.FFileDialog;
import com.telteno.shaded.common.awt.ProgressValues;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.Action;

/**
 *  DB importer. Adds a custom action for importing anti-virus database updates.
 */
public final class DBImporter
	extends AbstractExtension
	implements PacketHeader, ProgressValues, ActionCommands, Debug
{
	public static final ModuleID	moduleID	= new ClassNameModuleID("com.telteno.fsav.DBImporter");
	static final JTrace				T			= JTrace.CREATE_TRACE();

	/**
	 * Set as the initial file name of the open dialog.
	 */
	private static final String signatureFileMask = "*.zip";

	/**
	 * Session property that remembers the directory of the last chosen archive.
	 */
	private static final String lastSignatureDirProperty = "fsav." + "signatureDir";

    /**
     * Read by deleteOldDBFile as the number of delete attempts and the pause in milliseconds
     * between them.
     */
    private static final String RETRY_COUNT_PROP = "fsav.dbupdate.retry.count";
    private static final String RETRY_PERIOD_PROP = "fsav.dbupdate.retry.period";

	private List engines = null;

    private DBWatcher watcher;

	/**
	 * Buffer shared by every copyFile call of one import; it is allocated when extraction starts
	 * and dropped in the finally block.
	 */
	private byte[] copyBuffer;

    /**
     *  Initializes the class. Called when the module has been loaded.
     */
    public void init( final Context context)
	{
		super.init( context);

		// The watcher may be null, and every use of it checks for that.
		watcher = (DBWatcher) context.getModule(DBWatcher.moduleID);

		// Add custom action to tools menu
		if( getSessionManager().isReadOnlyMode() == false)
		{
			final CustomAction updateAvDbAction = new AbstractCustomAction(
					Resources.get( "menuItem.name"),
					Resources.createIcon( "update-av-db.gif"),
					Resources.get( "menuItem.description"),
					Resources.get( "menuItem.longDescription"),
					Resources.get( "menuItem.instViewName"),
					Resources.get( "menuItem.tooltip"),
					7,
					Resources.getMnemonic( "menuItem.mnemonic")) {

				public void actionPerformed( final ActionEvent event)
				{
					updateVirusSignatures();
				}

				public void updateState()
				{
				}

			};
			updateAvDbAction.putValue( Action.ACTION_COMMAND_KEY, "Tools.updateAVDB");

			getGUIManager().addCustomAction( updateAvDbAction);

		}
    }

	/**
	 *  Lets user to set a virus signature file and imports it to
	 *	FSAV. User can set the file, which has ".zip" extension, from the
	 *	file open dialog. After that there is opened dialog with
	 *	properties of the signatures package.
	 */
	public void updateVirusSignatures()
	{
		IgnoreCaseZipFile signatureFile = null;
		final FFileDialog fd = FFileDialog.getInstance( getGUIManager().getMainFrame(), Resources.get( "fileDialogTitle"));

		// Set default directory and filename extension
		fd.setDirectory( getSessionManager().getProperty( lastSignatureDirProperty));
		fd.setFile( signatureFileMask);
		fd.show();

		// User selected a file
		if ( fd.getFile() != null)
		{
			// Save the last dir
			getSessionManager().setProperty( lastSignatureDirProperty, fd.getDirectory());

			try {
				signatureFile = new IgnoreCaseZipFile( fd.getDirectory() + fd.getFile());
				final ZipEntry headerEntry = signatureFile.getEntry( "header.ini");
				// A header.ini that is absent, empty or of unknown size is reported as missing,
				// since ZipEntry.getSize returns -1 when the size is unknown.
				if( headerEntry != null && headerEntry.getSize() > 0) {
					// Read its properties from header.ini section
					final IniFile iniFile = new IniFile( signatureFile.getInputStream( headerEntry));

					// Validation may throw ZipVerificationException, which skips the dialog and
					// leads to the fileIsInvalid message.
					engines = readHeaderFile( iniFile);

					final AntiVirusPackageDialog avpd = new AntiVirusPackageDialog( this, iniFile, engines);
					avpd.show();
					// The import runs only when the user closed the dialog with Import.
					if ( avpd.getState()) importSignatureFromFile( signatureFile);
				}
				else {
					getGUIManager().showErrorMessage( Resources.get(
							"fileIsInvalidCannotFind", fd.getFile(), "header.ini"));
				}

				signatureFile.close();

			} catch( final ZipVerificationException ex) {
				getGUIManager().showErrorMessage( Resources.get( "fileIsInvalid", fd.getFile(), ex.getMessage()));
			} catch( final ZipException ex) {
				getGUIManager().showErrorMessage( Resources.get(
						"fileIsInvalid", fd.getFile(), Resources.get( "invalidZip", ex.getMessage())));
			} catch( final IOException ex) {
				getGUIManager().showErrorMessage( Resources.get( "cannotReadFile", fd.getFile(), ex.getMessage()));
			} finally {
				// Closes the archive on every path, including the exception paths that never reach
				// the close above.
				if ( signatureFile != null) {
					try {
						signatureFile.close();
					} catch( final IOException ex) {}
				}
			}
		}
	}// end of method updateVirusSignatures

	/**
	 *  Checks that the archive contains the dbindex.cpt file.
	 */
	private boolean checkHeaderFile( final ZipFile signatureFile)
	{
		// This method shows its own error message, so callers only need to stop when it returns
		// false.
		boolean result = true;

		// Check availability of at least one dbindex.cpt file
		if( signatureFile.getEntry( "dbindex.cpt") == null) {
			getGUIManager().showErrorMessage( Resources.get( "cannotImportVirusSignatureCPT"));
			result = false;
		}

		return result;
	}//end of method checkHeaderFile

	/**
	 *  Replaces the old database files with the files of the given archive.
	 */
	private void importSignatureFromFile( final ZipFile signatureFile)
	{
		// Nothing is deleted unless the archive contains dbindex.cpt.
		if ( !checkHeaderFile( signatureFile)) return;
		Object progressID = null;
		try{
			// Declare the updating will start
			if( watcher != null)
			{
				watcher.startUpdateDB();
			}
			// Check for the packages to delete
			progressID = getGUIManager().startProgress(
					Resources.get( "updateProgress.deleting"),
					getCommManager().getPackagesCount( 24, null /* packageHandler */),
					715827882);

			// Delete old dbindex if previous import failed
			PackageLocation deletedPL = null;
			// Each failing step below shows its own message and rethrows, and the outer catch then
			// returns without a further message.
			try{
				deletedPL = getCommManager().getPackageLocation( 25, null /*packageHandler */, null /*string name */);
				deleteOldDBFile( deletedPL);
			} catch ( final IOException ex) {
				getGUIManager().showErrorMessage( Resources.get( "cannotDeleteFile", "dbindex.cpt", ex.getMessage()));
				throw ex;
			}

			// Delete old db updates
			Enumeration dbUpdatesEnum;
			try {
				dbUpdatesEnum = getCommManager().enumeratePackages( 24, null /* packageHandler */);
			} catch ( final IOException ex) {
				getGUIManager().showErrorMessage( Resources.get( "cannotEnumeratePackages", ex.getMessage()));
				throw ex;
			}

			try{
				while( dbUpdatesEnum.hasMoreElements()) {
					deletedPL = (PackageLocation)dbUpdatesEnum.nextElement();
					deleteOldDBFile( deletedPL);
					getGUIManager().incProgress( progressID);
				}
			} catch ( final IOException ex) {
				// deletedPL names the package whose deletion failed.
				getGUIManager().showErrorMessage( Resources.get( "cannotDeleteFile", deletedPL.getName(), ex.getMessage()));
				throw ex;
			}
			getGUIManager().finishProgress( progressID);

			// Copy files from archive to their positions
			int entryCount = signatureFile.size();
			// Extraction uses the archive's entry count as the progress total. dbindex.cpt is
			// counted but never advances the bar, so finishProgress closes it.
			progressID = getGUIManager().startProgress( Resources.get( "updateProgress.extracting"), entryCount, 715827882);
			copyBuffer = new byte[2048];
			final Enumeration entries = signatureFile.entries();

			// The loop counts down entryCount instead of asking hasMoreElements, so it takes
			// exactly size() entries.
			while( --entryCount >= 0) {
				final ZipEntry entry = (ZipEntry)entries.nextElement();
				final String entryName = entry.getName();
				// Skip the index file, its copying is handled after other files copied as last action
				if ( !entryName.equalsIgnoreCase( "dbindex.cpt")) {
					copyFile( entryName, signatureFile);
					getGUIManager().incProgress( progressID);
				}
			}

			// Finally copy dbindex.cpt file
			copyFile( "dbindex.cpt", signatureFile);
			getGUIManager().finishProgress( progressID);

			getGUIManager().showMessage( Resources.get( "successfulUpdateMessage"));
		} catch ( final IOException ex) {
			// The finally block still runs on this early return.
			return; // IO error already handled
		} finally{
			// cancelProgress runs on success too, after finishProgress. progressID is still null
			// if the failure came before the first startProgress.
			getGUIManager().cancelProgress( progressID);

			// Free up resources
			engines = null;
			copyBuffer = null;

			if( watcher != null)
			{
				// endUpdateDB is called whether or not the import succeeded, pairing it with
				// startUpdateDB.
				watcher.endUpdateDB();
			}
		}
	}// end of method importSignatureFromFile

	/**
	 *  Deletes the package, trying as many times as the RETRY_COUNT_PROP property says.
	 */
	private void deleteOldDBFile( final PackageLocation pl) throws IOException
	{
		final int retryCount = getSessionManager().getIntProperty( RETRY_COUNT_PROP);
		final int retryPeriod = getSessionManager().getIntProperty( RETRY_PERIOD_PROP);

        IOException ex = null;
		// Do not catch for more than retryCount time
        for( int i = retryCount; --i >= 0;) {
			try {
                pl.delete();
				ex = null;
				break;
			} catch ( final IOException e) {
				ex = e;
				try {
					// An interrupted sleep is ignored, and the next attempt starts at once.
					Thread.sleep( retryPeriod);
				} catch ( final InterruptedException ie) {}
            }
        }

		if( ex != null) throw ex;
    }

	/**
	 *  Extracts a file from the archive into the FSAV database updates package location.
	 */
	private void copyFile( final String fileName, final ZipFile signatureFile) throws IOException
	{
		final ZipEntry ze = signatureFile.getEntry( fileName);
		// Entries that are missing or are directories are skipped without error, so a name absent
		// from the archive copies nothing.
		if ( ze != null && !ze.isDirectory()) {
			PackageLocation fsavDbUpdatesPackageLocation;
			InputStream in = null;
			OutputStream out = null;

			try {
				// Output goes to a kind 24 package location named after the entry, the same kind
				// the deletion step emptied.
				fsavDbUpdatesPackageLocation = getCommManager().getPackageLocation( 24, null /*packageHandler */, ze.getName());
				in = signatureFile.getInputStream( ze);
				out = fsavDbUpdatesPackageLocation.openOutputStream();
				IOUtils.copyStream( in, out, copyBuffer);
				// Closing here lets a close failure reach the catch and be reported; the finally
				// block closes again only as a fallback.
				in.close(); out.close();
			} catch ( final IOException ex) {
				getGUIManager().showErrorMessage( Resources.get( "cannotExtractFile", ze.getName(), ex.getMessage()));
				throw ex;
			} finally {
				if ( in != null) try { in.close(); } catch ( final IOException ex) {}
				if ( out != null) try { out.close(); } catch ( final IOException ex) {}
			}
		}
	}//end of method copyFile

	//------------------------------------------------------------------------
	/**
	 * Reads header file
	 */
	final List readHeaderFile( final IniFile iniFile) throws ZipVerificationException
	{
		// A null header returns null without any validation.
		if ( iniFile == null) return null;

		// [Header]
		for( int i=0; i < Header_Section.length; i++) {
			final String property = Header_Section[i];
			final String value = iniFile.getString( "Header", property);
			if ( value == null) {
				if ( Headert_Optional[i])
					throw new ZipVerificationException( Resources.get( "notFoundProperty", property));
			}
		}

		// Database version
		String value = iniFile.getString( "FSAV_Database_Version", "Version");
		if ( value == null) {
			throw new ZipVerificationException( Resources.get( "notFoundProperty", "Version"));
		}

		// Checks whether format of archive's is supported
		final String packetVersion = iniFile.getString( "Header", "Packetformat");

		// Packetformat must parse to 1, and any other number rejects the archive.
		if ( 1 != Integer.parseInt( packetVersion)) {
			throw new ZipVerificationException( Resources.get( "notSupportedFormat"));
		}

		final String numOfEngines = iniFile.getString( "Header", "Engines");

		// Parse the information for the engines
		return Engine.getEngines( iniFile);

	}//end of method readHeaderFile
}// end of class DBImporter
