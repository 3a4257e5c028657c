/*
 * Chooses which editor to show, loads it through the extension manager and places its component in
 * a scroll pane at the top of a vertical split pane, with an optional help pane below.
 * updateEditorImpl asks the policy, status, alert, report and product managers in turn and passes
 * the result to setCurrentEditor. setCurrentEditor stops the old editor and starts the new one, or
 * restarts the same instance, and then calls update to swap the viewport view. setHelp shows or
 * hides the help pane, and dispose saves its height to the session for the next time the help
 * becomes visible.
 */
package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.alert.AlertManagerPrv;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.fsa.report.AVReportManagerPrv;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.text.StyleConstants;

public final class EditorView {

	/**
	 * Session key for the help pane height in pixels: dispose writes it and setHelp reads it to
	 * place the divider.
	 */
	private static String HELP_HEIGHT_PROPERTY = "fsa.ui.adv.editor.help.height";

	/**
	 * Passed with editorsMessageLog and the default-language name below to every addMessage call
	 * in this class.
	 */
	static final String editorsMessageQueue = com.telteno.shaded.common.util.Resources.get("editorsMessageQueueName");

	static final String nonLocalizedEditorsMessageQueue = com.telteno.shaded.common.util.Resources.getDefaultString("editorsMessageQueueName");

	static final String editorsMessageLog = "Editors";

	private final FsaPrivateApi fsa;

	/**
	 * Count of pending focus requests; each update call consumes one by calling requestFocus.
	 */
	private int requestFocusLater = 0;

	/**
	 * Whether the help pane and its divider are showing; setHelp toggles it and dispose checks it
	 * before saving the height.
	 */
	private boolean helpVisible = false;

	/**
	 * Text last put into helpDocument. While it is null, the next non-blank help also sets the
	 * font attributes and attaches the help pane to the split pane.
	 */
	private String currentHelp = null;

	private javax.swing.text.Document helpDocument = new javax.swing.text.DefaultStyledDocument();

	private javax.swing.text.MutableAttributeSet attrset = new javax.swing.text.SimpleAttributeSet();

	private static final String defaultTitle = com.telteno.shaded.common.util.Resources.get("noEditorAvailable");

	/**
	 * Border around the editor viewport, whose title setTitle replaces.
	 */
	private final com.telteno.shaded.common.awt.FTitledBorder titleBorder = new com.telteno.shaded.common.awt.FTitledBorder(defaultTitle, "Stylish");

	private final JTextPane helpLabel = new com.telteno.shaded.common.awt.FTextPane();

	/**
	 * Set by setHelp and cleared when a different editor is installed, so update can tell whether
	 * the new editor already supplied its own help before it hides the pane.
	 */
	private boolean isHelpUpdated = false;

	private final JScrollPane helpPanel = new com.telteno.shaded.common.awt.FScrollPane(helpLabel);

	private final JScrollPane editorPanel = new com.telteno.shaded.common.awt.FScrollPane();

	/**
	 * Starts with no bottom component; helpPanel is added only when help text is first shown.
	 */
	private final JSplitPane splitPane = new com.telteno.shaded.common.awt.FSplitPane(JSplitPane.VERTICAL_SPLIT, editorPanel, null);

	private Editor currentEditor = null;

	public EditorView(FsaPrivateApi fsa) {
		this.fsa = fsa;
		initUI();
	}

	private void initUI() {
		editorPanel.setViewportBorder(titleBorder);
		editorPanel.setBorder(BorderFactory.createEmptyBorder());
		editorPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Init splitPane
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		
		// Init helpPanel
		helpPanel.setBorder(new com.telteno.shaded.common.awt.FTitledBorder(com.telteno.shaded.common.util.Resources.get("help")));
		helpPanel.setViewportBorder(BorderFactory.createEmptyBorder());
		helpPanel.setMinimumSize(new Dimension(0, 0));
		// Read-only help text takes the background of its panel.
		helpLabel.setEditable(false);
		helpLabel.setBackground(helpPanel.getBackground());

		//Hide the divider of splitPane.
		splitPane.setDividerSize(0);
		// A resize weight of 1 gives all extra height to the editor, so the help pane keeps its
		// size when the window grows.
		splitPane.setResizeWeight(1);
	}

