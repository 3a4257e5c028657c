package Wizard;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * WizardDialog is a JDialog that shows wizard pages (PagePanels) one at a
 * time in a CardLayout. Its view consists of these panels:
 *
 * <ul>
 *  <li> imagePanel
 *  <li> wizardPanel
 *  <li> separatorPanel
 *  <li> buttonPanel
 *
 * <P>Pages are grouped into ComponentWizards, which are walked through with
 * the next and previous buttons.
 */


public class WizardDialog extends JDialog implements KeyListener, Debug {

    protected static JTrace T = JTrace.CREATE_TRACE(WizardDialog.class);

    Border panelBorder                      = new BevelBorder(BevelBorder.RAISED);
    Border separatorBorder                  = new BevelBorder(BevelBorder.LOWERED);
    BorderLayout borderLayout1              = new BorderLayout();

    JPanel mainPanel                        = new JPanel();
    BorderLayout borderLayout3              = new BorderLayout();
    JPanel jPanel2                          = new JPanel();
    BorderLayout borderLayout2              = new BorderLayout();
    JPanel imagePanel						= new JPanel();
    JPanel buttonPanel                      = new JPanel();
    JPanel jPanel1                          = new JPanel();
    BorderLayout borderLayout4              = new BorderLayout();
    JPanel jPanel3                          = new JPanel();
    JPanel jPanel4                          = new JPanel();

    /**
     * Holds the current PagePanel within Wizard
     */
    private JPanel currentPage              = null;

    /**
     * The image shown in this WizardDialog.
     */
    private ImageIcon image                 = null;


    // button actions
	public static final int VISIBLE			= 0;
	public static final int ENABLE			= 1;
	public static final int SET_DEFAULT		= 2;

    // button ids
	public static final int NEXT_BTN		= 0;
	public static final int PREVIOUS_BTN	= 1;
	public static final int FINISH_BTN		= 2;
	public static final int CANCEL_BTN		= 3;

    /**
     * Consists of ComponentWizard, which normally include one or more
     * PagePanels in its inner layout.
     */
    private Vector wizards                  = new Vector();

    /**
     * currentWizard holds reference to this WizardDialog's ComponentWizard
     * which includes current (visible) PagePanel.
     */
    private ComponentWizard currentWizard   = null;

    /**
     * Indicates whether user pressed cancel button.
     */
    private boolean userPressedCancel       = true;

    JPanel wizardPanel                      = new JPanel();
    CardLayout pagesLayout                  = new CardLayout();
    FlowLayout flowLayout1                  = new FlowLayout();
    JPanel separatorPanel                   = new JPanel();
    FlowLayout flowLayout2                  = new FlowLayout();
    JButton previousBtn                     = new JButton();
    JToolBar jToolBar1                      = new JToolBar();
    JButton nextBtn                         = new JButton();
    JButton cancelBtn                       = new JButton();
    JButton finishBtn                       = new JButton();
    BorderLayout borderLayout5              = new BorderLayout();
    JPanel jPanel5                          = new JPanel();
    JPanel jPanel6                          = new JPanel();
    JPanel jPanel7                          = new JPanel();
    JLabel imageLabel                       = new JLabel();
    JPanel jPanel8                          = new JPanel();
    JPanel jPanel9                          = new JPanel();


	/**
	 * Constructor requires the parent window and the title of the dialog
	 * box.
	 */
	public WizardDialog( Frame parent,
						 String title,
						  Image image,
						 boolean modal )
    {
		super( parent, title, modal );
		// Any exception from building the layout is printed and swallowed; the dialog is still
		// constructed, possibly incomplete.
		try {

            // Registered before jbInit so Enter and Escape are handled when the dialog itself
            // holds focus.
            addKeyListener(this);  //this jDialog listens keyevents;
			jbInit();

			// associate the image (if available) with WizardDialog
			if ( image != null )
				setImage( image );


		} catch( Exception e ) {
			e.printStackTrace();
		}
	}


