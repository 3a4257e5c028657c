/*
 * Editor that shows the details of the alert currently selected in the alert view manager and,
 * when one is attached, its AV report beside them. start reads the selected alert and fills the
 * labels and message pane only when it differs from the alert already shown. It then either
 * displays a report that is already loaded or starts a background thread that loads it. That
 * thread hands the report, or an error text in red, back to the event dispatch thread. stop clears
 * the fields and restores the panes' original editor kits, and the alert field lets results that
 * arrive late be discarded.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.alert;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.HyperlinkActivationListener;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.AvReport;
import com.telteno.fspmc.FspmcApiImpl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

public class AlertEditor extends AbstractEditor {
  public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

  private static final String NOT_AVAILABLE = ResourceUtils.getResourceString("NA");
  private static final DateFormat DATE_TIME_FORMAT =
      DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

  /**
   * Shared kit, created on first use in getStyledEditorKit and installed on every pane that
   * setText fills.
   */
  private static EditorKit styledEditorKit = null;

  /**
   * Alert currently shown, or null after stop; start compares against it to skip refilling, and
   * the loader compares against it to drop results for an alert no longer shown.
   */
  private Alert alert;
  private final AlertEditorComponent component = new AlertEditorComponent();

  public void init(final Context context) {
    super.init(context);

    addComponentListeners();
  }

  private void addComponentListeners() {
    component.report.addHyperlinkActivationListener(new HyperlinkActivationListener() {
      public void hyperlinkActivated(final HyperlinkEvent event) {
        try {
          // A URI conversion failure is wrapped unchecked because this listener method declares no
          // checked exceptions.
          fsa.getGUIManager().openInBrowser(event.getURL().toURI());
        } catch (URISyntaxException ex) {
          throw new RuntimeException(ex);
        }
      }
    });

    component.viewInBrowserLink.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        try {
          // Reads the alert field at click time; start enables the link only for alerts with an
          // attached report, and a failed load disables it again.
          fsa.getGUIManager()
              .openInBrowser(getAlertManagerPrv().getAttachedAVReportPackageLocation(alert).getURL()
                  .toURI());
        } catch (URISyntaxException ex) {
          throw new RuntimeException(ex);
        }
      }
    });
  }

  private AlertViewManagerPrv getAlertManagerPrv() {
    return (AlertViewManagerPrv)context.getModule(FspmcApiImpl.ALERT_MANAGER_PRV_ID);
  }

  @SuppressWarnings({"ConstantConditions"})
  public void start() throws StartRejectedException {
    final Alert newAlert = getAlertManagerPrv().getSelectedAlert();

    if (newAlert == null) {
      throw new StartRejectedException();
    }

    // Selecting the same alert again, for example through restart, skips all refilling, so a
    // report load already in progress is not started a second time.
    if (!newAlert.equals(alert)) {
      alert = newAlert;

      component.host.setText(normalize(alert.getHost().toString()));
      component.user.setText(normalize(alert.getUserName()));
      // A time of -1 marks an unknown time and shows the not-available text instead of a formatted
      // date.
      component.time.setText(
          (alert.getTime() != -1l) ?
          DATE_TIME_FORMAT.format(new Date(alert.getTime())) :
          NOT_AVAILABLE);
      component.severity.setText(normalize(alert.getSeverityString()));
      component.severity.setIcon(alert.getSeverityIcon());
      component.product.setText(normalize(alert.getProductName()));
      final String msg = alert.getMessage();
      // A null or blank message empties the pane; normalize is not used here, so the pane stays
      // empty instead of showing the not-available text.
      if (msg == null || msg.trim().length() == 0) {
        component.message.setText("");
      } else {
        setText(component.message, msg, null);
      }

      final boolean reportAttached = alert.isAvReportAttached();

      component.setReportVisible(reportAttached);

      if (reportAttached) {
        component.viewInBrowserLink.setEnabled(true);

        final boolean isReportLoaded = getAlertManagerPrv().isAttachedAVReportLoaded(alert);

        if (isReportLoaded) {
          getAlertManagerPrv().getLoadedAttachedAVReport(alert).displayTo(component.report);
          // when new report loaded set report viewport to the top of Document
          component.reportScrollPane.getViewport().setViewPosition(new Point(0, 0));
        } else {
          // Placeholder text, shown until AVReportLoadingThread replaces it through fillPane.
          setText(component.report,
                  ResourceUtils.getResourceString("loadingReport"),
                  null);

          // Loading runs off the event thread and keeps this alert, so its result can be checked
          // against whichever alert is current when it finishes.
          new Thread(new AVReportLoadingThread(alert), "AVReportLoadingThread").start();
        }
      }

      UiUtils.revalidateAndRepaint(component);
    }
  }

  public void restart() throws StartRejectedException {
    start();
  }

  public void stop() {
    alert = null;

    component.host.setText(null);
    component.user.setText(null);
    component.time.setText(null);
    component.severity.setText(null);
    component.severity.setIcon(null);
    component.product.setText(null);

    // Restoring the kits saved when the component was built undoes the styled kit that setText
    // installs.
    component.message.setEditorKit(component.messageOriginalKit);
    component.report.setEditorKit(component.reportOriginalKit);

    component.setReportVisible(false);
  }

  /**
   * Null, empty or whitespace-only text becomes the not-available string; for example "  " gives
   * NOT_AVAILABLE while "srv1" is returned unchanged.
   */
  private static String normalize(final String s) {
    return isEmpty(s) ? NOT_AVAILABLE : s;
  }

  private static boolean isEmpty(final String s) {
    return (s == null || s.trim().length() == 0);
  }

  private static EditorKit getStyledEditorKit() {
    if (styledEditorKit == null) {
      styledEditorKit = new StyledEditorKit();
    }

    return styledEditorKit;
  }

  /**
   * Replaces the pane's contents with a new styled document holding the text in the look-and-feel
   * text pane font (family, size, bold, italic), coloured when color is non-null. The caret is
   * moved to 0 so the pane shows the start. Inserting at offset 0 of a new empty document is a
   * valid location, and a BadLocationException is rethrown unchecked.
   */
  static void setText(final FTextPane textComp, final String text, final Color color) {
    try {
      final Font textPaneFont = UIManager.getFont("TextPane.font");
      final Document document = new DefaultStyledDocument();
      final MutableAttributeSet attrset = new SimpleAttributeSet();

      StyleConstants.setFontFamily(attrset, textPaneFont.getFamily());
      StyleConstants.setFontSize(attrset, textPaneFont.getSize());
      StyleConstants.setBold(attrset, textPaneFont.isBold());
      StyleConstants.setItalic(attrset, textPaneFont.isItalic());
      if (color != null) {
        StyleConstants.setForeground(attrset, color);
      }

      document.insertString(0, text, attrset);

      textComp.setEditorKit(getStyledEditorKit());
      textComp.setDocument(document);
      textComp.setCaretPosition(0);
    } catch (BadLocationException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Either displays a loaded report or, when built with a message, shows that message in red; each
   * constructor sets exactly one of the two fields and leaves the other null.
   */
  private final class AVReportPaneFiller implements Runnable {
    private final AvReport report;
    private final String message;

    AVReportPaneFiller(final AvReport report) {
      this.report = report;
      this.message = null;
    }

    AVReportPaneFiller(final String message) {
      this.message = message;
      this.report = null;
    }

    public void run() {
      if (report != null) {
        report.displayTo(component.report);
        // when new report loaded set report viewport to the top of Document
        component.reportScrollPane.getViewport().setViewPosition(new Point(0, 0));
      } else {
        setText(component.report, message, Color.RED);
        // The link stays disabled until start enables it again for a new alert with a report.
        component.viewInBrowserLink.setEnabled(false);
      }
    }
  }

  private final class AVReportLoadingThread implements Runnable {
    private final Alert alert;

    AVReportLoadingThread(final Alert alert) {
      this.alert = alert;
    }

    /**
     * Runs the filler on the event thread only while the editor still shows this same alert; if
     * another alert was selected or stop cleared the field, the result is dropped.
     */
    private void fillPane(final AVReportPaneFiller filler) {
      EventQueueUtilities.invokeInEdt(new Runnable() {
        public void run() {
          if (alert.equals(AlertEditor.this.alert)) {
            filler.run();
          }
        }
      });
    }

    public void run() {
      try {
        final AvReport report = getAlertManagerPrv().getAttachedAVReport(alert);

        fillPane(new AVReportPaneFiller(report));
      } catch (FileNotFoundException ex) {
        fillPane(new AVReportPaneFiller(
            ResourceUtils.getResourceString("cannotLoadReport",
                                              new Object[]{
                                                  ResourceUtils.getResourceString(
                                                      "cannotFindFile",
                                                      new Object[]{
                                                          alert.
                                                          getAttachedAvReportFileName()})})));
      } catch (IOException ex) {
        fillPane(new AVReportPaneFiller(
            ResourceUtils.getResourceString("cannotLoadReport",
                                              new Object[]{ex})));
      }
    }
  }

  public JComponent getComponent() {
    return component;
  }
}