	public final void updateEditorImpl() {
		String editorClassName = null;
		MIB editorMIB = null;
		String editorDescription = null;

		// Managers are asked in a fixed priority order, and the first non-null class name wins.
		// Its MIB and description come from the same manager.
		PolicyManagerPrv policyManager = fsa.getPolicyManagerPrv();
		editorClassName = policyManager.getCurrentEditorClassName();
		editorMIB = policyManager.getCurrentEditorMIB();
		editorDescription = policyManager.getCurrentEditorDescription();

		if (editorClassName == null) {
			StatusManagerPrv statusManager = fsa.getStatusManagerPrv();

			editorClassName = statusManager.getCurrentEditorClassName();
			editorMIB = statusManager.getCurrentEditorMIB();
			editorDescription = statusManager.getCurrentEditorDescription();
		}

		if (editorClassName == null) {
			AlertManagerPrv alertManager = fsa.getAlertManagerPrv();

			editorClassName = alertManager.getCurrentEditorClassName();
			editorMIB = alertManager.getCurrentEditorMIB();
			editorDescription = alertManager.getCurrentEditorDescription();
		}

		if (editorClassName == null) {
			AVReportManagerPrv reportManager = fsa.getAVReportManagerPrv();

			editorClassName = reportManager.getCurrentEditorClassName();
			editorMIB = reportManager.getCurrentEditorMIB();
			editorDescription = reportManager.getCurrentEditorDescription();
		}

		if (editorClassName == null) {
			ProductManagerPrv productManager = fsa.getProductManagerPrv();

			editorClassName = productManager.getCurrentEditorClassName();
			// The product manager supplies no MIB, so editorMIB keeps whatever the report manager
			// query returned.
			editorDescription = productManager.getCurrentEditorDescription();
		}

		// With no editor found, both values are cleared so the title falls back to defaultTitle.
		if (editorClassName == null) {
			editorDescription = null;
			editorMIB = null;
		}

		setCurrentEditor((editorClassName != null) ? loadEditor(new ClassNameModuleID(editorClassName), editorMIB) : null);

		setTitle(editorDescription);
	}

	/**
	 * Returns null when nothing could be loaded, and also when the loaded extension is not an
	 * Editor; only the second case posts a message.
	 */
	private Editor loadEditor(ModuleID id, MIB mib) {

		ExtensionManagerPrv extensionManager = fsa.getExtensionManagerPrv();

		Extension extension = extensionManager.loadExtension(id, mib, null);
		if (extension != null) {
			if (extension instanceof Editor) {
				return (Editor) extension;
			} else {
				fsa.getMessageManagerPrv().addMessage
				(EditorView.editorsMessageLog, EditorView.editorsMessageQueue, EditorView.nonLocalizedEditorsMessageQueue, this, Resources.get("isNotAnEditor", id), Resources.getDefaultString("isNotAnEditor", id));
			}
		}
		return null;
	}

	/**
	 * A RuntimeException from stop is logged and reported but does not clear currentEditor;
	 * setCurrentEditor overwrites it right after.
	 */
	private void stopEditor() {
		if (currentEditor != null) {
			try {
				currentEditor.stop();
			} catch (RuntimeException ex) {
				com.telteno.shaded.common.util.ErrorLog.log(ex);
				fsa.getMessageManagerPrv()
				.addMessage(EditorView.editorsMessageLog, EditorView.editorsMessageQueue, EditorView.nonLocalizedEditorsMessageQueue, this,
						Resources.get("stoppingInternalError"),
						Resources.getDefaultString("stoppingInternalError"));
			}
		}
	}