    /**
     * Adds a page to the wizard panel. The first page added becomes the
     * current page.
     */
    public void addPage( PagePanel page )
    {
        // The card name is page.toString(). setPage shows the card by the same toString(), so a
        // page's toString() must stay stable and distinct from other pages' while it is in the
        // wizard.
        wizardPanel.add( page.toString(), page );

        // The first page added becomes current and visible; later pages are only added as cards.
        if( currentPage == null ) {
            currentPage = page;
            setPage( currentPage );
        }
    }


    /**
     * Adds a wizard to this WizardDialog. The first wizard added becomes
     * the current wizard.
     */
    public void addWizard( ComponentWizard wizard )
    {
        // nextBtn_actionPerformed and previousBtn_actionPerformed use currentWizard, so at least
        // one wizard must be added before either runs.
        if( currentWizard == null ) currentWizard = wizard;

        wizards.addElement( wizard );
    }



    /**
     * SET_DEFAULT ignores value. Unknown button ids or actions do nothing.
     */
    private void btnDoAction( int btnID, int action, boolean value )
    {
        switch( btnID ) {

            case NEXT_BTN:

                if( action == VISIBLE ) nextBtn.setVisible( value );
                else if( action == ENABLE ) nextBtn.setEnabled( value );
                else if( action == SET_DEFAULT ) getRootPane().setDefaultButton( nextBtn );
                break;

            case PREVIOUS_BTN:

                if( action == VISIBLE ) previousBtn.setVisible( value );
                else if( action == ENABLE ) previousBtn.setEnabled( value );
                else if( action == SET_DEFAULT ) getRootPane().setDefaultButton( previousBtn );
                break;

            case CANCEL_BTN:

                if( action == VISIBLE ) cancelBtn.setVisible( value );
                else if( action == ENABLE ) cancelBtn.setEnabled( value );
                else if( action == SET_DEFAULT ) getRootPane().setDefaultButton( cancelBtn );
                break;

            case FINISH_BTN:

                if( action == VISIBLE ) finishBtn.setVisible( value );
                else if( action == ENABLE ) finishBtn.setEnabled( value );
                else if( action == SET_DEFAULT ) getRootPane().setDefaultButton( finishBtn );
                break;
        }
    }


    protected void cancelBtn_actionPerformed( ActionEvent e )
    {
        userPressedCancel = true;
        setVisible( false );
    }


    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so callers
     * need not declare it.
     */
    static Class loadClass(String name) {

  	  try {
  		 return Class.forName(name);
  	  } catch (ClassNotFoundException e) {
  		 throw new NoClassDefFoundError(e.getMessage());
        }
    } // end loadClass


    /**
     * Runs the action of the default button when enter is pressed.
     */
    private void defaultAction()    {

        // Finish is checked before next. A root pane has only one default button, so at most one
        // of the two actions runs per Enter.
        if( finishBtn.isDefaultButton() &&
            finishBtn.isEnabled() &&
            currentPage instanceof PagePanel ) {
            finishBtn_actionPerformed( null );
        }

        if( nextBtn.isDefaultButton() &&
            nextBtn.isEnabled() &&
            currentPage instanceof PagePanel ) {
            nextBtn_actionPerformed( null );
        }
    }

    /**
     * Sets given button disabled.
     */
    public void disableBtn( int btnID ) {
        btnDoAction( btnID, ENABLE, false );
    }


    /**
     * Sets given button enabled.
     */
    public void enableBtn( int btnID ) {
        btnDoAction( btnID, ENABLE, true );
    }


    /**
     * Causes action for finish button.
     */
    public void finishBtn_actionPerformed( ActionEvent e ) {
    	// The page can veto closing by returning false; the dialog then stays open and the result
    	// is unchanged. This needs a current page, since the call is made on currentPage.
    	if (!((PagePanel)currentPage).finishBtn_actionPerformed(null)) {
    		return;}

        // Only this path clears the flag. Every other way of hiding the dialog leaves
        // getReturnValue() at 0.
        userPressedCancel = false;
        setVisible( false );
    }


    /**
     * Shows first page of the given wizard
     */
    public void firstPage() {
        pagesLayout.first( wizardPanel );
    }


