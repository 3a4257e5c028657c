/*
 * Callback with a single method that paints onto the Graphics it is given.
 */
package com.telteno.common.awt;

import java.awt.Graphics;

/**
 * Paints something onto a graphics context, e.g. the children of a window inside its decoration.
 */
public interface Painter {

    public void paint(Graphics g);
}