	/**
	 * Any failure to start clears currentEditor, so update then shows no editor. A
	 * StartRejectedException does this without posting a message.
	 */
	private void startEditor() {
		if (currentEditor == null)
			return;

		try {
			currentEditor.start();
		} catch (StartRejectedException e) {
			currentEditor = null;
		} catch (StartException ex) {
			fsa.getMessageManagerPrv().addMessage
			(EditorView.editorsMessageLog, EditorView.editorsMessageQueue, EditorView.nonLocalizedEditorsMessageQueue, this, Resources.get("cannotStartEditor", ex),
					Resources.getDefaultString("cannotStartEditor", ex));
			currentEditor = null;
		} catch (RuntimeException ex) {
			com.telteno.shaded.common.util.ErrorLog.log(ex);
			fsa.getMessageManagerPrv()
			.addMessage(EditorView.editorsMessageLog, EditorView.editorsMessageQueue, EditorView.nonLocalizedEditorsMessageQueue, this,
					Resources.get("startingInternalError"), Resources.getDefaultString("startingInternalError"));
			currentEditor = null;
		}
	}

	/**
	 * Same failure handling as startEditor, but used when the same editor instance is selected
	 * again.
	 */
	private void restartEditor() {
		if (currentEditor == null)
			return;

		try {
			currentEditor.restart();
		} catch (StartRejectedException ex) {
			currentEditor = null;
		} catch (StartException ex) {
			fsa.getMessageManagerPrv().addMessage
			(EditorView.editorsMessageLog, EditorView.editorsMessageQueue, EditorView.nonLocalizedEditorsMessageQueue, this, Resources.get("cannotRestartEditor", ex),
					Resources.getDefaultString("cannotRestartEditor", ex));
			currentEditor = null;
		} catch (RuntimeException ex) {
			com.telteno.shaded.common.util.ErrorLog.log(ex);
			fsa.getMessageManagerPrv()
			.addMessage(EditorView.editorsMessageLog, EditorView.editorsMessageQueue, EditorView.nonLocalizedEditorsMessageQueue, this,
					Resources.get("restartingInternalError"),
					Resources.getDefaultString("restartingInternalError"));
			currentEditor = null;
		}
	}

	private void setCurrentEditor(Editor currentEditor) {
		// Identity comparison: returning the same instance restarts it and keeps the current help
		// state. A different instance resets isHelpUpdated, stops the old editor, then starts the
		// new one.
		if (this.currentEditor == currentEditor) {
			restartEditor();
		} else {
			isHelpUpdated = false;
			stopEditor();
			this.currentEditor = currentEditor;
			startEditor();
		}

		update();
	}

	/**
	 * Replaces the viewport view only when the editor's component differs from it. When a view is
	 * removed, the help is hidden unless the new editor already called setHelp. With no editor,
	 * the view and help are cleared. Then one pending focus request is served: after two
	 * requestFocusLater calls, the next two update calls each call requestFocus.
	 */
	public final void update() {
		Editor curEditor = currentEditor;
		if (curEditor != null) {
			Component curEditorComponent = curEditor.getComponent();
			if (curEditorComponent != null) {
				if (editorPanel.getViewport().getView() == null || editorPanel.getViewport().getView() != curEditorComponent) {
					if (editorPanel.getViewport().getView() != null) {
						editorPanel.setViewportView(null);
						if (!isHelpUpdated)
							setHelp(null, true);
					}
					// Let the split pane shrink the editor component freely.
					if (curEditorComponent instanceof JComponent) {
						JComponent jComponent = (JComponent) curEditorComponent;
						jComponent.setMinimumSize(new Dimension(0, 0));
						// A preferred width of zero lets the viewport width govern, since
						// horizontal scrolling is disabled; the preferred height is kept.
						if (jComponent.getPreferredSize().width != 0)
							jComponent.setPreferredSize(new Dimension(0, jComponent.getPreferredSize().height));
					}
					editorPanel.setViewportView(curEditorComponent);
					editorPanel.getViewport().setViewPosition(new Point(0, 0));
				}
				// Revalidation is deferred through the event queue and runs even when the view did
				// not change.
				EventQueueUtilities.invokeLater(new Runnable() {
					public void run() {
						editorPanel.getViewport().revalidate();
					}
				});
			}
		} else if (editorPanel.getViewport().getView() != null) {
			editorPanel.setViewportView(null);
			setHelp(null, true);
		}

		if (requestFocusLater > 0) {
			requestFocus();
			requestFocusLater--;
		}
	}

