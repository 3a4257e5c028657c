/*
 * Dialog shell whose wizard behavior is delegated to a WizardDialogPanel that it builds around the
 * dialog's button panel. The dialog listens to that panel and maps its cancel, finish, heading and
 * help events to its own actions. Callers add pages and a sequencer, then call start, which starts
 * the panel, optionally packs and shows the dialog. The finished flag lives in the panel: finish
 * sets it and cancel clears it, and both dispose the dialog.
 */
package com.telteno.common.awt.wizard;

import com.telteno.common.awt.Closable;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Map;

public class WizardDialog extends PlainDialog implements Wizard, ActionListener, Closable
{
	/**
	 * Holds all the wizard state; most public methods pass straight through to it.
	 */
	private WizardDialogPanel wizardDialogPanel = null;
	
	/**
	 * Create wizard.
	 * @param	owner	Owner window.
	 * @param	title	Dialog title. Also wizard name.
	 */
	public WizardDialog (Window owner, String title) {
        // All public constructors go through the private one, with no finish label, mnemonic 0 and
        // help hidden unless they are given.
        this(owner, title, null, (char) 0, false);
    }

    public WizardDialog(Window owner, String title, boolean showHelp) {
        this(owner, title, null, (char) 0, showHelp);
    }

	/**
	 * Create wizard.
	 * @param	owner	Owner window.
	 * @param	title	Dialog title. Also wizard name.
	 * @param	finishLabel	Label for finish button.
	 * @param	finishMnemonic	Mnemonic for finish button.
	 */
    public WizardDialog (Window owner, String title, String finishLabel, char finishMnemonic) {
        this(owner, title, finishLabel, finishMnemonic, false);
    }

    private WizardDialog (Window owner, String title, String finishLabel, char finishMnemonic, boolean showHelp) {
		super("wizard", owner, title);

		// The panel gets the dialog's own button panel, and this dialog registers to receive its
		// action events.
		wizardDialogPanel = new WizardDialogPanel(title, this, getDialogButtonPanel(), finishLabel, finishMnemonic, showHelp);
		wizardDialogPanel.addActionListener(this);

        // Runs each time the dialog is shown, not only the first time.
        addComponentListener(new ComponentAdapter() {
            public void componentShown (ComponentEvent e) {
                // Set default focus once the dialog is shown.
                setDefaultFocus ();
            }
        });
		insertContent(null, wizardDialogPanel);
						
		// Set minimum size of wizard dialog window.
		Dimension rootPanePreferredSize = getPreferredSize();
		// The minimum size is at least 640x550. A preferred size of 500x600 gives a minimum of
		// 640x600.
		int width = Math.max(rootPanePreferredSize.width, 640);
		int height = Math.max(rootPanePreferredSize.height, 550);        
		Dimension dialogSize = new Dimension(width, height);
		setMinimumSize(dialogSize);
		
		// Set initial dialog size.
		pack();
    }
	
    public String getWizardName() {
        return wizardDialogPanel.getWizardName();
    }

    public Window getWindow() {
        return this;
    }

    public FOptionPane getOptionPane() {
        return wizardDialogPanel.getOptionPane();
    }

    public void actionPerformed(ActionEvent event) {
        // Events from any other source are ignored.
        if (event.getSource() == wizardDialogPanel) {
            // Event ids: 0 cancel, 1 finish, 2 heading, 3 help
            switch(event.getID()) {
                case 0:
                    requestClosing();
                break;
                case 1:
                    finish();
                break;
                case 2:
                    // The heading text arrives in the event's action command.
                    setHeading(event.getActionCommand());
                break;
                case 3:
                    help();
                break;
                default:
                break;
            }
        }
    }
	
    /**
     * Does nothing when there is no current page.
     */
    private void help(){
        WizardPage currentPage = wizardDialogPanel.getCurrentPage();
		if (currentPage != null) {
			currentPage.help();
		}
	}
	
	
	/**
	 * Set page sequencer to get info about sequence of wizard pages.
	 * @param wizardSequencer 
	 */
	public void setPagesSequencer(PagesSequencer wizardSequencer) {
		wizardDialogPanel.setPagesSequencer(wizardSequencer);
	}
 
	public void addPages(Map<String, WizardPage> wizardPages) {
		wizardDialogPanel.addPages(wizardPages);
	}
	
	public WizardPage getCurrentPage() {
		return wizardDialogPanel.getCurrentPage();
	}

	public boolean isLastPage() {
		return wizardDialogPanel.isLastPage();
	}
	
	public void start() {
		start(true);
	}
	
	/**
	 * Packing runs after the panel is started, so it measures the dialog as start leaves it.
	 */
	public void start(boolean autoPack) {
		wizardDialogPanel.start();

        if (autoPack) {
            pack();
        }

        show();
	}

    public final void show() {
        super.show();
    }

    public boolean isFinished() {
		return wizardDialogPanel.finished;
	}

    protected void setFinished (boolean finished) {
        wizardDialogPanel.finished = finished;
	}

    public void setDefaultFocus () {
		wizardDialogPanel.setDefaultFocus();
	}
	
	public final boolean next() {
		return wizardDialogPanel.next();
	}

	public final boolean back() {
		return wizardDialogPanel.back();
	}
	
	public final void defaultAction() {
		wizardDialogPanel.defaultAction();
	}
	
	public final void updateState() {
		wizardDialogPanel.updateState();
	}
	
	/**
	 * Marks the wizard unfinished and disposes it directly, without the confirmation that canClose
	 * asks for.
	 */
	public void cancel () {
        wizardDialogPanel.finished = false;
		dispose();
	}

    /**
     * The check short-circuits, so the confirmation is asked only when the panel allows closing.
     * An answer of 0 counts as confirmed.
     */
    public final boolean canClose() {
        return wizardDialogPanel.canClose()
               && (getOptionPane().askConfirmation(ResourceUtils.getResourceString("confirmationMessage", new Object[]{getWizardName()})) == 0);
    }

    /**
     * Marks the wizard finished before disposing, so isFinished reports true afterwards.
     */
    public void finish () {
        wizardDialogPanel.finished = true;
		dispose();
	}
	
	public void clear() {
		wizardDialogPanel.clear();
	}
}
