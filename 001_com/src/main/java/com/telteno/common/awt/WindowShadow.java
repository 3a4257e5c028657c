/*
 * Draws a drop shadow and an outline in a separate transparent, non-focusable window owned by the
 * decorated window. The shadow window is 12 px larger on every side and follows the decorated
 * window's moves, resizes, visibility and state through listeners. Its bounds and visibility are
 * updated later through EventQueue.invokeLater. It is hidden while the window is maximized,
 * minimized, not showing or being resized, and is repainted on activation changes so it can switch
 * between the active and inactive shades.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class WindowShadow extends FWindow {

	private final FrameOrDialog frameOrDialog;

	WindowShadow(final FrameOrDialog frameOrDialog) {
		super(frameOrDialog.asWindow());
		this.frameOrDialog = frameOrDialog;

		setFocusableWindowState(false);
		// A fully transparent background, so only what paint draws is visible.
		setBackground(new Color(0, 0, 0, 0));

		frameOrDialog.asWindow().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Sizes are skipped during a drag resize because the shadow is hidden then; the
				// "resizing" property listener resyncs it once the drag ends.
				if (!frameOrDialog.isResizing()) {
					updateBounds();
				}
			}
			public void componentMoved(ComponentEvent e) {
				updateBounds();
			}
			public void componentShown(ComponentEvent e) {
				updateVisibility();
			}
			public void componentHidden(ComponentEvent e) {
				updateVisibility();
			}
		});
		WindowAdapter windowAdapter = new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				updateVisibility();
			}
			public void windowClosed(WindowEvent e) {
				updateVisibility();
			}
			public void windowStateChanged(WindowEvent e) {
				updateVisibility();
			}
			public void windowActivated(WindowEvent e) {
				repaint();
			}
			public void windowDeactivated(WindowEvent e) {
				repaint();
			}
		};
		frameOrDialog.asWindow().addWindowListener(windowAdapter);
		frameOrDialog.asWindow().addWindowStateListener(windowAdapter);
		frameOrDialog.asWindow().addPropertyChangeListener("resizing", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				updateBounds();
				updateVisibility();
			}
		});
		updateBounds();
		updateVisibility();

		// Applies the decorated window's bounds again whenever the shadow itself is moved or
		// resized.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateBounds();
			}
			public void componentMoved(ComponentEvent e) {
				updateBounds();
			}
		});
	}

	/**
	 * Example: a window at (100,100) of size 400x300 gives a shadow at (88,88) of size 424x324.
	 */
	private void updateBounds() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Rectangle bounds = frameOrDialog.asWindow().getBounds();
				bounds.x -= 12;
				bounds.y -= 12;
				bounds.width += 24;
				bounds.height += 24;

				setBounds(bounds);
			}
		});
	}

	private void updateVisibility() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The shadow is shown only while the window is showing and is not maximized, not
				// minimized and not being resized.
				setVisible(frameOrDialog.asWindow().isShowing() && !frameOrDialog.isMaximized() && !frameOrDialog.isMinimized() && !frameOrDialog.isResizing());
			}
		});
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;

		// The old pixels are erased first, because the window is translucent and earlier shadow
		// frames would otherwise remain.
		clear(g2);
		if (!frameOrDialog.isResizing()) {
			paintShadeAndBorder(g2);
		}
	}

	private void clear(Graphics2D g2) {
		Composite oldComposite = g2.getComposite();

		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, getWidth(), getHeight());

		g2.setComposite(oldComposite);
	}

	private void paintShadeAndBorder(Graphics2D g2) {
		Object oldAaValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Color oldColor = g2.getColor();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int[] alphas = getAlphas();
		int alphaCount = alphas.length;
		for (int distance = 0; distance < alphaCount; distance++) {
			int alpha = alphas[distance];
			// The outermost ring sits farthest out with the largest radius. With 4 alphas, the
			// insets run 8, 9, 10, 11 and the radii run 20, 19, 18, 17.
			drawRoundRect(g2, distance + (12 - alphaCount), 8 + (12 - distance), 0, alpha, false);
		}
		// The outline is drawn at the 12 px inset, which falls on the decorated window's edge,
		// with radius 8. Its grey level is taken from the red channel of the border colour.
		drawRoundRect(g2, 12, 8, Style.WINDOW_BORDER_COLOR.getRed(), 255, false);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAaValue);
		g2.setColor(oldColor);
	}

	private int[] getAlphas() {
		return frameOrDialog.asWindow().isActive() ? Style.ACTIVE_WINDOW_SHADOW_ALPHA : Style.INACTIVE_WINDOW_SHADOW_ALPHA;
	}

	private void drawRoundRect(Graphics2D g2, int distance, int radius, int grayScale, int alpha, boolean fill) {
		g2.setColor(new Color(grayScale, grayScale, grayScale, alpha));
		// The diameter is (radius + 1) * 2, so radius 8 gives 18. The width and height shrink by
		// twice the inset plus the one-pixel stroke overhang.
		int diameter = (radius + 1) * 2;
		int width = getWidth() - distance * 2 - 1;
		int height = getHeight() - distance * 2 - 1;
		if (fill) {
			g2.fillRoundRect(distance, distance, width, height, diameter, diameter);
		} else {
			g2.drawRoundRect(distance, distance, width, height, diameter, diameter);
		}
	}
}