	public final void setTitle(String title) {
		titleBorder.setTitle((title != null) ? title : defaultTitle);
	}

	/**
	 * Blank or null help with hidePanel hides the pane and collapses the divider. Otherwise the
	 * text is replaced only if it differs from currentHelp, the caret goes to the top, and a
	 * hidden pane is shown with the saved height. For example, a split pane 600 px high with a
	 * stored height of 150 places the divider at 450.
	 */
	public final void setHelp(String help, boolean hidePanel) {
		isHelpUpdated = true;

		if (hidePanel && (help == null || help.trim().length() == 0)) {
			if (helpVisible) {
				helpVisible = false;
				splitPane.setDividerSize(0);
				helpPanel.setVisible(false);
			}
			splitPane.setDividerLocation(0);
		} else {
			if (!help.equals(currentHelp)) {
				try {
					Font font = UIManager.getFont("TextPane.font");
					if (currentHelp == null) {
						StyleConstants.setFontFamily(attrset, font.getFamily());
						StyleConstants.setFontSize(attrset, font.getSize());
						StyleConstants.setBold(attrset, font.isBold());
						StyleConstants.setItalic(attrset, font.isItalic());
						helpLabel.setDocument(helpDocument);
						splitPane.setBottomComponent(helpPanel);
					} else {
						// The old text is removed before inserting at offset 0, so the document
						// holds only the new help.
						helpDocument.remove(0, helpDocument.getLength());
					}
					currentHelp = help;
					helpDocument.insertString(0, help, attrset);
				} catch (javax.swing.text.BadLocationException e) {
					com.telteno.shaded.common.util.ErrorLog.log(e);
				}
			}
			// Moving the caret to offset 0 scrolls the help back to its first line.
			helpLabel.setCaretPosition(0);
			if (!helpVisible) {
				splitPane.setDividerLocation(
						splitPane.getHeight() - fsa.getSessionManagerPrv().getIntProperty(HELP_HEIGHT_PROPERTY)
				);
				helpPanel.setVisible(true);
				splitPane.setDividerSize(6);
				helpVisible = true;
			}
		}
	}

	/**
	 * Gives the editor's own component when an editor is installed, not the scroll pane around it.
	 */
	public final Component getUIComponent() {
		Editor editor = currentEditor;
		if (editor != null)
			return editor.getComponent();
		else
			return editorPanel;
	}

	public final JComponent getContainer() {
		return splitPane;
	}

	/**
	 * A JComponent returns the result of requestDefaultFocus; any other component gets focus only
	 * if it is focus-traversable. Returns false otherwise.
	 */
	public final boolean requestFocus() {
		Editor editor = currentEditor;
		if (editor != null) {
			Component comp = editor.getComponent();
			if (comp instanceof JComponent)
				return ((JComponent) comp).requestDefaultFocus();
			else if (comp != null && comp.isFocusTraversable()) {
				comp.requestFocus();
				return true;
			}
		}
		return false;
	}

	public final void requestFocusLater() {
		requestFocusLater++;
	}

	/**
	 * The height is saved only while the help is visible. stop is called directly rather than
	 * through stopEditor, so a RuntimeException from it reaches the caller.
	 */
	public void dispose(boolean exiting) {
		if (helpVisible)
			fsa.getSessionManagerPrv().setIntProperty(HELP_HEIGHT_PROPERTY, splitPane.getHeight() - splitPane.getDividerLocation());
		if (currentEditor != null)
			currentEditor.stop();
	}
}
