package com.telteno.common.awt;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * F-Secure JFileChooser implementation.
 * 
 */
@SuppressWarnings("serial")
public class FFileChooser extends JFileChooser {
	static {
		// Runs once at class load, before any chooser is built.
		UiUtils.installUiPatches();
	}

	/**
	 * Shows F-Secure JFileChooser for selecting a file and puts the absolute path of the selected file into the given field. The parent component must be
	 * in a window.
	 * 
	 * @param parent
	 * @param title
	 * @param field
	 *            field holding the current path, receives the selected path
	 * @param defaultDirectory
	 */
	public static void browseFileForField(Component parent, String title, FTextField field, File defaultDirectory) {
		browseForField(parent, title, field, defaultDirectory, false);
	}

	/**
	 * Shows F-Secure JFileChooser for selecting a directory and puts the absolute path of the selected directory into the given field. The parent component
	 * must be in a window.
	 * 
	 * @param parent
	 * @param title
	 * @param field
	 *            field holding the current path, receives the selected path
	 * @param defaultDirectory
	 */
	public static void browseDirForField(Component parent, String title, FTextField field, File defaultDirectory) {
		browseForField(parent, title, field, defaultDirectory, true);
	}

	/**
	 * An empty field means no preselection; a relative path is resolved against the working
	 * directory.
	 */
	private static void browseForField(Component parent, String title, FTextField field, File defaultDirectory, boolean dirsOnly) {
		final String path = field.getText();
		final File file;
		if (StringUtils.isNullOrEmpty(path))
			file = null;
		else
			file = new File(path).getAbsoluteFile();
		// The chooser name is derived from the field name: a field "logPath" gives
		// "logPathFileChooser", and its dialog "logPathFileChooserDialog".
		File selectedFile = browseFile(field.getName() + "FileChooser", parent, title, JFileChooser.OPEN_DIALOG, defaultDirectory, file, dirsOnly);
		if (selectedFile != null)
			field.setText(selectedFile.getAbsolutePath());
	}

	/**
	 * Shows F-Secure JFileChooser. See {@link JFileChooser} for documentation on constructor parameters. The parent component must be in a window.
	 * 
	 * @param name
	 * @param parent
	 * @param title
	 * @param dialogType
	 * @param defaultDirectory
	 * @param file
	 * @return <code>null</code> if canceled, otherwise returns chooser.getSelectedFile()
	 */
	public static File browseFile(String name, Component parent, String title, int dialogType, File defaultDirectory, File file) {
		return browseFile(name, parent, title, dialogType, defaultDirectory, file, false);
	}

	/**
	 * Shows F-Secure JFileChooser. See {@link JFileChooser} for documentation on constructor parameters. The parent component must be in a window.
	 * 
	 * @param name
	 * @param parent
	 * @param title
	 * @param dialogType
	 * @param defaultDirectory
	 * @param file
	 * @param dirsOnly
	 * @return <code>null</code> if canceled, otherwise returns chooser.getSelectedFile()
	 */
	public static File browseFile(String name, Component parent, String title, int dialogType, File defaultDirectory, File file, boolean dirsOnly) {
		FFileChooser chooser = createChooser(name, title, dialogType, defaultDirectory, file, dirsOnly);
		// A null approve text keeps the label that matches the dialog type.
		boolean ok = chooser.showDialog(parent, null) == JFileChooser.APPROVE_OPTION;
		return ok ? chooser.getSelectedFile() : null;
	}

