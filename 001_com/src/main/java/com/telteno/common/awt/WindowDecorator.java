/*
 * Replaces a frame's or dialog's native decorations with custom ones: a window title bar, an empty
 * border on the root pane, eight resize handles, tracking of the maximized bounds for frames, and,
 * where the screen supports translucency, a rounded window shape and a separate shadow window.
 * decorate applies the rounded shape first, then the custom decorations, then the shadow. Almost
 * all later behaviour lives in listeners attached to the window, which recompute the shape,
 * margin, handle bounds and visibility on resize and state changes. paint is called back by the
 * window to draw its children and then the outline.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.WindowTitleBar;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

final class WindowDecorator {

	/**
	 * Holds no fields, so one instance serves every window; each window's state is kept in the
	 * listeners attached to it.
	 */
	static final WindowDecorator INSTANCE = new WindowDecorator();

	private WindowDecorator() {
	}

	/**
	 * Each call adds new listeners and components to the window.
	 */
	void decorate(final FrameOrDialog frameOrDialog) {
		makeRoundCornersIfSupported(frameOrDialog);
		makeCustomDecorations(frameOrDialog);
		makeShadowIfSupported(frameOrDialog);
	}

	/**
	 * A window shape is fixed geometry, so it is rebuilt whenever the size or the maximized state
	 * changes.
	 */
	private void makeRoundCornersIfSupported(final FrameOrDialog frameOrDialog) {
		if (roundCornersSupported(frameOrDialog)) {
			final Window window = frameOrDialog.asWindow();
			window.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					updateShape(frameOrDialog);
				}
			});
			window.addWindowStateListener(new WindowAdapter() {
				public void windowStateChanged(WindowEvent e) {
					updateShape(frameOrDialog);
				}
			});
		}
	}

	/**
	 * The window shape needs PERPIXEL_TRANSPARENT, while shadowSupported asks for
	 * PERPIXEL_TRANSLUCENT instead.
	 */
	private boolean roundCornersSupported(FrameOrDialog frameOrDialog) {
		return frameOrDialog.asWindow().getGraphicsConfiguration().isTranslucencyCapable() &&
				GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
						.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT);
	}

	/**
	 * A maximized window gets a plain rectangle and no margin; otherwise it gets rounded corners
	 * and a 1 px margin, which leaves room for the outline drawn by paintBorder. validate makes
	 * the layout pick up the changed border insets.
	 */
	private void updateShape(FrameOrDialog frameOrDialog) {
		Window window = frameOrDialog.asWindow();
		final int margin;
		if (frameOrDialog.isMaximized()) {
			window.setShape(
					new Rectangle(0, 0, window.getWidth(), window.getHeight()));
			margin = 0;
		} else {
			int diameter = UiUtils.getRoundRectDiameter(8);
			window.setShape(
					new RoundRectangle2D.Double(0, 0, window.getWidth(), window.getHeight(), diameter, diameter));
			margin = 1;
		}
		updateRootPaneMargin(frameOrDialog, margin);
		frameOrDialog.asWindow().validate();
	}

	private void makeCustomDecorations(FrameOrDialog frameOrDialog) {
		frameOrDialog.setUndecorated(true);
		setWindowTitleBar(frameOrDialog);
		// Sets the 1 px margin up front, so it also holds when round corners are unsupported and
		// updateShape never runs.
		updateRootPaneMargin(frameOrDialog, 1);
		initMaximizedBoundsUpdate(frameOrDialog);
		createResizingControls(frameOrDialog);
	}

	private void setWindowTitleBar(FrameOrDialog frameOrDialog) {
		WindowTitleBar windowTitleBar = frameOrDialog.createWindowTitleBar();
		frameOrDialog.getRootPane().setWindowTitleBar(windowTitleBar);
		// The minimum window size is the title bar's preferred size.
		frameOrDialog.asWindow().setMinimumSize(windowTitleBar.getPreferredSize());
	}

	private void updateRootPaneMargin(FrameOrDialog frameOrDialog, int margin) {
		// Requires the frameOrDialog to be a RootPaneContainer whose root pane is an FRootPane;
		// anything else fails with ClassCastException.
		FRootPane rootPane = (FRootPane) ((RootPaneContainer) frameOrDialog).getRootPane();
		rootPane.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
	}

	private void initMaximizedBoundsUpdate(final FrameOrDialog frameOrDialog) {
		// Only a Frame has maximized bounds, so dialogs skip this step.
		if (frameOrDialog.asWindow() instanceof Frame) {
			updateMaximizedBounds(frameOrDialog);
			frameOrDialog.asWindow().addWindowStateListener(new WindowAdapter() {
				public void windowStateChanged(WindowEvent e) {
					updateMaximizedBounds(frameOrDialog);
				}
			});
		}
	}

	private void updateMaximizedBounds(FrameOrDialog frameOrDialog) {
		GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle maximumWindowBounds = localGraphicsEnvironment.getMaximumWindowBounds();
		Frame frame = (Frame) frameOrDialog.asWindow();
		// Bounds are applied only when they differ. This also stops recursion, because the state
		// toggle below fires windowStateChanged, which calls this method again and then finds the
		// bounds equal.
		if (!maximumWindowBounds.equals(frame.getMaximizedBounds())) {
			frame.setMaximizedBounds(maximumWindowBounds);
			if (frameOrDialog.isMaximized()) {
				int extendedState = frame.getExtendedState();
				// A frame that is already maximized does not take on new maximized bounds by
				// itself. Clearing only the MAXIMIZED_BOTH bits and then restoring the saved state
				// re-maximizes it to the new bounds.
				frame.setExtendedState(extendedState & ~Frame.MAXIMIZED_BOTH);
				frame.setExtendedState(extendedState);
			}
		}
	}

	private void createResizingControls(FrameOrDialog frameOrDialog) {
		FRootPane rootPane = (FRootPane) ((RootPaneContainer) frameOrDialog).getRootPane();
		// Adds one handle component to the root pane for each enum constant, eight in all.
		for (ResizingControl control : ResizingControl.values()) {
			JComponent controlComponent = control.createResizingControlComponent(frameOrDialog);
			rootPane.addResizingControlComponent(controlComponent);
		}
	}

	private void makeShadowIfSupported(FrameOrDialog frameOrDialog) {
		if (shadowSupported(frameOrDialog)) {
			// The shadow window registers itself on the decorated window's listeners, so no
			// reference to it is kept here.
			new WindowShadow(frameOrDialog);
		}
	}

	private boolean shadowSupported(FrameOrDialog frameOrDialog) {
		return frameOrDialog.asWindow().getGraphicsConfiguration().isTranslucencyCapable() &&
				GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
						.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
	}

	void paint(FrameOrDialog frameOrDialog, Painter childrenPainter, Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// Children are painted first so the outline lands on top of them. A maximized window has
		// no margin, so it gets no outline.
		childrenPainter.paint(g2);
		if (!frameOrDialog.isMaximized()) {
			paintBorder(frameOrDialog, g2);
		}
	}

	/**
	 * The antialiasing hint and the colour are restored at the end, so the caller's Graphics comes
	 * back unchanged.
	 */
	private void paintBorder(FrameOrDialog frameOrDialog, Graphics2D g2) {
		Object oldAaValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Color oldColor = g2.getColor();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Style.WINDOW_BORDER_COLOR);

		Window window = frameOrDialog.asWindow();
		// Drawing strokes reach one pixel right of and below the given size, so 1 is subtracted;
		// for a 400 px wide window the outline covers x 0 to 399.
		int width = window.getWidth() - 1;
		int height = window.getHeight() - 1;
		// Uses the same test as the shape, so the outline is rounded exactly when the window shape
		// is.
		if (roundCornersSupported(frameOrDialog)) {
			int roundRectSize = UiUtils.getRoundRectDiameter(8);
			g2.drawRoundRect(0, 0, width, height, roundRectSize, roundRectSize);
		} else {
			g2.drawRect(0, 0, width, height);
		}

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAaValue);
		g2.setColor(oldColor);
	}


	/**
	 * Each constant gives a hit area in window coordinates and turns a drag delta into new bounds.
	 * Edges on the west or north side move the origin by the delta and shrink the size by the same
	 * amount, so the opposite edge stays fixed.
	 */
	private enum ResizingControl {

		SW(Cursor.SW_RESIZE_CURSOR) {
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				return new Rectangle(0, frameOrDialog.asWindow().getHeight() - 10, 10, 10);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				// Example: x=100, w=400, h=300, dx=-5, dy=3 gives x=95, w=405, h=303, and the
				// right edge stays at 500.
				window.setBounds(x + dx, y, w - dx, h + dy);
			}
		},

		SE(Cursor.SE_RESIZE_CURSOR) {
			JComponent createResizingControlComponent(FrameOrDialog frameOrDialog) {
				JComponent controlComponent = super.createResizingControlComponent(frameOrDialog);
				// Only the south-east handle shows a hint icon, placed at the handle's top-left
				// corner.
				ImageIcon hintIcon = ResourceUtils.getResourceIcon("resizable-window-hint.png");
				FLabel hintLabel = new FLabel(hintIcon);
				controlComponent.add(hintLabel);
				hintLabel.setBounds(0, 0, hintIcon.getIconWidth(), hintIcon.getIconHeight());
				return controlComponent;
			}
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				Window window = frameOrDialog.asWindow();
				// A 16 by 16 square in the bottom-right corner, larger than the 10 by 10 of the
				// south-west handle.
				return new Rectangle(window.getWidth() - 16, window.getHeight() - 16, 16, 16);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				window.setBounds(x, y, w + dx, h + dy);
			}
		},

		NW(Cursor.NW_RESIZE_CURSOR) {
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				// Fixed at the top-left corner and independent of the window size, unlike the
				// other areas.
				return new Rectangle(0, 0, 7, 10);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				window.setBounds(x + dx, y + dy, w - dx, h - dy);
			}
		},

		NE(Cursor.NE_RESIZE_CURSOR) {
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				return new Rectangle(frameOrDialog.asWindow().getWidth() - 7, 0, 7, 10);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				window.setBounds(x, y + dy, w + dx, h - dy);
			}
		},

		N(Cursor.N_RESIZE_CURSOR) {
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				WindowTitleBar windowTitleBar = frameOrDialog.getRootPane().getWindowTitleBar();
				int width;
				if (windowTitleBar != null) {
					// Starts at x=10 and ends at the title bar's buttons, so the buttons stay
					// clickable; buttonsX=300 gives the span 10 to 300. Without a title bar the
					// strip leaves 10 px free at each end.
					width = windowTitleBar.getButtonsX() - 10;
				} else {
					width = frameOrDialog.asWindow().getWidth() - 20;
				}
				return new Rectangle(10, 0, width, 5);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				window.setBounds(x, y + dy, w, h - dy);
			}
		},

		S(Cursor.S_RESIZE_CURSOR) {
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				Window window = frameOrDialog.asWindow();
				// A 5 px strip that starts 10 px above the bottom edge, with 10 px left free at
				// each end.
				return new Rectangle(10, window.getHeight() - 10, window.getWidth() - 20, 5);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				window.setBounds(x, y, w, h + dy);
			}
		},

		W(Cursor.W_RESIZE_CURSOR) {
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				return new Rectangle(0, 10, 5, frameOrDialog.asWindow().getHeight() - 20);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				window.setBounds(x + dx, y, w - dx, h);
			}
		},

		E(Cursor.E_RESIZE_CURSOR) {
			Rectangle getControlArea(FrameOrDialog frameOrDialog) {
				Window window = frameOrDialog.asWindow();
				return new Rectangle(window.getWidth() - 5, 10, 5, window.getHeight() - 20);
			}
			public void resize(Window window, int dx, int dy) {
				int x = window.getX();
				int y = window.getY();
				int w = window.getWidth();
				int h = window.getHeight();
				window.setBounds(x, y, w + dx, h);
			}
		};

		/**
		 * One of the predefined Cursor type constants, shown while hovering over the handle.
		 */
		private final int cursorType;

		ResizingControl(int cursorType) {
			this.cursorType = cursorType;
		}

		abstract void resize(Window window, int dx, int dy);

		abstract Rectangle getControlArea(FrameOrDialog frameOrDialog);

		JComponent createResizingControlComponent(final FrameOrDialog frameOrDialog) {
			final Window window = frameOrDialog.asWindow();
			// A transparent panel with a null layout, so its bounds come only from getControlArea
			// via the resize listener below.
			final FPanel component = new FPanel(null);
			component.setOpaque(false);
			component.setCursor(Cursor.getPredefinedCursor(cursorType));
			updateVisibility(component, frameOrDialog);

			MouseAdapter mouseAdapter = new MouseAdapter() {

				private int sourceX;
				private int sourceY;

				@Override
				public void mousePressed(MouseEvent event) {
					// Sets the resizing flag on the shared frameOrDialog; WindowShadow reads this
					// flag and hides its shadow while it is set.
					frameOrDialog.setResizing(true);
					sourceX = event.getXOnScreen();
					sourceY = event.getYOnScreen();
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					frameOrDialog.setResizing(false);
				}

				@Override
				public void mouseDragged(MouseEvent event) {
					if (frameOrDialog.isResizing()) {
						// Deltas are taken from the last event, not from the press point, because
						// the source is reset after each move; a press at 500 and drags to 510 and
						// 512 give dx values of 10 and then 2.
						resize(window, event.getXOnScreen() - sourceX, event.getYOnScreen() - sourceY);
						sourceX = event.getXOnScreen();
						sourceY = event.getYOnScreen();
					}
				}
			};
			component.addMouseListener(mouseAdapter);
			component.addMouseMotionListener(mouseAdapter);

			window.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					// Most areas depend on the window's width or height, so they are recomputed on
					// every resize.
					component.setBounds(getControlArea(frameOrDialog));
				}
			});
			// Handles are shown or hidden again when the window becomes resizable or
			// non-resizable, when it opens, and when its state changes.
			window.addPropertyChangeListener("resizable", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					updateVisibility(component, frameOrDialog);
				}
			});
			WindowAdapter windowAdapter = new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					updateVisibility(component, frameOrDialog);
				}
				public void windowStateChanged(WindowEvent e) {
					updateVisibility(component, frameOrDialog);
				}
			};
			window.addWindowListener(windowAdapter);
			window.addWindowStateListener(windowAdapter);

			return component;
		}

		private void updateVisibility(FPanel component, FrameOrDialog frameOrDialog) {
			// A handle is visible only on a resizable window that is not maximized.
			component.setVisible(frameOrDialog.isResizable() && !frameOrDialog.isMaximized());
		}
	}
}
