package com.telteno.fspmc.ui.advanced;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.WizardLayout;
import com.telteno.common.style.Style;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.editor.EditorPane;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSplitPane;
import javax.swing.Timer;

import org.w3c.dom.Element;

/**
 * Base class for views in the advanced mode of FSPMC.
 * View has left pane for selecting edited content, and right pane for mode specific content.
 * The right pane part can be either editor or some specific helper UI component such
 * as wizard.
 */
public abstract class AdvancedModeView extends SinglePageView
{
    private final FPanel mainPanel;

    private final FPanel contentPanel;
    private final FSplitPane splitPane;

    private final EditorPane editorPane;
    private final Timer editorUpdateTimer;

    private final WizardLayout contentPanelLayout = new WizardLayout();

    /**
     * Creates new view object.
     *
     * @param  fspmc     Owning FSPMC object.
     * @param  ui        GUI mode this view belongs to.
     * @param  viewNode  XML element for this view.
     */
    protected AdvancedModeView(
        final FspmcApi fspmc,
        final CustomGuiMode ui,
        final Element viewNode)
    {
        super(fspmc, ui, viewNode);

        editorPane = new EditorPane(fspmc, this);

        editorUpdateTimer = createEditorUpdateTimer();

        // The left side starts null and the editor sits on the right. A resize weight of 0.0 gives
        // all extra width to the editor side.
        splitPane = new FSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, null, editorPane.getContainer());
        splitPane.setResizeWeight(0.0);

        contentPanel = new FPanel(contentPanelLayout);
        contentPanel.add(splitPane);

        final FSeparator separator = new FSeparator(true, Style.BORDER_COLOR,1);
        mainPanel = new FPanel(new FGridBagLayout());

        mainPanel.add(getPageHeading(),
                FGridBagLayout.getSharedConstraints(
                    0, 0, 1, 1,
                    1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                    0, 0, 0, 0));
        mainPanel.add(separator,
                FGridBagLayout.getSharedConstraints(
                    0, 1, 1, 1,
                    1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                    10, 0, 0, 0));

        // This is the only row with weighty 1.0, so it takes all extra vertical space.
        mainPanel.add(contentPanel,
                FGridBagLayout.getSharedConstraints(
                    0, 2, 1, 1,
                    1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH,
                    0, 0, 0, 0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FPanel getComponent()
    {
        return mainPanel;
    }

    @Override
    public void initUi(final Element viewNode)
    {
        super.initUi(viewNode);

        // Runs after super.initUi, so the view is initialized before sync is set up.
        initSync();

        // Read as a pixel position for the divider, not as a proportion.
        int userDivider2Location = fspmc.getSessionManager().getIntProperty("fsa.ui.editorProportion");
        splitPane.setDividerLocation(userDivider2Location);
    }

    /**
     * Initializes sync property of all components contained in the view.
     */
    protected abstract void initSync();

    /**
     * Creates editor update timer.
     */
    private Timer createEditorUpdateTimer()
    {
        // The delay is in milliseconds from the session property. Together with setRepeats(false)
        // and restart() in updateEditorLater, each call pushes the update back. For example, with
        // a 300 ms delay, calls at 0, 100 and 200 ms give one update at 500 ms.
        Timer timer = new Timer(
                fspmc.getSessionManager().getIntProperty("fsa.ui.selectionUpdateDelay"),
                new ActionListener()
                        {
                            public void actionPerformed(final ActionEvent e)
                            {
                                editorPane.updateEditor();
                            }
                        }
                );

        timer.setRepeats(false);

        return timer;
    }

    /**
     * Gets split pane component in the lower part of the UI.
     *
     * @return  Split pane object.
     */
    public FSplitPane getSplitPane()
    {
        return splitPane;
    }

    public FPanel getContentPanel()
    {
        return contentPanel;
    }

    public WizardLayout getContentPanelLayout()
    {
        return contentPanelLayout;
    }

    /**
     * Gets editor pane.
     *
     * @return  Editor pane.
     */
    public EditorPane getEditorPane()
    {
        return editorPane;
    }

    /**
     * Updates the configuration editor to show currently selected node, asynchronous.
     */
    @Override
    public void updateEditor()
    {
        // Queues the update on the event thread and returns without waiting.
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                editorPane.updateEditor();
            }
        });
    }

    /**
     * Updates the configuration editor to show currently selected node, using delay.
     */
    public void updateEditorLater()
    {
        editorUpdateTimer.restart();
    }

    /**
     * Updates the help output label.
     *
     * @param  helpText   Help text describing the contained property. HTML is allowed.
     * @param  hidePanel  Hides or opens the help panel.
     */
    @Override
    public void updateHelpText(final String helpText, final boolean hidePanel)
    {
        editorPane.setHelp(helpText, hidePanel);
    }

    /**
     * Gets classname of currently displayed editor in this page.
     *
     * @return  Editor classname or null if no editor.
     */
    public abstract String getCurrentEditorClassName();

    /**
     * Gets MIB file for currently displayed editor in this page.
     *
     * @return  Editor MIB or null if no editor or no MIB.
     */
    public abstract MIB getCurrentEditorMIB();

    /**
     * Gets description for currently displayed editor in this page.
     *
     * @return  Editor description or null if no editor or no description.
     */
    public abstract String getCurrentEditorDescription();

    @Override
    protected final void viewChanging()
    {
        super.viewChanging();

        // Only the view currently shown stops its editor.
        if (isCurrentView())
        {
            editorPane.stopEditor();
        }
    }

    @Override
    protected final void viewChanged()
    {
        super.viewChanged();

        // Refreshes only when this view is current, so hidden views do no update work.
        if (isCurrentView())
        {
            update();
        }
    }

    @Override
    protected final void domainSelectionChanged()
    {
        super.domainSelectionChanged();

        if (isCurrentView())
        {
            update();
        }
    }

    public abstract void update();

    /**
     * @param exiting  Whether the application is exiting.
     */
    @Override
    public void dispose(final boolean exiting)
    {
        editorPane.dispose();

        // The timer is stopped only when the application is not exiting.
        if (!exiting)
        {
            editorUpdateTimer.stop();
        }

        super.dispose(exiting);
    }
}
