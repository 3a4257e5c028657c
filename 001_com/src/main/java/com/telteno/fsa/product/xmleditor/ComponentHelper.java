package com.telteno.fsa.product.xmleditor;

import java.awt.Component;

/** This interface is use to add help text to components in XMLEditor.
*
*/
public interface ComponentHelper
{
    /** Adds help text to some component.
    */
    void addComponentHelp(Component component, String help);

    /** Replaces help text in some component.
    */
    void replaceComponentHelp(Component component, String help);
    
    /** Refreshes help text view.
    */
    void refreshHelp();

    /** Sets class specific help text.
    */
    void setHelp(String help);
}
