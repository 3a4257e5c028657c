/*
 * Lays out a dialog as a grid bag, with the content frame in row 0 and the button bar in row 1,
 * and paints its content pane with the plain dialog background. dialogInit, which runs from the
 * superclass constructor, builds the button bar and a single heading label. insertContent later
 * wraps that heading and the caller's component in a round-cornered titled border and places the
 * result in row 0. setHeading updates the label's text and hides it for a null heading.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Dialog with the plain style: a gradient background, the content with its heading in a round
 * cornered frame, and the command buttons in a button bar below it.
 */
public class PlainDialog extends FDialog {

	/**
	 * Created in dialogInit, which runs from the superclass constructor, before field
	 * initializers; so these fields have no initializer of their own.
	 */
	private FPanel dialogButtonPanel;
	private FLabel headingLabel;

	public PlainDialog(String name, Window owner, String title) {
		super(name, owner, title);
	}

	public PlainDialog(String name, Window owner, String title, boolean disposeOnClosing) {
		super(name, owner, title, disposeOnClosing);
	}

	public PlainDialog(String name, Window owner, String title, boolean disposeOnClosing, Dialog.ModalityType modalityType) {
		super(name, owner, title, disposeOnClosing, modalityType);
	}

	@Override
	protected void dialogInit() {
		// super.dialogInit runs first and turns on root pane checking, so the setLayout and add
		// calls below go to the content pane made by createRootPane.
		super.dialogInit();

		dialogButtonPanel = new FPanel(new FGridBagLayout());
		dialogButtonPanel.setOpaque(false);

		headingLabel = UiUtils.createHeading2Label(null);

		setLayout(new FGridBagLayout());

		add(dialogButtonPanel,
			FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
												1.0, 0.0,
												FGridBagConstraints.Anchor.GB_CENTER,
												FGridBagConstraints.Fill.GB_HORIZONTAL,
												8, 15, 8, 15));
	}

	@Override
	protected JRootPane createRootPane() {
		// The content pane is a ContentPane, so the plain background is painted behind everything
		// the dialog adds.
		return new FRootPane() {
			@Override
			protected Container createContentPane() {
				FPanel contentPane = new ContentPane();
				contentPane.setName(getName() + ".contentPane"); //NOI18N
				return contentPane;
			}
		};
	}

	/**
	 * The button bar, the panel at the bottom of the dialog where command buttons are placed.
	 */
	public FPanel getDialogButtonPanel() {
		return dialogButtonPanel;
	}

	/**
	 * Inserts the content of the dialog, without a heading, above the button bar.
	 */
	public void insertContent(JComponent content) {
		insertContent(null, content);
	}

	/**
	 * Inserts the content of the dialog, above the button bar, with default insets.
	 * @param heading Heading of the content; {@code null} shows none.
	 */
	public void insertContent(String heading, JComponent content) {
		// Default insets of 13 on the top and sides and 21 at the bottom of the framed content.
		insertContent(heading, content, new Insets(13, 13, 21, 13));
	}

	/**
	 * Inserts the content of the dialog, above the button bar.
	 * @param heading Heading of the content; {@code null} shows none.
	 */
	public void insertContent(String heading, JComponent content, Insets insets) {
		// The heading label is shared, so each call moves it into the new panel.
		FPanel contentAndHeading = new FPanel(new BorderLayout(0, 18));
		contentAndHeading.setOpaque(false);
		contentAndHeading.setBorder(new FTitledBorder(null, insets, FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));

		contentAndHeading.add(headingLabel, BorderLayout.NORTH);
		contentAndHeading.add(content, BorderLayout.CENTER);

		// Weight 1.0 in both directions gives this row all the spare space, while the button bar
		// in row 1 keeps only its preferred height.
		add(contentAndHeading,
			FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
												1.0, 1.0,
												FGridBagConstraints.Anchor.GB_CENTER,
												FGridBagConstraints.Fill.GB_BOTH,
												15, 15, 0, 15));

		setHeading(heading);
	}

	public void setHeading(String heading) {
		headingLabel.setText(heading);
		// BorderLayout skips invisible children, so a hidden label also drops the 18-pixel gap
		// above the content.
		headingLabel.setVisible(heading != null);
	}

	/**
	 * Content pane painted with the plain dialog background.
	 */
	public static class ContentPane extends FPanel {

		public ContentPane() {
		}

		public ContentPane(LayoutManager layout) {
			super(layout);
		}

		@Override
		public void paintComponent(Graphics g) {
			// The whole area is filled and super.paintComponent is not called, so this fill is the
			// only background drawn.
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(Style.getPlainDialogBackground(this));
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
