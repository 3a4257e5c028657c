/*
 * Plain JMenuBar subclass that adds no behaviour of its own.
 */
package com.telteno.common.awt;

import javax.swing.JMenuBar;

public class FMenuBar extends JMenuBar {
}
