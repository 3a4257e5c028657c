/*
 * Shows a resizable dialog that describes an anti-virus package before it is imported. The top
 * part holds header fields read from the package's header.ini, and below them a scrollable text
 * list gives each engine's files and dates. The constructor fills the labels and builds the list
 * through initialization(), then lays out the header group, the list pane and the Import and
 * Cancel buttons. show() restores the last saved size from session properties and dispose() stores
 * it again. The caller reads getState() after show() returns to learn whether Import was pressed.
 */
package com.telteno.fsav;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTextPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

//------------------------------------------------------------------------
// AntiVirusPackageDialog
//------------------------------------------------------------------------
/**
 *  View and list of properties about the anti-virus package
 */
final class AntiVirusPackageDialog
	extends FDialog
	implements Debug, PacketHeader
{
	private static JTrace T = null;

	static
	{
		T = JTrace.CREATE_TRACE();
	}

	/**
	 * Lower bounds that show() applies to the stored size; the defaults are used when no size has
	 * been saved yet.
	 */
	static final int minDialogWidth = 250; // minimum acceptrable size of dialog
	static final int minDialogHeight = 250;
	static final int defDialogWidth = 490; // default size
	static final int defDialogHeight = 390;

	/**
	 * Engine code name that initialization() leaves out of the file list; the comparison ignores
	 * case.
	 */
	static final String generalSectionName = "general";


	//------------------------------------------------------------------------
	// instance
	//------------------------------------------------------------------------
	private AbstractExtension owner = null;

	/**
	 * Non-editable text pane holding the engine file list; it is laid out through scrollPane,
	 * which wraps it.
	 */
	final FTextPane headerLabel = new FTextPane();

	final FScrollPane scrollPane = new FScrollPane(headerLabel);

	// Header info
	final FLabel titleLabel = new FLabel();

	final FLabel product_versionLabel = new FLabel();

	final FLabel packetFormatLabel = new FLabel();

	final FLabel messageLabel = new FLabel();

	final FLabel timeLabel = new FLabel();

	final FLabel dbVersionLabel = new FLabel();

	/**
	 * Font of the look and feel's text panes; its family, size and style are copied into attrset.
	 */
	private Font headerLabelFont = UIManager.getFont("TextPane.font");

	/**
	 * Attributes applied by setHeader() when it inserts the list text.
	 */
	private MutableAttributeSet attrset = new SimpleAttributeSet();

	private final FButton cancelButton = new FButton(Resources.get("cancel"));

	private final FButton importButton;

	/**
	 * Parsed header.ini of the package; it must be assigned before initialization() reads from it.
	 */
	IniFile iniFile = null;

	List engines = null;

	/**
	 * Engine list text built by initialization() and shown by setHeader(); it is null until
	 * initialization() runs.
	 */
	String list = null;

	/**
	 * True only when Import was pressed after the last show(), because show() resets it.
	 */
	boolean stateOk = false;

	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
	AntiVirusPackageDialog(AbstractExtension owner,
						   IniFile iniFile,
						   List engines)
	{
		// The owner's main frame is the parent window.
		super(owner.getGUIManager().getMainFrame(),  Resources.get("importVirusDB"), true);

		cancelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
				{
					// Cancel closes the dialog without touching stateOk, so getState() stays
					// false.
					dispose();
				}
		});

		importButton = new FButton( Resources.get("updateButton.text"),
									Resources.getMnemonic("updateButton.mnemonic"));
		importButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				// stateOk is set before dispose(), so it is already true when the caller checks
				// getState() after show() returns.
				stateOk = true;
				dispose();
			}
		});


		this.owner = owner;

		this.engines = engines;
		this.iniFile = iniFile;

		// Copying the text pane font into the attribute set makes the inserted list use that font
		// rather than the document defaults.
		StyleConstants.setFontFamily(attrset, headerLabelFont.getFamily());
		StyleConstants.setFontSize(attrset, headerLabelFont.getSize());
		StyleConstants.setBold(attrset,     headerLabelFont.isBold());
		StyleConstants.setItalic(attrset,   headerLabelFont.isItalic());

		// This call must come after iniFile and engines are assigned and before setHeader(list),
		// because it fills the labels and builds list.
		initialization();
		this.setResizable(true);

		// main pane, content panes
		Container pane = this.getContentPane();
		pane.setLayout( new FGridBagLayout());

		//
		// Header's info
		//
		FPanel groupBox1 = new FPanel();
		groupBox1.setLayout( new FGridBagLayout());

		// In the header group, column 0 holds the captions with no weight and column 1 holds the
		// values and takes all extra width; only the first row gets a top inset of 5.
		groupBox1.add( new FLabel(Resources.get("title")),
					   FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 0, 5, 0, 0));
		groupBox1.add( titleLabel,
					   FGridBagLayout.getSharedConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 5, 0, 5, 0, 0));

		groupBox1.add( new FLabel(Resources.get("fsavVersion")),
					   FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 0, 5, 0, 0));
		groupBox1.add( product_versionLabel,
					   FGridBagLayout.getSharedConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));

		groupBox1.add( new FLabel(Resources.get("time")),
					   FGridBagLayout.getSharedConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 0, 5, 0, 0));
		groupBox1.add( timeLabel,
					   FGridBagLayout.getSharedConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));

		groupBox1.add( new FLabel(Resources.get("dbVersion")),
					   FGridBagLayout.getSharedConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 0, 5, 0, 0));
		groupBox1.add( dbVersionLabel,
					   FGridBagLayout.getSharedConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));

		// The message row is added only when the header has a Message entry, matching the check in
		// initialization() that fills messageLabel.
		if ( iniFile.getString( "Header", "Message") != null)
		{
			groupBox1.add( new FLabel(Resources.get("msg")),
						   FGridBagLayout.getSharedConstraints( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 0, 5, 0, 0));
			groupBox1.add( messageLabel,
						   FGridBagLayout.getSharedConstraints( 1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));
		}

		// Matching the pane background and turning off editing makes the text pane read like a
		// label.
		headerLabel.setBackground(pane.getBackground());
		headerLabel.setEditable( false);

		setHeader( list);

		// The content pane has three rows: the header group in row 1, the list in row 2 with the
		// only vertical weight so it absorbs resizing, and in row 3 an empty filler panel that
		// pushes the two buttons to the right.
		pane.add( groupBox1,
				  FGridBagLayout.getSharedConstraints( 0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, 0, 5, 0, 5, 0, 0));

		scrollPane.setBorder( new CompoundBorder
							  ( new FTitledBorder( Resources.get("contents"), "Stylish"),
								scrollPane.getBorder()));
		pane.add( scrollPane,
				  FGridBagLayout.getSharedConstraints( 0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 5, 5, 0, 5, 0, 0));
		pane.add( new FPanel(),
				  FGridBagLayout.getSharedConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));

		pane.add( importButton,
				  FGridBagLayout.getSharedConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 7, 5, 5, 5, 0, 0));
		pane.add( cancelButton,
				  FGridBagLayout.getSharedConstraints( 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 7, 5, 5, 5, 0, 0));

		this.setDefaultButton(importButton);
		this.setInitiallyFocusedComponent(importButton);
	}


	//------------------------------------------------------------------------
	// show (override)
	//------------------------------------------------------------------------
	public final void show()
	{
		int w, h;
		// Reads back the size saved by dispose(), falling back to 490 by 390. Any axis below 250
		// is raised to 250, so a stored width of 120 shows as 250.
		w = owner.getSessionManager()
                .getIntProperty("fsav.ImportVirusDBDialog.width", this.defDialogWidth);
		h = owner.getSessionManager()
                 .getIntProperty("fsav.ImportVirusDBDialog.height", this.defDialogHeight);

		if (w < this.minDialogWidth ) w = this.minDialogWidth;
		if (h < this.minDialogHeight) h = this.minDialogHeight;

		setSize(w, h);

		validate();

		// Resetting here keeps a dialog that is shown again from reporting an earlier Import.
		stateOk = false;

		super.show();
	}//end of method show

	//------------------------------------------------------------------------
	// dispose (override)
	//------------------------------------------------------------------------
	public final void dispose()
	{
		// The size is saved on every close, whichever button or path caused it, so the next show()
		// reopens at that size.
		owner.getSessionManager().setIntProperty("fsav.ImportVirusDBDialog.width", getWidth());
		owner.getSessionManager().setIntProperty("fsav.ImportVirusDBDialog.height", getHeight());

		super.dispose();
	}//end of method dispose

	//------------------------------------------------------------------------
	// initialization
	//------------------------------------------------------------------------
	final void initialization()
	{
		packetFormatLabel.setText( iniFile.getString( "Header", "Packetformat"));

		try{
			// Timestamp is read as seconds and scaled to milliseconds for Date, so 60 becomes
			// 60000. A missing or non-numeric value makes Long.parseLong throw
			// NumberFormatException, and the invalidTime text is shown instead.
			final Date        date   = new Date( Long.parseLong( iniFile.getString( "Header", "Timestamp")) * 1000);
			final DateFormat  format = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG);
			timeLabel.setText( format.format( date));
		}
		catch( java.lang.NumberFormatException e)
		{
			timeLabel.setText( Resources.get("invalidTime"));
		}

		// Database version
		String value = iniFile.getString( "FSAV_Database_Version", "Version");
		// dbVersionLabel stays empty when the section has no Version entry.
		if ( value != null) dbVersionLabel.setText( value);

		product_versionLabel.setText( iniFile.getString( "Header", "Product_version"));
		titleLabel.setText(                iniFile.getString( "Header", "Title"));
		if ( iniFile.getString( "Header", "Message") != null)
			messageLabel.setText(iniFile.getString( "Header", "Message"));

		final StringBuffer listBuffer = new StringBuffer();
		// Builds one block per engine: a header line, then one line per file made of two spaces,
		// the name padded to 20 characters, a tab and the date at the same index.
		for( int i=0; i < engines.size(); i++)
		{
			final Engine engine = ( Engine) engines.get( i);

			if ( engine.getCodeName().equalsIgnoreCase( generalSectionName)) continue;

			// This newline goes at the start of every block after the first, on top of the newline
			// that ends the previous block's last line, so a blank line separates engines.
			if ( listBuffer.length() > 0) listBuffer.append('\n');

			// Add section's name and message of the section if available
			final String message = engine.getMessage();
			if ( message != null)
				listBuffer.append( Resources.get("sectionHeaderWithMessage", engine.getCodeName(), message));
			else
				listBuffer.append( Resources.get("sectionHeader", engine.getCodeName()));
			listBuffer.append('\n');

			// Add file and its date
			for( int j=0; j < engine.getFiles().length; j++)
			{
				listBuffer.append("  ");
				listBuffer.append( format( engine.getFiles()[j], 20));
				listBuffer.append('\t');
				// Files and dates are parallel arrays; a file with no matching date gets an empty
				// date column instead of an index error.
				if ( engine.getDates().length > j) listBuffer.append( engine.getDates()[j]);
				listBuffer.append('\n');
			}//end of for

		}//end of for

		list = listBuffer.toString();

	}//end of method initialization

	//------------------------------------------------------------------------
	// format
	//------------------------------------------------------------------------
	final String format( final String value, final int num)
	{
		// Pads value on the right with spaces up to num characters and returns longer values
		// unchanged. For example, "abc" with 20 gives "abc" plus 17 spaces, while a 25-character
		// name stays 25 long.
		String nv = value;
		if ( value.length() < num)
		{
			for( int i=0; i < (num-value.length()); i++) nv += " ";
		}
		return nv;
	}//end of method format

	//------------------------------------------------------------------------
	// setHeader
	//------------------------------------------------------------------------
	public final void setHeader( final String list)
	{
		// Document of head label
		final Document document = headerLabel.getDocument();

		try
		{
			// The whole document is cleared before inserting, so repeated calls replace the text
			// instead of appending to it.
			document.remove(0, document.getLength());
			document.insertString(0, list, attrset);
		}
		catch (BadLocationException e)
		{
			// A bad location only prints a stack trace, and the pane keeps whatever the document
			// holds.
			e.printStackTrace();
		}

		// Moving the caret to the start makes the scroll pane show the top of the list.
		headerLabel.setCaretPosition(0);
	}//end of method setHeader

	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
	public final boolean getState(){ return stateOk;}

}//end of class AntiVirusPackageDialog