    public JButton getButton( int button ) {

        switch( button ) {
            case NEXT_BTN:
                return nextBtn;

            case PREVIOUS_BTN:
                return previousBtn;

            case FINISH_BTN:
                return finishBtn;

            case CANCEL_BTN:
                return cancelBtn;

            // Unknown ids return null rather than throwing.
            default:
                return null;
        }

    }


    /**
     * Returns 1 if WizardDialog was closed otherwise than by cancel,
     * ie. with Finish button, otherwise 0.
     */
    public int getReturnValue() {
        // userPressedCancel starts as true, so a dialog hidden without Finish reports 0.
        return ( userPressedCancel == false ) ? 1 : 0;
    }


    /**
     * Sets given button invisible.
     */
    public void hideBtn( int btnID ) {
        btnDoAction( btnID, VISIBLE, false );
    }


	/**
	 * Builds the components and layout of the dialog.
	 */

	public void jbInit()  throws Exception    {
        this.getContentPane().setLayout(borderLayout1);

        // Key events are delivered to the focus owner, so the main panel forwards its key presses
        // to the same handler the dialog uses.
        mainPanel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                WizardDialog.this.keyPressed(e);
            }
        });

        // Only the width of 150 matters here; the image panel sits in the WEST region of a
        // BorderLayout, which stretches its height.
        imagePanel.setPreferredSize(new Dimension(150, 10));
        imagePanel.setLayout(borderLayout5);
        mainPanel.setLayout(borderLayout3);
        buttonPanel.setPreferredSize(new Dimension(10, 40));
        buttonPanel.setLayout(flowLayout2);
        jPanel1.setPreferredSize(new Dimension(30, 4));
        jPanel3.setPreferredSize(new Dimension(10, 20));
        jPanel3.setMinimumSize(new Dimension(10, 20));
        jPanel4.setPreferredSize(new Dimension(10, 20));
        jPanel4.setMinimumSize(new Dimension(10, 20));
        separatorPanel.setLayout(flowLayout1);
        separatorPanel.setPreferredSize(new Dimension(10, 4));
        jToolBar1.setFloatable(false);
        jToolBar1.setPreferredSize(new Dimension(400, 27));
        nextBtn.setMargin(new Insets(2, 8, 2, 8));
        cancelBtn.setMargin(new Insets(2, 8, 2, 8));
        cancelBtn.setPreferredSize(new Dimension(85, 23));
        finishBtn.setMargin(new Insets(2, 8, 2, 8));
        jPanel5.setPreferredSize(new Dimension(15, 15));
        jPanel6.setPreferredSize(new Dimension(15, 15));
        jPanel8.setPreferredSize(new Dimension(15, 15));
        jPanel9.setPreferredSize(new Dimension(15, 15));
        finishBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finishBtn_actionPerformed(e);
            }
        });

        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelBtn_actionPerformed(e);
            }
        });
        nextBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextBtn_actionPerformed(e);
            }
        });
        jToolBar1.setBorderPainted(false);
        previousBtn.setMargin(new Insets(2, 8, 2, 8));
        previousBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previousBtn_actionPerformed(e);
            }
        });
        // Pages are cards in this layout; exactly one is visible at a time.
        wizardPanel.setLayout( pagesLayout );
        jPanel1.setLayout(borderLayout4);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        jPanel2.setLayout(borderLayout2);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(jToolBar1, null);
        jToolBar1.add(previousBtn, null);
        jToolBar1.add(nextBtn, null);

        // Two separators add a wider gap between the navigation buttons and Cancel.
        jToolBar1.addSeparator();
        jToolBar1.addSeparator();

        jToolBar1.add(cancelBtn, null);
        // Same wider gap between Cancel and Finish.
        jToolBar1.addSeparator();
        jToolBar1.addSeparator();

        jToolBar1.add(finishBtn, null);
        mainPanel.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(imagePanel, BorderLayout.WEST);
        imagePanel.add(jPanel5, BorderLayout.WEST);
        imagePanel.add(jPanel6, BorderLayout.SOUTH);
        imagePanel.add(jPanel7, BorderLayout.CENTER);
        jPanel7.add(imageLabel, null);
        imagePanel.add(jPanel8, BorderLayout.EAST);
        imagePanel.add(jPanel9, BorderLayout.NORTH);
        jPanel2.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jPanel3, BorderLayout.WEST);
        jPanel1.add(jPanel4, BorderLayout.EAST);
        jPanel1.add(separatorPanel, BorderLayout.CENTER);
        jPanel2.add(wizardPanel, BorderLayout.CENTER);

        // The window's close box does nothing. The dialog is left through Cancel, Finish or the
        // page's handlers.
        this.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        separatorPanel.setBorder( separatorBorder );
        setResizable( false );

    }    // end of jbInit()


    /**
     * Enter runs the action of the default button (finish or next),
     * escape runs the current page's cancel action.
     */
    public void keyPressed( KeyEvent e ) {

          if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
            defaultAction();
        }

          // Escape goes to the page's own cancel handler, not to cancelBtn_actionPerformed.
          // Whether the dialog closes, and the cancel flag, are left to the page.
          if( e.getKeyCode() == KeyEvent.VK_ESCAPE && currentPage instanceof PagePanel ) {
            ((PagePanel)currentPage).cancelBtn_actionPerformed(null);
        }


    }

    /**
     * Needs to be implemented as part of the KeyListener,
     * but is not implemented.
     */
    public void keyReleased( KeyEvent e ) {};


    /**
     * Needs to be implemented as part of the KeyListener,
     * but is not implemented.
     */
    public void keyTyped( KeyEvent e ) {};


    /**
     * Shows last page of the given wizard
     */
    public void lastPage() {
        pagesLayout.last( wizardPanel );
    }


	/**
	 * Implements the nextButton action.
	 */
	public void nextBtn_actionPerformed( ActionEvent e )    {
        PagePanel nextPage = null;

        // call nextBtn_actionPerformed() that could reside in panels
        // NOTE: if return value is false, we will not continue.
        if( currentPage != null &&
            !((PagePanel)currentPage).nextBtn_actionPerformed(null) ) return;


        // if this is not last page of current Wizard, select next.
        //
        nextPage = currentWizard.getNextPage( (PagePanel)currentPage );

        // this is last page of current Wizard, find next
        // Wizard having a non-null first page
        //
        if( nextPage == null ) {
            // Walks forward through the wizards until one has a non-null first page. This assumes
            // such a wizard exists. Past the end of the vector, elementAt throws
            // ArrayIndexOutOfBoundsException.
            int index;
            do {
                index = wizards.indexOf( currentWizard );
                currentWizard = (ComponentWizard)wizards.elementAt( index+1 );
                nextPage = currentWizard.getFirstPage();
            }while( nextPage == null );
        }

        if( nextPage != null ) {
            setPage( nextPage );
            currentPage = nextPage;
        }

    }


    /**
     * Shows the next card of the wizard panel.
     */
    public void nextPage() {
        pagesLayout.next( wizardPanel );
    }


	/**
	 * Overrides JDialog's pack(). Calculates proper panel sizes based on image
     * size, so WizardDialog looks ok.
	 */
	public void pack()	{
        // Without an image the normal pack is used.
        int imageHeight, imageWidth, scale;

        // count dialog size from image size
        if( image != null ) {
            imageHeight     = image.getIconHeight();
            imageWidth      = image.getIconWidth();
			imagePanel.setSize( imageWidth, imageHeight );

            // if wizardPanel has not been initialized set some constraints
            // to view.
            if( wizardPanel == null ) {

                scale   = (int)( imageWidth * 0.33 );
                setSize( imageWidth * 2 + scale,
                         imageHeight + 100 );
            }
            else
                setSize( imageWidth + wizardPanel.getPreferredSize().width + 100,
                (Math.max( imageHeight, wizardPanel.getPreferredSize().height ) + 100));
        }
        else
            super.pack();

    }  // end of pack()



	/**
	 * Implements the previousBtn action.
	 */
	public void previousBtn_actionPerformed( ActionEvent e )
    {
        PagePanel previousPage = null;

        // call previousBtn_actionPerformed() that could reside in panels
        // NOTE: if return value is false, we will not continue.
        if( currentPage != null &&
            ! ((PagePanel)currentPage).previousBtn_actionPerformed(null) ) return;


        // try to get previous page of this currentWizard
        previousPage = currentWizard.getPreviousPage( (PagePanel)currentPage );

        // this is first page of current Wizard, so get last page of Wizard
        // having non-null last page value
        if( previousPage == null ) {
            // Mirror of the forward walk: steps back until a wizard has a non-null last page.
            // Before index 0, elementAt(-1) throws ArrayIndexOutOfBoundsException.
            int index;
            do {
                index = wizards.indexOf( currentWizard );
                currentWizard    = (ComponentWizard) wizards.elementAt( index-1 );
                previousPage    = currentWizard.getLastPage();

            }while( previousPage == null );
        }

        if( previousPage != null ) {
            setPage( previousPage );
            currentPage = previousPage;
        }

    }


    /**
     * Shows the previous card of the wizard panel.
     */
    public void previousPage() {
        pagesLayout.previous( wizardPanel );
    }


    public void setCancelBtnText( String text ) {

        T.TRACE("got text for _CANCEL_ button: " + text);

        cancelBtn.setText( text );
    }


    /**
     * Sets given button as the default button.
     */
    public void setDefaultButton( int buttonID ) {
        btnDoAction( buttonID, SET_DEFAULT, true );
    }


    public void setFinishBtnText( String text ) {

        T.TRACE("got text for _FINISH_ button: " + text);

        finishBtn.setText( text );
    }


    /**
     * Updates the new image into WizardDialog. The image is wrapped in an
     * ImageIcon for the image label.
     *
     * Note: does not call pack(), so you need to do it.
     */
    public void setImage( Image newImage )    {
        // Stores the icon in the field that pack() reads, so the size calculation follows this
        // image.
        imageLabel.setIcon(image = new ImageIcon(newImage));
        imageLabel.setVisible( true );
        imageLabel.validate();
    }


    /**
     * One may load image from package as follows:
     * resourceName = "images/WizardDisney.gif" e.g.
     */
    public void setImage( String resourceName )
    {
        try {
            // Class.getResource resolves the name relative to this class's package unless it
            // starts with "/". This overload does not set the image field, so pack() ignores an
            // image loaded this way.
            imageLabel.setIcon( new ImageIcon( this.getClass().getResource( resourceName ) ) );
        }
        catch (Exception e) {
            // Load failures are only printed; the label keeps its previous icon.
            System.out.println( "exception trying to read picture from: " + resourceName + " " +
                                e.toString() );
        }
    }


    public void setNextBtnText( String text ) {

        T.TRACE("got text for _NEXT_ button: " + text);

        nextBtn.setText( text );
    }


    /**
     * Sets page panel to be shown in the wizard. Lets the page update its
     * title, image, buttons and default focus.
     */
    public void setPage( JPanel panel ) {

        // Anything that is not a PagePanel is ignored. The page updates title, image, buttons and
        // focus before its card is shown.
        if( panel instanceof PagePanel ) {

            currentPage = panel;

            ((PagePanel)currentPage).setPageTitle();

            ((PagePanel)currentPage).setPageImage();

            ((PagePanel)currentPage).setButtons();

            ((PagePanel)currentPage).setDefaultFocus();

            // show the page panel in the CardLayout
            pagesLayout.show( wizardPanel, panel.toString() );
        }

    }


    public void setPreviousBtnText( String text ) {

        T.TRACE("got text for _PREVIOUS_ button: " + text);

        previousBtn.setText( text );
    }


    /**
     * Sets the wizard's page vector
     */
    public void setWizardPageVector( Vector wizardPageVector ) {

        wizardPanel.removeAll();

        // add each page to the wizard panel, keyed by its index
        for( int i=0; i < wizardPageVector.size(); i++ ) {

            // Pages added here are keyed by position ("0", "1", ...), not by toString() as in
            // addPage. The order-based calls nextPage, previousPage, firstPage and lastPage still
            // reach them. removeAll leaves currentPage as it was.
            wizardPanel.add( String.valueOf( i ),
            ((Component) wizardPageVector.elementAt( i )) );
        }

    }


    /**
     * Sets given button visible.
     */
    public void showBtn( int btnID ) {
        btnDoAction( btnID, VISIBLE, true );
    }


} //end of class WizardDialog
