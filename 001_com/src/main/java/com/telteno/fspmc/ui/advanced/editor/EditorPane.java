package com.telteno.fspmc.ui.advanced.editor;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.Extension;
import com.telteno.fsa.extension.ExtensionManagerPrv;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.AdvancedModeView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/** Class to manage the content pane for the editor.
 */
public final class EditorPane
{
  private static final String             HELP_HEIGHT_PROPERTY = "fsa.ui.adv.editor.help.height"; //NO18N

  private static final MessageGroup EDITORS_MESSAGE_GROUP
    = new MessageGroup(ResourceUtils.getResourceString("editorsMessageQueueName"),
                       ResourceUtils.getDefaultResourceString("editorsMessageQueueName"),
                       "Editors"); //NO18N

  private static final String NO_EDITOR_TITLE = //NO18N
                    null;

  private final FspmcApi                       fspmc;
  private final AdvancedModeView               advancedModeView;
  private String                               currentHelp = null;

  private final Document                       helpDocument  = new DefaultStyledDocument();
  private final MutableAttributeSet            attrset       = new SimpleAttributeSet();

  private final FLabel                         title         = UiUtils.createHeading2Label(NO_EDITOR_TITLE);

  private final FTextPane                      helpText      = new FTextPane();
  private final FScrollPane                    helpScrollPane= new FScrollPane(helpText);

  private final BorderLayout                   editorPanelLayout = new BorderLayout();
  private final FPanel                         editorPanel   = new FPanel(editorPanelLayout);

  private final FSplitPane                     splitPane     = new FSplitPane(JSplitPane.VERTICAL_SPLIT, true, editorPanel, helpScrollPane);

  private Editor                               currentEditor = null;

