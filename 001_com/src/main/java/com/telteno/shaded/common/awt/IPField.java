package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FEventListenerList;
import com.telteno.shaded.common.util.FUtils;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A panel for entering an IP address, either in a single text field
 * or in four separate text fields.
 */
public final class IPField extends FPanel implements UndoableEditListener {
    /** JTrace instance for debug printouts */
    static final JTrace T = JTrace.CREATE_TRACE();

    /** Trace control flag */
    static final boolean DEBUG = false;

    /**
     * Flag that describes are user having single or multiple text field
     */
    private boolean inplace = false;

    /**
     * Flag that describes, is setIP call internal or not.
     */
    private boolean internalSet = false;


    /**
     * The inplace IP field in case when inplace == true
     */
    private final JTextField ipTextField = new FTextField(new IPDocument());

    /**
     * The array order is the focus order used by dot, space and overflow input; the inner classes
     * find their own position by searching it.
     */
    private final JTextField ipFields[] = {
        new IPTextField(),
        new IPTextField(),
        new IPTextField(),
        new IPTextField()
    };

    /**
     * Fields stored separately
     * Splitted fields in case when inplace == false
     */
    JTextField ipField0 = ipFields[0];
    JTextField ipField1 = ipFields[1];
    JTextField ipField2 = ipFields[2];
    JTextField ipField3 = ipFields[3];

    /**
     * The wrapping panel to wrap all IPFields in case when inplace == false
     */
    FPanel wrapPanel = null;

    /** Event listeners used by the support code. */
    protected final FEventListenerList IPlisteners = new FEventListenerList();

    /**
     * Create a new IP field with four separate fields.
     */
    public IPField() {
        this( false );
    }

