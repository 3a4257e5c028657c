/*
 * Edits a dotted IP address either as one free-text field (inplace) or as four octet fields
 * separated by dot labels. Each mode filters keystrokes through its own PlainDocument. IPDocument
 * checks the whole dotted string, and IPFieldDocument checks one octet and moves focus on a dot, a
 * space or an overflow. Each undoable edit on a listened document fires an IPEvent to the
 * IPListeners. setIP removes the listener while it writes, so changes made in code fire no event.
 * getIP and setIP convert between the fields and a dotted string, where "" stands for empty.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.StringTokenizer;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * IP-number field for entering IP-numbers in panels.
 *
 */
public final class IPField extends FPanel implements UndoableEditListener{

  /**
   * Set once by the constructor. It decides which child editors are shown and which ones every
   * getter and setter below uses.
   */
  private boolean inplace = false;

  /**
   * True only while setIP writes into ipTextField. It tells IPDocument to accept that text
   * unchecked.
   */
  private boolean internalSet = false;
  /**
   * Shown only in inplace mode, but it is built in both modes, and setContextMenuEnabledImpl
   * updates it either way.
   */
  private final FTextField ipTextField = new FTextField(new IPDocument());
  /**
   * The four octet editors, left to right. The focus-advance code finds the next field by its
   * index here.
   */
  private final IPTextField ipFields[] = { new IPTextField(), new IPTextField(), new IPTextField(), new IPTextField()};
  private final IPTextField ipField0 = ipFields[0];
  private final IPTextField ipField1 = ipFields[1];
  private final IPTextField ipField2 = ipFields[2];
  private final IPTextField ipField3 = ipFields[3];
  /**
   * Stays null in inplace mode. getPreferredSize reads it only when not inplace.
   */
  private FPanel wrapPanel;

  public IPField(){
    this(false);
  }