	private static FFileChooser createChooser(String name, String title, int dialogType, File defaultDir, File file, boolean dirsOnly) {
		// In directory mode the browse starts at the field's path rather than the default. If no
		// ancestor exists, the result is null and JFileChooser's own default directory is used.
		File currentDirectory = (dirsOnly && file != null) ? file : defaultDir;
		if (currentDirectory != null) {
			// walk up to the nearest existing directory
			while (currentDirectory != null && !currentDirectory.isDirectory()) {
				currentDirectory = currentDirectory.getParentFile();
			}
		}
		FFileChooser chooser = new FFileChooser(name, currentDirectory);
		chooser.setDialogType(dialogType);
		chooser.setDialogTitle(title);
		// In directory mode nothing is preselected; the path is only typed into the name field
		// below. That needs the current UI to be a BasicFileChooserUI, or the cast throws
		// ClassCastException.
		chooser.setSelectedFile(dirsOnly ? null : file);
		// Every chooser built here asks before overwriting, but only for save dialogs.
		chooser.setConfirmReplacement(true);

		if (dirsOnly) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (file != null) {
				// show the directory in the file name field
				((BasicFileChooserUI) chooser.getUI()).setFileName(file.getPath());
			}
		}
		return chooser;
	}

	/**
	 * Construts a new F-Secure file chooser.
	 * 
	 * @param name
	 *            name of this component
	 */
	public FFileChooser(String name) {
		this(name, null);
	}

	/**
	 * Constructs a new F-Secure file chooser.
	 * 
	 * @param name
	 *            name of this component
	 * @param currentDirectory
	 *            the initial directory
	 */
	public FFileChooser(String name, File currentDirectory) {
		super(currentDirectory);
		setName(name);
	}

	private boolean confirmReplacement = false;

	/**
	 * Determines whether this chooser should check for existing files before the file selection is accepted.
	 * 
	 * @return true if existing files should be checked for on 'approve selection', else false.
	 */
	public boolean isConfirmReplacement() {
		return confirmReplacement;
	}

	/**
	 * Sets whether this chooser should check for existing files before the file selection is accepted.
	 * 
	 * @param confirmReplacement
	 *            true if existing files should be checked for on 'approve selection', else false.
	 */
	public void setConfirmReplacement(boolean confirmReplacement) {
		this.confirmReplacement = confirmReplacement;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JFileChooser#approveSelection()
	 */
	@Override
	public void approveSelection() {
		// Returning without calling super keeps the chooser open so the user can pick another
		// name.
		if (confirmReplacement && getDialogType() == SAVE_DIALOG && getSelectedFile().exists()) {
			if (!userConfirmedReplacement(getSelectedFile())) {
				return;
			}
		}
		super.approveSelection();
	}

	/**
	 * Asks confirmation if current selection should be replaced.
	 * 
	 * @param file
	 *            for which confirmation is asked
	 * @return true if current selection can be replaced, else false
	 */
	protected boolean userConfirmedReplacement(File file) {
		return getMessengerWhileAccepting().userConfirmed(ResourceUtils.getResourceString("replace?", new Object[] { file }), FOptionPane.NO_OPTION);
	}

	/**
	 * Gets messenger that can be used to ask questions, show error messages, etc. Message boxes generated with the messenger should show proper window
	 * decorations.
	 * 
	 * @return messenger, never <code>null</code>.
	 */
	protected FOptionPane getMessengerWhileAccepting() {
		return getMessenger(UiUtils.getWindowForComponent(this));
	}

	/**
	 * Gets messenger that can be used to ask questions, show error messages, etc. Message boxes generated with the messenger should show proper window
	 * decorations.
	 * 
	 * @param parentWindow
	 *            for messenger.
	 * @return messenger, never <code>null</code>.
	 */
	protected static FOptionPane getMessenger(Window parentWindow) {
		final String title;
		if (parentWindow instanceof Frame) {
			title = ((Frame) parentWindow).getTitle();
		} else if (parentWindow instanceof Dialog) {
			title = ((Dialog) parentWindow).getTitle();
		} else {
			// Any other window, including null, is rejected, because the messenger needs a parent
			// title.
			throw new IllegalArgumentException("parent must be a Frame or a Dialog");
		}
		return getMessenger(parentWindow, title);
	}

	/**
	 * Gets messenger that can be used to ask questions, show error messages, etc. Messageboxes generated with the messenger should show proper window
	 * decorations.
	 * 
	 * @param parentWindow
	 *            for messenger.
	 * @param parentTitle
	 * @return messenger, never <code>null</code>.
	 */
	protected static FOptionPane getMessenger(Window parentWindow, String parentTitle) {
		return new FOptionPane(parentWindow, parentTitle);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JFileChooser#createDialog(java.awt.Component)
	 */
	@Override
	protected JDialog createDialog(Component parent) {
		String title = getUI().getDialogTitle(this);
		// The dialog title doubles as the chooser's accessible description.
		putClientProperty(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, title);

		Window parentWindow = UiUtils.getWindowForComponent(parent);
		// Disposed on closing and application modal, as the four-argument FDialog constructor
		// sets.
		FDialog dialog = new FDialog(getName() + "Dialog", parentWindow, title, true);

		// FDialog makes itself non-resizable in dialogInit, so resizing is turned back on here.
		dialog.setResizable(true);

		// Use the chooser's component orientation for the dialog.
		dialog.setComponentOrientation(getComponentOrientation());

		dialog.getContentPane().setBackground(UIManager.getColor("control"));

		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this, BorderLayout.CENTER);

		// FDialog.pack runs the layout as a privileged action.
		dialog.pack();
		return dialog;
	}
}