  /**
   * Construct and initialize EditorPane.
   */
  public EditorPane(final FspmcApi fspmc, final AdvancedModeView advancedModeView)
  {
    this.fspmc                 = fspmc;
    this.advancedModeView      = advancedModeView;

    title.setBorder(BorderFactory.createEmptyBorder(10,16,0,16));
    editorPanel.add(title, BorderLayout.NORTH);

    helpScrollPane.setBorder(new FTitledBorder(ResourceUtils.getResourceString("help"))); //NO18N
    helpScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
    // A zero minimum lets the divider shrink the help pane all the way down.
    helpScrollPane.setMinimumSize(new Dimension(0,0));
    helpScrollPane.setVisible(false);

    helpText.setEditable(false);
    helpText.setBackground(helpScrollPane.getBackground());

    // Weight 1 gives all extra or lost space to the editor panel on top, so the help pane keeps
    // its preferred height when the window is resized.
    splitPane.setResizeWeight(1D);
    // The divider stays hidden while help is hidden; setHelpVisible sets it to 6 when help is
    // shown.
    splitPane.setDividerSize(0);
    
    helpScrollPane.setVisible(false);

    final PropertiesStore propertiesStore = fspmc.getSessionManagerPrv();
    int helpHeight = propertiesStore.getIntProperty(HELP_HEIGHT_PROPERTY);

    // A saved height under 10 is dropped and the property is read again, so a collapsed help pane
    // does not reopen at that size.
    if (helpHeight < 10)
    {
      propertiesStore.removeProperty(HELP_HEIGHT_PROPERTY);
      helpHeight = propertiesStore.getIntProperty(HELP_HEIGHT_PROPERTY);
    }

    helpScrollPane.setPreferredSize(new Dimension(0,helpHeight));
    
    // Saves the help pane height whenever the divider size changes, which setHelpVisible does on
    // every show or hide. A height of 0 is skipped, so a pane that was never laid out does not
    // overwrite the saved value.
    splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_SIZE_PROPERTY, new PropertyChangeListener()
                                                                          { public void propertyChange(final PropertyChangeEvent event)
                                                                            {
                                                                              final int height = helpScrollPane.getHeight();
                                                                              if (height > 0)
                                                                                propertiesStore.setIntProperty(HELP_HEIGHT_PROPERTY, height);
                                                                            }
                                                                          });
  }

  /**
   * Update editor to match current selection in advancedModeView.
   */
  public void updateEditor()
  {
    final String editorClassName = advancedModeView.getCurrentEditorClassName();
    if (editorClassName != null)
    {
      final MIB editorMIB = advancedModeView.getCurrentEditorMIB();
      setCurrentEditor(loadEditor(new ClassNameModuleID(editorClassName), editorMIB));
      setTitle(advancedModeView.getCurrentEditorDescription());
    }
    else
    {
      setCurrentEditor(null);
      setTitle(null);
    }
  }

  /**
   * Loads an extension module and checks that it is an editor.
   *
   * @param id Module id of the editor extension.
   * @return Loaded editor extension, null if failed to load the module.
   */
  private Editor loadEditor(final ModuleID id, final MIB mib)
  {
    final ExtensionManagerPrv extensionManager = fspmc.getExtensionManagerPrv();
    final Extension extension = extensionManager.loadExtension(id, mib, null);
    if (extension != null)
    {
      if (extension instanceof Editor)
        return (Editor)extension;

      fspmc.getMessageManagerPrv().addMessage(EDITORS_MESSAGE_GROUP,
        new Message(Message.ERROR, ResourceUtils.getResourceString("isNotAnEditor",
                new Object[] {id}), ResourceUtils.getDefaultResourceString("isNotAnEditor", //NO18N
                                                                        new Object[] {id})));

    }
    return null;
  }

  /**
   * Set current editor, stopping the previous editor.
   */
  private void setCurrentEditor(final Editor newEditor)
  {
    // The same editor instance, including null for both, is restarted in place rather than stopped
    // and started. restartEditor does nothing when it is null.
    if (currentEditor == newEditor)
    {
      restartEditor();
    }
    else
    {
      // The old editor must be stopped before the field is reassigned, because stopEditor always
      // clears currentEditor.
      stopEditor();
      currentEditor = newEditor;
      startEditor();
    }

    // This runs even if start or restart failed and cleared currentEditor, so the panel never
    // keeps showing a dead editor.
    update();
  }

  /**
   * Restarts the current editor.
   */
  private void restartEditor()
  {
    if (currentEditor != null)
    {
      try
      {
        currentEditor.restart();
      }
      catch (StartRejectedException ex)
      {
        currentEditor = null;
      }
      catch (StartException ex)
      {
        fspmc.getMessageManagerPrv().addMessage(EDITORS_MESSAGE_GROUP,
          new Message(Message.ERROR,
                      ResourceUtils.getResourceString("cannotRestartEditor", new Object[] {ex}),
                      ResourceUtils.getDefaultResourceString("cannotRestartEditor", new Object[] {ex}))); //NO18N
        currentEditor = null;
      }
      catch (RuntimeException ex)
      {
        ErrorLog.log(ex);
        fspmc.getMessageManagerPrv().addMessage(EDITORS_MESSAGE_GROUP,
          new Message(Message.ERROR,
                      ResourceUtils.getResourceString("restartingInternalError"),
                      ResourceUtils.getDefaultResourceString("restartingInternalError"))); //NO18N
        currentEditor = null;
      }
    }
  }

  /**
   * Starts the current editor.
   */
  private void startEditor()
  {
    if (currentEditor != null)
    {
      try
      {
        currentEditor.start();
      }
      catch (StartRejectedException e)
      {
        currentEditor = null;
      }
      catch (StartException ex)
      {
        fspmc.getMessageManagerPrv().addMessage(EDITORS_MESSAGE_GROUP,
          new Message(Message.ERROR,
                      ResourceUtils.getResourceString("cannotStartEditor", new Object[] {ex}),
                      ResourceUtils.getDefaultResourceString("cannotStartEditor", new Object[] {ex}))); //NO18N
        currentEditor = null;
      }
      catch (RuntimeException ex)
      {
        ErrorLog.log(ex);
        fspmc.getMessageManagerPrv().addMessage(EDITORS_MESSAGE_GROUP,
          new Message(Message.ERROR,
                      ResourceUtils.getResourceString("startingInternalError"),
                      ResourceUtils.getDefaultResourceString("startingInternalError"))); //NO18N
        currentEditor = null;
      }
    }
  }

  /**
   * Stop current editor.
   */
  public void stopEditor()
  {
    if (currentEditor != null)
    {
      try
      {
        currentEditor.stop();
      }
      catch (RuntimeException ex)
      {
        ErrorLog.log(ex);
        fspmc.getMessageManagerPrv().addMessage(EDITORS_MESSAGE_GROUP,
          new Message(Message.ERROR,
                      ResourceUtils.getResourceString("stoppingInternalError"),
                      ResourceUtils.getDefaultResourceString("stoppingInternalError"))); //NO18N
      }
      finally
      {
        currentEditor = null;
      }
    }
  }

  /**
   * Update editor panel after changing current editor.
   */
  private void update()
  {
    // The component in CENTER is always the current editor's, because the title is the only other
    // child and it sits in NORTH.
    final Component previousEditorComponent = editorPanelLayout.getLayoutComponent(BorderLayout.CENTER);

    final JComponent newEditorComponent = currentEditor != null ? currentEditor.getComponent() : null;

    if (newEditorComponent != previousEditorComponent)
    {
      if (previousEditorComponent != null)
        editorPanel.remove(previousEditorComponent);

      if (newEditorComponent != null)
      {
        // Zero minimum and preferred sizes keep the editor from pushing the help pane around; the
        // split pane gives it whatever the help pane leaves.
        final Dimension preferredSize = new Dimension(0,0);
        newEditorComponent.setMinimumSize(preferredSize);
        newEditorComponent.setPreferredSize(preferredSize);
        newEditorComponent.setBorder(BorderFactory.createEmptyBorder(10,16,16,16));
        editorPanel.add(newEditorComponent, BorderLayout.CENTER);
      }

      UiUtils.revalidateAndRepaint(editorPanel);
    }
  }

  /**
   * Set title for the editor.
   */
  public void setTitle(final String title)
  {
    // A null title falls back to NO_EDITOR_TITLE.
    this.title.setText(title != null ? title : NO_EDITOR_TITLE);
  }

  /** Set help text for the editor panel.
   *
   * @param help
   * @param hidePanel true is panel shall be hidden if the help text is empty.
   */
  public void setHelp(final String help, final boolean hidePanel)
  {
    // When hidePanel is false, help must not be null, because it is dereferenced below.
    if (hidePanel && StringUtils.isNullOrEmpty(help))
      setHelpVisible(false);
    else
    {
      if (!help.equals(currentHelp))
      {
        try
        {
          final Font font = UIManager.getFont("TextPane.font"); //NO18N

          // currentHelp is null only before the first text. That first call takes the font
          // attributes from TextPane.font and attaches the document; later calls just clear it.
          if (currentHelp == null)
          {
            StyleConstants.setFontFamily(attrset, font.getFamily());
            StyleConstants.setFontSize(attrset, font.getSize());
            StyleConstants.setBold(attrset, font.isBold());
            StyleConstants.setItalic(attrset, font.isItalic());

            helpText.setDocument(helpDocument);
          }
          else
            helpDocument.remove(0, helpDocument.getLength());

          // This is recorded before the insert, so text that fails to insert is still treated as
          // current and is not retried on the next call with the same string.
          currentHelp = help;

          helpDocument.insertString(0, help, attrset);
        }
        catch (BadLocationException ex)
        {
          ErrorLog.log(ex);
        }
      }

      // Moves the caret to 0 so the help always opens scrolled to the top.
      helpText.setCaretPosition(0);
      setHelpVisible(true);
    }
  }

  /** Set help panel visibility.
   *
   * @param visible
   * @see #setHelp
   */
  private void setHelpVisible(final boolean visible)
  {
    // The editor's preferred height is zero, so the divider is placed here: the help pane opens at
    // its saved height and the editor keeps the rest.
    if (visible && !helpScrollPane.isVisible())
      splitPane.setDividerLocation(Math.max(0, splitPane.getHeight()
        - fspmc.getSessionManagerPrv().getIntProperty(HELP_HEIGHT_PROPERTY)));
    helpScrollPane.setVisible(visible);
    splitPane.setDividerSize(visible ? 6 : 0);
  }

  /**
   * Get a JComponent that contains the editor.
   *
   * @return Editor container
   */
  public JComponent getContainer()
  {
    return splitPane;
  }

  /**
   * Request focus to the default component in the editor panel.
   *
   * @return true if focus was moved to a component in editor panel.
   */
  public boolean requestFocus()
  {
    // The field is read once, so the null check and the call below use the same editor.
    final Editor editor = currentEditor;

    if (editor != null)
    {
      final Component comp = editor.getComponent();
      if (comp instanceof JComponent)
        return ((JComponent)comp).requestDefaultFocus();
    }

    return false;
  }

  /**
   * Dispose editor pane, stopping the current extension.
   */
  public void dispose()
  {
    stopEditor();
  }
}