  public IPField(boolean inplace){
    super();

    this.inplace = inplace;

    if(inplace){
      ipTextField.enableInputMethods(false);

      setLayout(new BorderLayout());      
      add(ipTextField, BorderLayout.CENTER);
      ipTextField.getDocument().addUndoableEditListener(this);
    }else{
      Font lFont = new Font("Dialog", Font.BOLD, 20);

      // The dots use a 20-point bold font. The label reports 10 pixels less height than it needs,
      // so the dots don't make the row taller than the fields.
      class ResizedLabel extends FLabel{
        ResizedLabel(String text){
          super(text);
        }
        public Dimension getPreferredSize(){
          Dimension d = super.getPreferredSize();
          d.height -= 10;
          return d;
        }
        public Dimension getMinimumSize() {
          Dimension d = super.getMinimumSize();
          d.height -= 10;
          return d;
        }
      }
      ResizedLabel label1, label2, label3;

      label1 = new ResizedLabel(".");
      label2 = new ResizedLabel(".");      
      label3 = new ResizedLabel(".");

      label1.setFont(lFont);
      label2.setFont(lFont);
      label3.setFont(lFont);

      setLayout(new FGridBagLayout());
      // A starting width of 50 with the field's natural height. addNotify later replaces it with a
      // measured size.
      Dimension d = new Dimension(50, ipField0.getPreferredSize().height);
      ipField0.setPreferredSize(d);
      ipField1.setPreferredSize(d);
      ipField2.setPreferredSize(d);
      ipField3.setPreferredSize(d);

      FontMetrics fm = ipField0.getFontMetrics(ipField0.getFont());
      // The minimum width is three digits plus 20 pixels. For example, if "999" measures 24
      // pixels, the minimum width is 44.
      int contentWidth = fm.stringWidth("999");
      
      d = ipField0.getMinimumSize();
      d.width = contentWidth + 20;
      ipField0.setMinimumSize(d);
      ipField1.setMinimumSize(d);
      ipField2.setMinimumSize(d);
      ipField3.setMinimumSize(d);

      ipField0.setColumns(4);
      ipField1.setColumns(4);
      ipField2.setColumns(4);
      ipField3.setColumns(4);

      // the fields and dots live in a wrapper panel whose size is used as this field's preferred size
      wrapPanel = new FPanel(new FGridBagLayout());

      // The fields get weightx 1.0 and the dots get 0.0, so any extra width goes to the four
      // octets.
      wrapPanel.add(ipField0, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      wrapPanel.add(label1  , FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      wrapPanel.add(ipField1, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      wrapPanel.add(label2  , FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      wrapPanel.add(ipField2, FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      wrapPanel.add(label3  , FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 0.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
      wrapPanel.add(ipField3, FGridBagLayout.getSharedConstraints(6, 0, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

      // With weightx 0 and no fill, the wrapper keeps its preferred size and sits at the west
      // edge.
      add(wrapPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

      // Each octet document gets the listener, so typing in any octet fires an IPEvent.
      for(int i = 0; i < 4; i++){
        ipFields[i].getDocument().addUndoableEditListener(this);
      }
    }
  }

  /**
   * Reports the size of the visible editor or of the wrapper, not the size this panel's own layout
   * would compute.
   */
  public Dimension getPreferredSize(){
    return inplace ? ipTextField.getPreferredSize() : wrapPanel.getPreferredSize();
  }

  /**
   * Every undoable edit, such as each typed insertion or removal, becomes one IPEvent. The second
   * argument is always 0 here.
   */
  public void undoableEditHappened(UndoableEditEvent e) {
    fireIPEvent(new IPEvent(this, 0));
  }

  public void addNotify() {
    super.addNotify();
    // Runs once the native peer exists. Only ipField0 is written below, so only its listener is
    // removed, and the sample text and its restore fire no IPEvent.
    if(!inplace){
      // measure the first field with sample text and give all fields that preferred size
      ipField0.getDocument().removeUndoableEditListener(this);

      String temp = ipField0.getText();

      ipField0.setText("222 ");
      Dimension d = ipField0.getPreferredSize();

      // All four fields get the size measured on the first one, so the octets line up. This
      // overrides the 50-pixel width from the constructor.
      for(int i = 0; i < 4; i++){
        ipFields[i].setPreferredSize(d);
      }
      ipField0.setText(temp);

      ipField0.getDocument().addUndoableEditListener(this);
    }

  }

  /**
   * Sets IP for this field
   *
   */
  public void setIP(String ips) throws IllegalArgumentException{

    // If the value is unchanged, it returns before touching any document.
    if(ObjectUtils.equal(getIP(), ips)){
      return;
    }

    if(inplace){
      // Because internalSet is true, IPDocument skips its checks, so in this mode any string is
      // written as given and nothing is thrown.
      internalSet = true;

      ipTextField.getDocument().removeUndoableEditListener(this);
      ipTextField.setText(ips);
      ipTextField.getDocument().addUndoableEditListener(this);

      internalSet = false;
    }else{

      // A null or blank value clears all four octets and fires no events.
      if(ips == null || ips.trim().equals("")){
        for(int i = 0; i < 4; i++){
          ipFields[i].getDocument().removeUndoableEditListener(this);
          ipFields[i].setText("");
          ipFields[i].getDocument().addUndoableEditListener(this);
        }
        return;
      }

      int dotNum = 0;
      // Counts the dots. For example, "10.0.1" has 2, so three octets are filled and the fourth is
      // cleared.
      for(int i = ips.indexOf('.'); i != -1; i = ips.indexOf('.', i+1)){
        dotNum++;
      }

      // More than four parts is rejected before any field changes.
      if(dotNum > 3){
        throw new IllegalArgumentException(ResourceUtils.getResourceString("error3"));
      }

      try{
        int b, beg = 0;
        String n;

        // Fields are written in order as each part passes its check. For example, "10.300" writes
        // "10" into the first octet and then throws for 300. An empty part, as in "10..1", leaves
        // that octet blank.
        for(int i = 0; i < dotNum + 1; i++){
          int end = ips.indexOf('.', beg);
          if(end == -1){
            end = ips.length();
          }

          n = ips.substring(beg, end).trim();

          if(!n.equals("")){
            b = IntegerUtils.parseInt(n);
            if(b < 0 || b > 255){
              throw new IllegalArgumentException(ResourceUtils.getResourceString("error2",new Object[]{""+b}));
            }
          }

          ipFields[i].getDocument().removeUndoableEditListener(this);
          ipFields[i].setText(n);
          ipFields[i].getDocument().addUndoableEditListener(this);

          // Moves past the dot just used. After the last part, indexOf returns -1 and beg becomes
          // 0, but the loop ends there.
          beg = ips.indexOf('.', beg) + 1;
        }

        for(int i = dotNum + 1; i < 4; i++){
          ipFields[i].getDocument().removeUndoableEditListener(this);
          ipFields[i].setText("");
          ipFields[i].getDocument().addUndoableEditListener(this);
        }

      }catch(FNumberFormatException e){
        // A non-numeric part becomes an IllegalArgumentException with the error3 message and the
        // original cause.
        throw new IllegalArgumentException(ResourceUtils.getResourceString("error3"), e);
      }
    }
  }

  public String getIP(){

    if(inplace){
      return ipTextField.getText();
    }else{
      // Always joins four trimmed octets with three dots, so gaps are kept. For example, the
      // fields "10", "", "", "1" give "10...1".
      final StringBuilder ip  = new StringBuilder(ipField0.getText().trim());

      for(int i = 1; i < 4; i ++){
        ip.append('.');
        String text = ipFields[i].getText().trim();
        ip.append(text);
      }
      String ips = ip.toString();
      // When all four octets are empty the result is "...", which is returned as "", the same
      // value setIP treats as empty.
      if(ips.equals("...")){
        return "";
      }
      return ips;
    }
  }

  public void addIPListener(IPListener l){
    listenerList.add(IPListener.CLASS, l);
  }

  public void removeIPListener(IPListener l){
    listenerList.remove(IPListener.CLASS, l);
  }
  
  /**
   * Calls IPListeners newest first. A RuntimeException from one listener is logged and the rest
   * still run.
   */
  private void fireIPEvent(IPEvent ev){
    final Object listeners[] = listenerList.getListenerList();
    for(int i = listeners.length - 2; i >= 0; i -= 2){
      if(listeners[i] == IPListener.CLASS){
        try{
        ((IPListener)listeners[i + 1]).ipValueChanged(ev);
        }catch(RuntimeException ex){
            ErrorLog.log(ex);
        }
      }
    }
  }

  
  public void setForeground(Color color){
    super.setForeground(color);

    if(inplace){
      ipTextField.setForeground(color);
      ipTextField.repaint();
    }else{
      // ipFields can still be null if the superclass constructor calls this override before the
      // field initializers have run.
      if(ipFields != null){
        for(int i = 0; i < 4; i++){
          ipFields[i].setForeground(color);
          ipFields[i].repaint();
        }
      }
    }

  }

 
  public void setFieldsBackground(Color color){   
    if(inplace){
      ipTextField.setBackground(color);
    }else{
      for(int i = 0; i< 4; i++){
        ipFields[i].setBackground(color);
      }
    }
  }
  
  
  public boolean isEditable(){
      if(inplace){
          return ipTextField.isEditable();
      }
      // The same guard. Before the fields exist it returns true.
      if(ipFields != null && ipField0 != null){
          return ipField0.isEditable();
      }
      return true;
  }
  

  public void setEditable(boolean e){
    if(inplace){
      ipTextField.setEditable(e);
    }else{
      for(int i = 0; i < 4; i++){
        ipFields[i].setEditable(e);
      }
    }
  }
  
  
 
  /**
   * Enabling controls whether the child editors are editable. Their own enabled state is not
   * changed.
   */
  public void setEnabled(boolean e){
    super.setEnabled(e);

    if(inplace){
      ipTextField.setEditable(e);
    }else{
      for(int i = 0; i< 4; i++){
        ipFields[i].setEditable(e);
      }
    }
  }

  /**
   * True if the panel itself or any child editor of the current mode has focus.
   */
  public boolean hasFocus(){
    if(ipFields != null){
      return inplace ? (super.hasFocus() || ipTextField.hasFocus()) : (super.hasFocus() || ipField0.hasFocus() || ipField1.hasFocus() || ipField2.hasFocus() || ipField3.hasFocus());
    }else{
      return super.hasFocus();
    }
  }

  /**
   * Requests focus on the text field, or on the first IP-field when not inplace.
   *
   *
   */
  public void requestFocus(){
    // Focus is sent to the child editor first, and then super.requestFocus() is called as well.
    if(ipFields != null){
      if(inplace){
        ipTextField.requestFocus();
      }else{
        if(ipFields != null && ipField0 != null){
          ipField0.requestFocus();
        }
      }
    }
    super.requestFocus();
  }
    
  public boolean isContextMenuEnabled() {
      return inplace ? ipTextField.isContextMenuEnabled()
              : ipField0.isContextMenuEnabled();
  }
        
  /**
   * The current state is read from the visible editor, and a property change fires only when the
   * state actually flips.
   */
  public void setContextMenuEnabled(boolean contextMenuEnabled) {
      if(contextMenuEnabled) {
          if(!isContextMenuEnabled()) {
              setContextMenuEnabledImpl(contextMenuEnabled);
              firePropertyChange("contextMenuEnabled", false, true);      
          }
      } else if(isContextMenuEnabled()) {
          setContextMenuEnabledImpl(contextMenuEnabled);
          firePropertyChange("contextMenuEnabled", true, false);      
      }
  }
    
  /**
   * Updates the editors of both modes, shown or not, so both always hold the same setting.
   */
  private void setContextMenuEnabledImpl(boolean contextMenuEnabled) {     
      ipTextField.setContextMenuEnabled(contextMenuEnabled);
      for (int i = ipFields.length; --i >= 0;) {
          ipFields[i].setContextMenuEnabled(contextMenuEnabled);
      }
  }
    

  private final class IPTextField extends FTextField{
    IPTextField(){
      super();
      setDocument(new IPFieldDocument());
      enableInputMethods(false);
    }

    /**
     * A dot or a space typed here moves focus to the next octet instead of being inserted, and in
     * the last octet it is ignored. Any other text is dropped unless IntegerUtils.parseInt accepts
     * it.
     */
    public void replaceSelection(String text){
      if(text.equals(".") || text.equals(" ")){
        int i = 0;
        // Finds this field's index by identity.
        while(i < 4 && ipFields[i] != this){i++;}

        i++;
        if(i < 4){
          ipFields[i].requestFocus();
        }
      }else{
        try{
          IntegerUtils.parseInt(text);
        }catch(FNumberFormatException ex){
          return;
        }

        super.replaceSelection(text);
      }
    }
  }

  private final class IPFieldDocument extends PlainDocument{
    /**
     * This filter sits in the document itself, so it also checks text written through setText.
     */
    public void insertString(int offs, String str, AttributeSet attr)throws BadLocationException {
      if(str.equals(".") || str.equals(" ")){
        int i = 0;
        while(i < 4 && ipFields[i].getDocument() != this){i++;}

        i++;
        if(i < 4){
          ipFields[i].requestFocus();
        }
      }else{
        // Checks the trimmed text that would result from the insertion, not just the inserted
        // part.
        String newValue = new StringBuilder(getText(0, getLength())).insert(offs, str).toString().trim();
        if (!newValue.equals("")) {
          try {
            int ival = IntegerUtils.parseInt(newValue);

            // If the result would exceed 255 or three characters, the inserted text goes to the
            // next octet with focus. For example, with "25" in a field, typing "6" gives 256, so
            // the next field's text becomes "6". In the last octet the input is dropped.
            if (ival >= 256 || newValue.length() > 3) {
              int i = 0;
              while (i < 4 && ipFields[i].getDocument() != this) {
                i++;
              }
              i++;
              if (i < 4) {
                ipFields[i].requestFocus();
                ipFields[i].setText(str);
              }

              return;
            } else if(ival < 0 || ival > 255){
              // Values above 255 were handled above, so only negative values reach this check, and
              // they are dropped.
              return;
            }
          } catch (FNumberFormatException ex) {
            // Non-numeric results are dropped silently.
            return;
          }
        }
        super.insertString(offs, str, attr);
      }
    }
  }


  /**
   * A Document class for limiting input
   * Follows IP number format.
   */
  private final class IPDocument extends PlainDocument{

    public void insertString(int offs, String str, AttributeSet attr)throws BadLocationException {
      // Writes made by setIP skip all checks.
      if(internalSet){
        super.insertString(offs, str, attr);
      }else{
        // Validates the whole resulting string. "192.168.1" is accepted, "192..1" fails on the
        // doubled dot, ".1" fails because previusTokenDot starts true, and "256" fails the range
        // check.
        String newValue = new StringBuilder(getText(0, getLength())).insert(offs, str).toString().trim();

        // An empty trimmed result is never inserted. For example, typing spaces into an empty
        // field inserts nothing.
        if(!newValue.equals("")){
          StringTokenizer st = new StringTokenizer(newValue, ".", true);

          int dotCount = 0;
          boolean previusTokenDot = true;
          String token;
          int ival;

          // The loop stops at the fourth dot, and the check below then rejects the insert. So
          // "1.2.3." is accepted, but "1.2.3.4." is refused.
          while(st.hasMoreTokens() && !(dotCount >= 4)){
            token = st.nextToken();
            if(token.equals(".")){
              if(previusTokenDot){
                return;
              }else{
                dotCount++;
                previusTokenDot = true;
              }
            }else{
              previusTokenDot = false;
              try{
                ival = IntegerUtils.parseInt(token);
                if(ival < 0 || ival > 255){
                  return;
                }
              }catch(FNumberFormatException ex){
                return;
              }
            }
          }
          if(!st.hasMoreTokens() && dotCount < 4){
            super.insertString(offs, str, attr);
          }
        }
      }
    }
  }
}