    /**
     * Create a new IP field.
     * @param inplace - if true, use a single text field instead of four separate ones.
     */
    public IPField( boolean inplace ) {
        super(false);

        this.inplace = inplace;

        if (inplace)
        {
            ipTextField.enableInputMethods(false);
            setLayout(new BorderLayout());
            add(ipTextField,BorderLayout.CENTER);

            // Every edit of the single field's document fires an IPEvent through
            // undoableEditHappened.
            ipTextField.getDocument().addUndoableEditListener(this);
        }
        else
        {
            Font lFont = new Font("Dialog", Font.BOLD, 20);

            // The dots use a 20-point bold font; removing 10 pixels from their height keeps the
            // separators from making the row taller than the fields.
            class ResizedLabel extends FLabel {
                ResizedLabel(String text) {
                    super(text);
                }

                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    d.height = d.height-10;
                    return d;
                }
                public Dimension getMinimumSize() {
                    Dimension d = super.getMinimumSize();
                    d.height = d.height-10;
                    return d;
                }
            }

            JLabel label1 = new ResizedLabel(".");
            JLabel label2 = new ResizedLabel(".");
            JLabel label3 = new ResizedLabel(".");

            label1.setFont(lFont);
            label2.setFont(lFont);
            label3.setFont(lFont);

            setLayout(new FGridBagLayout());

            Dimension size = ipField0.getPreferredSize();
            int preferredWidth = size.width;
            // Height trimmed by 2 pixels; addNotify later replaces the preferred size of all four
            // fields.
            int preferredHeight = size.height - 2;
            ipField0.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
            ipField1.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
            ipField2.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
            ipField3.setPreferredSize(new Dimension(preferredWidth, preferredHeight));

            FontMetrics fm = ipField0.getFontMetrics(ipField0.getFont());
            int contentWidth = fm.stringWidth("999");
            size = ipField0.getMinimumSize();
            // Minimum width leaves room for three digits on top of the field's own minimum, e.g. a
            // minimum of 6 and a "999" width of 21 give 27.
            int minimumWidth = size.width + contentWidth;
            int minimumHeight = size.height - 2;
            ipField0.setMinimumSize(new Dimension(minimumWidth, minimumHeight));
            ipField1.setMinimumSize(new Dimension(minimumWidth, minimumHeight));
            ipField2.setMinimumSize(new Dimension(minimumWidth, minimumHeight));
            ipField3.setMinimumSize(new Dimension(minimumWidth, minimumHeight));

            ipField0.setColumns(4);
            ipField1.setColumns(4);
            ipField2.setColumns(4);
            ipField3.setColumns(4);

            wrapPanel = new FPanel(new FGridBagLayout());
            // Fields get horizontal weight 1.0 and the dots 0.0, so extra width is shared by the
            // fields; fields sit at even grid columns, dots at odd ones.
            wrapPanel.add(ipField0,  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));
            wrapPanel.add(label1,    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));
            wrapPanel.add(ipField1,  FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));
            wrapPanel.add(label2,    FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));
            wrapPanel.add(ipField2,  FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));
            wrapPanel.add(label3,    FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));
            wrapPanel.add(ipField3,  FGridBagLayout.getSharedConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));

            add(wrapPanel,  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                                GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0, 0));

            // One listener instance is shared by all four fields, so its hasFocusInFields flag
            // covers the whole group and a move between fields fires no second gained event.
            FocusListener fieldsFocusListener = new IPFieldFocusListener();
            UndoableEditListener undoableEditListener = this;
            for (int i = 0; i < 4; i++) {
                ipFields[i].getDocument().addUndoableEditListener(undoableEditListener);
                ipFields[i].addFocusListener(fieldsFocusListener);
            }

            // Tabbing forward from the last field returns to the first.
            ipField3.setNextFocusableComponent(ipField0);
        }
    }

    /**
     * Override the superclass method to return the size required to represent
     * this component effectively.
     * @return a dimension object describing the size required.
     */
    public final Dimension getPreferredSize() {

        return inplace ? ipTextField.getPreferredSize() : wrapPanel.getPreferredSize();
    }

    /**
     * When the value changes, fire an IPEvent.
     */
    public final void undoableEditHappened(UndoableEditEvent e) { fireIPEvent(new IPEvent(this, 0)); }

    /**
     * When added to a parent, set the preferred size.
     */
    public final void addNotify() {
        super.addNotify();

        if (!inplace) {
            // Detached so the temporary "222 " text and its restoration fire no IPEvent.
            ipField0.getDocument().removeUndoableEditListener(this);

            String temp = ipField0.getText();
            ipField0.setText("222 ");
            Dimension dimension = ipField0.getPreferredSize();
            // Every field gets the size read while the first one shows the sample text.
            for (int i = 0; i < 4; i++)
                ipFields[i].setPreferredSize(dimension);
            ipField0.setText(temp);

            ipField0.getDocument().addUndoableEditListener(this);
        }
    }

    /**
     * Set the IP field to a string
     * @param ips the new value of the IP field as a string
     * @exception IllegalArgumentException if a part is not a number or is outside 0..255
     */
    public final void setIP(String ips) throws IllegalArgumentException {
        // Returns early when FUtils.equal reports the current value equal to ips, so an unchanged
        // value rewrites nothing.
        if (FUtils.equal(getIP(), ips))
            return;

        if (inplace)
        {
            // a flag here is needed to prevent processing of insertString()
            // on our way to internal infinite loop... :)
            internalSet = true;
            // With internalSet raised, IPDocument inserts the text without validation; with the
            // listener removed, a programmatic set fires no IPEvent.
            ipTextField.getDocument().removeUndoableEditListener(this);

            ipTextField.setText(ips);

            ipTextField.getDocument().addUndoableEditListener(this);

            internalSet = false;

            return;
        }

        // non-in-place:
        if ((ips != null) && !ips.trim().equals("")) {

            // check how many dots do we have.
            // part count is dot count + 1
            int dotNum = 0;
            for (int i = ips.indexOf('.'); i != -1; i=ips.indexOf('.', i+1))
                dotNum++;
            if (dotNum > 3)
                throw new IllegalArgumentException(Resources.get("error3"));

            try {
                int beg = 0, end = 0;
                for (int i = 0; i < dotNum+1; i++) {
                    end = ips.indexOf('.', beg);
                    if (end == -1) {
                        end = ips.length();
                    }
                    String n = ips.substring(beg, end).trim();

                    // An empty part leaves its field blank instead of failing, so "10..0.1" is
                    // accepted with the second field empty.
                    if (!n.equals("")) {
                        int b = Integer.parseInt(n);
                        // parseInt accepts a sign, so a part like "-1" reaches this check and is
                        // rejected here.
                        if (b < 0 || b > 255) {
                            throw new IllegalArgumentException(Resources.get("error2", ""+b));
                        }
                    }

                    // The listener is detached around each write so setIP fires no IPEvent.
                    ipFields[i].getDocument().removeUndoableEditListener(this);
                    ipFields[i].setText(n);
                    ipFields[i].getDocument().addUndoableEditListener(this);

                    // Moves past the dot ending this part; after the last part indexOf returns -1
                    // and beg becomes 0, but the loop has ended.
                    beg = ips.indexOf('.', beg)+1;
                }
                // Fields without a part in ips are cleared, again without IPEvents.
                for (int i = dotNum+1; i < 4; i++) {
                    ipFields[i].getDocument().removeUndoableEditListener(this);
                    ipFields[i].setText("");
                    ipFields[i].getDocument().addUndoableEditListener(this);
                }
            } catch (NumberFormatException e) {
                // Non-numeric parts are reported as IllegalArgumentException, the only exception
                // type this method declares.
                throw new IllegalArgumentException(Resources.get("error3"));
            }
        }
        else {
            // Null or blank input clears all four fields, again without IPEvents.
            for (int i = 0; i < 4; i++) {
                ipFields[i].getDocument().removeUndoableEditListener(this);
                ipFields[i].setText("");
                ipFields[i].getDocument().addUndoableEditListener(this);
            }
        }
    }

    /**
     * Get the IP value as a string
     * @return the IP value as a string
     */
    public final String getIP() {

        if (inplace)
            return ipTextField.getText();

        // Fields are joined with dots after trimming, e.g. "10", "", "", "1" gives "10...1". Only
        // all-empty fields, "...", map to the empty string.
        StringBuffer ip = new StringBuffer(ipField0.getText().trim());
        for (int i = 1; i < 4; i++) {
            ip.append('.');
            String text = ipFields[i].getText().trim();
            ip.append(text);
        }
        String ips = ip.toString();
        if (ips.equals("...")) ips = "";
        return ips;
    }

    /**
     * Add a listener to this IP field
     * @param l the new listener
     */
    public final void addIPListener(IPListener l) {
        IPlisteners.add(l);
    }

    /**
     * Remove a change listener from this filed
     * @param l the listener that should be removed
     */
    public final void removeIPListener(IPListener l) {
        IPlisteners.remove(l);
    }

    /**
     * Inform all listeners that something has changed.
     */
    protected final void fireIPEvent(IPEvent event) {

        // Get a list of all the listeners and then run through the listeners
        // and report the change.
        Object[] listeners = IPlisteners.getListenerList();
        for (int i = listeners.length - 1; i >= 0; --i) {
            // Wrap changes to listeners in a try...catch block so that an
            // exception thrown by one listener isn't thrown out of
            // fireIPEvent.
            try {
                ((IPListener)listeners[i]).IPValueChanged(event);
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

    /**
     * Override the superclass method to add the KeyListener to the inner
     * text fields.
     * @param l the new KeyListener
     */
    public final void addKeyListener(final KeyListener l) {
        // Key events arrive at the inner fields, which hold keyboard focus, so listeners are
        // attached there.
        if (inplace)
            ipTextField.addKeyListener(l);
        else
            for (int i = 0; i < 4; i++)
                ipFields[i].addKeyListener(l);
    }

    /**
     * Remove a Key listener.
     * @param l the listener to be removed.
     */
    public final void removeKeyListener(final KeyListener l) {
        if (inplace)
            ipTextField.removeKeyListener(l);
        else
            for (int i = 0; i < 4; i++)
                ipFields[i].removeKeyListener(l);
    }

    /**
     * Change the foreground color of this panel and its inner text fields.
     * @param fg new foreground color to be painted.
     */
    public final void setForeground(Color fg) {
        super.setForeground(fg);

        // When this runs during superclass construction, ipFields is still null and only the
        // panel's own color is set.
        if (inplace)
        {
            ipTextField.setForeground(fg);
            ipTextField.repaint();
        }
        else if (ipFields != null)
            for (int i = 0; i < 4; i++)
            {
                ipFields[i].setForeground(fg);
                ipFields[i].repaint();
            }
    }

    /**
     * Set the background color of inner text fields
     */
    public final void setFieldsBackground(Color color) {
        if (inplace)
            ipTextField.setBackground(color);
        else
            for (int i = 0; i < 4; i++)
                ipFields[i].setBackground(color);
    }

   /**
    * Get the editable state of the field.
    * @return returns true if the field is editable.
    */
    public final boolean isEditable() {

        if (inplace)
            return ipTextField.isEditable();
        else if (ipFields != null && ipField0 != null)
            return ipField0.isEditable();

        // Reached while ipFields or ipField0 is still null, during superclass construction.
        return true;
    }


   /**
    * Set the editable state of the field
    * @param flag if true, text is editable
    */
    public final void setEditable(boolean flag) {

        if (inplace)
        {
            ipTextField.setEditable(flag);
        }
        else
            for (int i = 0; i < 4; i++)
                ipFields[i].setEditable(flag);
    }

   /**
    * Set the enabled state of the component
    * @param flag if true, component is enabled.
    */
    public void setEnabled(boolean flag) {
        // The inner fields follow flag through their editable state only; their enabled state is
        // left unchanged.
        super.setEnabled(flag);

        if (inplace)
            ipTextField.setEditable(flag);
        else
            for (int i = 0; i < 4; i++)
                ipFields[i].setEditable(flag);
    }


    /**
    * Focus listeners notified when the focus enters or leaves the separate fields.
    */
    protected final FEventListenerList focusListeners = new FEventListenerList();

    /**
    * Register the focus listener to the proper FEventListenerList
    */
   public final void addFocusListener(final FocusListener focusListener) {

        // ipFields is still null only while the superclass constructor runs, because field
        // initializers run after it returns; listeners added then go to the panel itself.
        if (ipFields == null)
        {
            super.addFocusListener(focusListener);
        }
        else if (inplace)
            ipTextField.addFocusListener(focusListener);

        else {
            // In split mode listeners are kept here and notified by fireFocusEvent once when focus
            // enters the group and once when it leaves.
            focusListeners.add(focusListener);
        }
    }

    /**
    * Deregister the focus listener
    */
    public final void removeFocusListener(final FocusListener focusListener) {

        // Removed from the panel too, since a listener added during superclass construction was
        // registered there rather than in focusListeners.
        super.removeFocusListener(focusListener);

        if (ipFields  != null)
        {
            if (inplace)
                ipTextField.removeFocusListener(focusListener);
            else
                focusListeners.remove(focusListener);
        }
    }

   /**
    * Emit a focus event with this component as its source
    */
   protected final void fireFocusEvent(final FocusEvent event) {
       Object[] listenerList = focusListeners.getListenerList();
       // Re-sourced to this panel so listeners see the IPField rather than an inner field; the
       // temporary flag is kept.
       FocusEvent modifiedFocusEvent = new FocusEvent(this, event.getID(), event.isTemporary());

       // Any ID other than FOCUS_LOST is delivered as focusGained.
       boolean isFocusLost = event.getID() == FocusEvent.FOCUS_LOST;
       for (int i = listenerList.length; --i >= 0;)
       {
           try {
               FocusListener focusListener = (FocusListener)listenerList[i];
               if (isFocusLost)
                   focusListener.focusLost(modifiedFocusEvent);

               else
                   focusListener.focusGained(modifiedFocusEvent);
           } catch (RuntimeException ex) {
               ErrorLog.log(ex);
           }
       }
   }

   /**
    * Override superclass method because this is more complex class
    */
   public boolean hasFocus()
   {
       // Focus on any inner field counts as focus on the panel; the deferred focusLost check
       // relies on this.
       if (ipFields != null)
           if (inplace)
               return super.hasFocus() || ipTextField.hasFocus();
           else
           {
               return super.hasFocus() ||
                     ipField0.hasFocus() || ipField1.hasFocus() || ipField2.hasFocus() || ipField3.hasFocus();
           }
       else
           return super.hasFocus();
   }

   /*
    * This nested class listens focus on fields when not inplace
    * and creates required events for global focusListener
    */
   private final class IPFieldFocusListener extends FocusAdapter {

       private boolean hasFocusInFields = false;

       public void focusGained(FocusEvent e) {
           if (!hasFocusInFields) {
               fireFocusEvent(e);
               hasFocusInFields = true;
           }
       }

       public void focusLost(FocusEvent d) {
           final FocusEvent e = d;
           // Deferred so that, when focus moves from one inner field to the next, the next field
           // already holds focus when the check runs. The panel then fires no lost event for a
           // move inside the group, only when focus leaves all four fields.
           EventQueueUtilities.invokeLater(new Runnable() {
               public void run () {
                   if (!IPField.this.hasFocus()) {
                       hasFocusInFields = false;
                       fireFocusEvent(e);
                   }
               }
           });
       }
   }


   /**
    * Move the focus to the inner text field
    */
   public final void requestFocus() {
       if (ipFields != null)
           if (inplace)
               ipTextField.requestFocus();
           else
           {
               // give the focus to the first of the separate fields
               if (ipFields != null && ipField0 != null)
                   ipField0.requestFocus();
           }

       super.requestFocus();
   }
// ------------------------------------------------
// Below are supporting inner classes
// ------------------------------------------------



    private final class IPTextField extends FTextField {

        IPTextField() {
            setDocument(new IPFieldDocument());
            enableInputMethods(false);
        }

        public final void replaceSelection(String newText) {
            // intercept dot and space input
            // they are just focus transfer requests

            if (newText.equals(".") || newText.equals(" ")) {
                // Dot or space moves focus to the field after this one and inserts nothing; the
                // last field ignores them.
                int i;
                for (i = 0; i < 4; i++)
                    if (ipFields[i] == this)
                        break;
                if (++i < 4)
                    ipFields[i].requestFocus();

                return;
            }

            // Text that does not parse as an integer is dropped, e.g. a letter or a paste like
            // "1.2"; sign and range are checked in IPFieldDocument.
            try {
                Integer.parseInt(newText);
            } catch (NumberFormatException ex) {
                return;
            }

            super.replaceSelection(newText);
        }
    }

    /**
    * Process focus and numeric keyboard input
    */
    private final class IPFieldDocument extends PlainDocument {

      /**
       * Inserts that bypass replaceSelection, such as setText, are filtered here as well.
       */
      public final void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException
      {
          // intercept dot and space input
          // they are just focus transfer requests

          if (str.equals(".") || str.equals(" "))
          {
              int i;
              for (i = 0; i < 4; i++)
                  if (ipFields[i].getDocument() == this)
                      break;

              if (++i<4)
                  ipFields[i].requestFocus();

              return;
          }


          // Validates the text as it would read after the insertion, trimmed.
          String newText = new StringBuffer(getText(0, getLength())).insert(offs, str).toString().trim();

          if (!newText.equals("")) {
              // allowable range 0..255
              try {
                  int ival = Integer.parseInt(newText);

                  // Input that would push the value past 255 or past three characters goes to the
                  // next field instead. With "25" here, typing "6" gives "256", so focus moves on
                  // and the next field's text becomes "6". In the last field such input is
                  // dropped.
                  if (ival >= 256 || newText.length() > 3)
                  {
                      int i;
                      for (i = 0; i < 4; i++)
                          if (ipFields[i].getDocument() == this)
                              break;

                      if (++i<4)
                      {
                          ipFields[i].requestFocus();
                          ipFields[i].setText(str);
                      }

                      return;
                  }

                  // parseInt accepts a leading sign, so "-1" passes the overflow test above and is
                  // rejected here.
                  if (ival < 0 || ival > 255)
                      return;

              } catch (NumberFormatException ex) {
                  return;
              }
          }
          super.insertString(offs, str, attrs);
      }
    }

    /**
    * Process focus and numeric keyboard input
    */
    private final class IPDocument extends PlainDocument {
        public final void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {

            // Validation is skipped only while setIP has internalSet raised, so programmatic
            // values go in unchecked.
            if (!internalSet) {

                String newText = new StringBuffer(getText(0, getLength())).insert(offs, str).toString().trim();

                if (!newText.equals("")) {
                    // parse dot-separated tokens
                    StringTokenizer st = new StringTokenizer(newText, ".", true);

                    int dotCount = 0;
                    // Starting as true makes a leading dot fail the same test as two dots in a
                    // row, so ".1" and "1..2" are rejected. A trailing dot, as in "1.2.", is kept
                    // so entry can continue.
                    boolean previusTokenDot = true;
                    // maximum 4 tokens allowed

                    while (st.hasMoreTokens() && dotCount < 4) {
                        String token = st.nextToken();

                        // check if it is a dot
                        if (token.equals(".")) {
                            // two dots are not allowed
                            if (previusTokenDot) return;
                            dotCount++;
                            previusTokenDot = true;
                            continue;
                        } else {
                            previusTokenDot = false;
                        }

                        // allowable range 0..255
                        try {
                            int ival = Integer.parseInt(token);
                            // Each part must parse to 0..255; only the value is checked, so "007"
                            // is accepted.
                            if ((ival < 0) || (ival > 255)) return;
                        } catch (NumberFormatException ex) {
                            return;
                        }
                    }

                    // if there is more tokens or token count exceed 4
                    if (st.hasMoreTokens() || dotCount >= 4) return;
                }
                else {
                    // blank text is not inserted
                    return;
                }
            }

            super.insertString(offs, str, attrs);
        }
    }
}
