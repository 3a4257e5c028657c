/*
 * Non-resizable frame that hosts a WizardDialogPanel and passes almost every Wizard call straight
 * to it. Cancel, Escape and the close box all end as a WINDOW_CLOSING event, on which the frame
 * itself does nothing. canClose asks the panel first and then shows a yes/no confirmation whose
 * text is built from the title. finish and cancel set the panel's finished flag before disposing,
 * and isFinished reports that flag afterwards. show and hide drive a helper thread that waits on a
 * latch, so a caller can join getThread() to wait until the frame is hidden.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.FancyWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A window or frame that is wizard, with the fancy title bar that shows the product logo.
 *  
 */
public class FancyWizardFrame extends FFrame implements Wizard, ActionListener, Closable {
    
    private WizardDialogPanel wizardDialogPanel = null;
    
    private FOptionPane optionPane = null;
    
    private String cancelMessage = null;
    private String cancelMessageTitle = null;
    
    public FancyWizardFrame(String title) {
        this(title, false, false);
    }

    public FancyWizardFrame(String title, boolean showHelp) {
        this(title, showHelp, false);
    }

    public FancyWizardFrame(String title, boolean showHelp, boolean showPath) {
        super(title, true);
        
        setResizable(false);
        
        // The panel reports Cancel, Finish, title and help requests back through the action
        // listener registered next.
        wizardDialogPanel = new WizardDialogPanel(title, this, showHelp, showPath);
        wizardDialogPanel.addActionListener(this);
        // Default focus is applied when the window first opens, once its components can take
        // focus.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                setDefaultFocus();
            }
        });
        
        // The title is read here, once; a later ChangeTitleCommand changes the window title but
        // not the confirmation text.
        setupCancelMessage();
        
        getContentPane().add(wizardDialogPanel);
        // As WizardDialog: never below 640x550, so pack() leaves room for the largest page.
        setMinimumSize(new Dimension(640, 550));

        // Escape posts WINDOW_CLOSING, so it takes the same route as the close box and the Cancel
        // button.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispatchEvent(new WindowEvent(FancyWizardFrame.this, WindowEvent.WINDOW_CLOSING));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The frame does not close by itself on WINDOW_CLOSING; the close decision is left to
        // whoever handles that event.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }
    
    /**
     * Trailing characters that are not letters or digits are cut from the title before it goes
     * into the confirmation message. "Install..." gives "Install", and a null or all-punctuation
     * title gives "". The title is read at construction time.
     */
    protected void setupCancelMessage() {
        String title = getTitle();
        StringBuffer buffer = new StringBuffer(title != null ? title : "");
        int i = buffer.length();
        while(--i >= 0 && !Character.isLetterOrDigit(buffer.charAt(i)));
        cancelMessageTitle = ResourceUtils.getResourceString("confirmationMessageTitle");
        cancelMessage = ResourceUtils.getResourceString("confirmationMessage", buffer.substring(0, i + 1));
    }
    
    /**
     * Only events from this frame's own panel are handled. Cancel is turned into WINDOW_CLOSING
     * instead of closing directly, so it goes through the same close handling as Escape.
     */
    public void actionPerformed(ActionEvent event) {
        // Events from any other source are ignored. The switch is on the event ID rather than the
        // command string, and unknown IDs fall through unhandled.
        if(event.getSource() == wizardDialogPanel)
            switch(event.getID()) {
            case WizardDialogPanel.CancelCommand:
                dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
                break;
                
            case WizardDialogPanel.FinishCommand:
                finish();
                break;
                
            case WizardDialogPanel.ChangeTitleCommand:
                // The new title travels in the event's action command.
                setTitle(event.getActionCommand());
                break;
                
            case WizardDialogPanel.HelpCommand:
                help();
                break;
            }
    }
    
    private void help() {
        WizardPage page = wizardDialogPanel.getCurrentPage();
        if (page != null) {
        	page.help();
        }
    }
    
    public void addPage(WizardPage page, String name) {
        wizardDialogPanel.addPage(page, name);
    }
    
    public final void removePage(WizardPage page) {
        wizardDialogPanel.removePage(page);
    }
    
    public final void setNextPageName(String page, String nextPage) {
        wizardDialogPanel.setNextPageName(page, nextPage);
    }
    
    public final void setPrevPageName(String page, String prevPage) {
        wizardDialogPanel.setPrevPageName(page, prevPage);
    }
    
    public final WizardPage getCurrentPage() {
        return wizardDialogPanel.getCurrentPage();
    }
    
    public WizardPage getFirstPage() {
        return wizardDialogPanel.getFirstPage();
    }
    
    public boolean isLastPage() {
        return wizardDialogPanel.isLastPage();
    }
    
    public void start() {
        wizardDialogPanel.start();
        // Packing after start() sizes the frame with the first page showing.
        pack();
    }
    
    /**
     * The latch and the thread are replaced together in show once the latch has been released. A
     * given thread is started at most once.
     */
    private CountDownLatch hidden = new CountDownLatch(1);

    private Thread subsidiaryThread = waitingThread(hidden);

    private static Thread waitingThread(final CountDownLatch latch) {
        return new Thread("subsidiaryThread") {
            public void run() {
                try {
                    // An interrupt ends the wait just as countDown does.
                    latch.await();
                } catch (InterruptedException e) {
                    // ends the thread
                }
            }
        };
    }
    
    /**
     * A thread that is started on show()
     * and waits until hide(), so the caller can join it.
     * 
     */
    public final Thread getThread() {
        return subsidiaryThread;
    }

    public void show() {
        // A count of 0 means hide has already run. A fresh latch and thread let a second show be
        // joined again, while a Thread obtained before this point still refers to the ended one.
        if (hidden.getCount() == 0) {
            hidden = new CountDownLatch(1);
            subsidiaryThread = waitingThread(hidden);
        }
        // A repeated show without hide finds the thread already running and does not start it
        // again; starting a Thread twice throws IllegalThreadStateException.
        if (subsidiaryThread.getState() == Thread.State.NEW)
            subsidiaryThread.start();
        super.show();
    }

    /**
     * Hide this object. The waiting thread ends.
     */
    public void hide() {
        // countDown on a latch already at zero has no effect, so a repeated hide changes nothing
        // here.
        hidden.countDown();
        super.hide();
    }

    public final void setDefaultFocus() {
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
    
    public void cancel() {
        // The flag is set before dispose(), so isFinished() already gives the outcome once the
        // frame closes.
        wizardDialogPanel.finished = false;
        dispose();
    }
    
    public final boolean canClose() {
        // Created on first use and kept, so every confirmation reuses one option pane.
        if(optionPane == null)
            optionPane = new FOptionPane(this, cancelMessageTitle);

        // The confirmation is asked only while Cancel is enabled, and an answer of 0 counts as
        // yes. The option pane is created once and reused.
        return wizardDialogPanel.canClose() && optionPane.askConfirmation(cancelMessage) == 0;
    }
    
    public void finish() {
        wizardDialogPanel.finished = true;
        dispose();
    }
    
    public boolean isFinished() {
    	return wizardDialogPanel.finished;
    }
    
    /**
     * Set this wizard consider as a finished when it's closed.
     * @param finished true if finished.
     */
    protected void setFinished(boolean finished) {
        // Unlike finish and cancel, this only sets the flag and leaves the frame open.
        wizardDialogPanel.finished = finished;
    }
    
    public Window getWindow() {
        return this;
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#getWizardPage(java.lang.String)
     */
    public WizardPage getWizardPage(String pageName) {
        return wizardDialogPanel.getWizardPage(pageName);
    }
    
    public String getSummaryInformation() {
        return wizardDialogPanel.getSummaryInformation();
    }
    
    public void clear() {
        wizardDialogPanel.clear();
    }

    public WindowTitleBar createWindowTitleBar() {
        return new FancyWindowTitleBar(this);
    }

    public void setProductLogo(Icon productLogo) {
        // Takes effect only when the title bar is the fancy one.
        WindowTitleBar titleBar = getRootPane().getWindowTitleBar();
        // With any other title bar the logo is silently ignored.
        if (titleBar instanceof FancyWindowTitleBar) {
            ((FancyWindowTitleBar)titleBar).setProductLogo(productLogo);
        }
    }
}
