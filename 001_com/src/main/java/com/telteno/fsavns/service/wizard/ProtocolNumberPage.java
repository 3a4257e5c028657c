/*
 * Collects an IP protocol number for the service wizard through an editable combo box that lists
 * TCP, UDP and ICMP by name and also accepts a typed number. Choosing a list entry writes its name
 * into the editor, and ProtocolNumberDocument filters what the user types. getProtocolNumber maps
 * a selected name back to its number through the two parallel arrays. The shared internalSet flag
 * marks text changes made by the page itself, and next accepts only 0 to 255 before passing the
 * value to the wizard.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fsavns.service.ServicesTableConstants;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ProtocolNumberPage extends ServiceWizardPage
{
	/**
	 * Parallel to defaultProtocolNumbers: the name at each index stands for the number at the same
	 * index, so both arrays must keep the same order and length.
	 */
	private static final String[] defaultProtocolNames = {ServicesTableConstants.TCP_PROTOCOL_NAME,
			ServicesTableConstants.UDP_PROTOCOL_NAME, ServicesTableConstants.ICMP_PROTOCOL_NAME};
	private static final String[] defaultProtocolNumbers = {"6", "17", "1"};
	private final ProtocolNumberPage.ProtocolNumberPanel panel = new ProtocolNumberPage.ProtocolNumberPanel();
	/**
	 * True only while the page itself writes editor text; ProtocolNumberDocument then skips its
	 * digit check, its clearing and its deselection.
	 */
	private boolean internalSet = false;
	private final ProtocolNumberPage.ProtocolNumberEditor protocolNumberEditor = new ProtocolNumberPage.ProtocolNumberEditor();
	private ServiceWizard servicesWizard = null;
	private GUIManagerInt guiManager = null;

	ProtocolNumberPage(ServiceWizard servicesWizard, String title, String help, GUIManagerInt guiManager)
	{
		super(new BorderLayout(), title);
		this.servicesWizard = servicesWizard;
		this.guiManager = guiManager;
		// Runs on every selection change, including deselection to -1 by the document; it copies
		// text only when an entry is selected, and always asks the wizard to recheck its state.
		this.panel.field.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				// Raised around the write so the document accepts a name, which holds non-digits.
				ProtocolNumberPage.this.internalSet = true;
				if (ProtocolNumberPage.this.panel.field.getSelectedIndex() >= 0)
				{
					ProtocolNumberPage.this.protocolNumberEditor.setProtocolToEditor(ProtocolNumberPage.this.panel.field.getSelectedItem().toString());
				}

				ProtocolNumberPage.this.internalSet = false;
				if (ProtocolNumberPage.this.getWizard() != null)
				{
					ProtocolNumberPage.this.getWizard().updateState();
				}

			}
		});
		this.panel.field.setEditor(this.protocolNumberEditor);
		this.add(this.panel, "Center");
		this.setHelp(help);
		String[] names = defaultProtocolNames;
		int count = names.length;

		for (int index = 0; index < count; ++index)
		{
			String name = names[index];
			this.panel.field.addItem(name);
		}

	}

	public void setHelp(String help)
	{
		this.panel.setHelp(help);
	}

	public boolean isNextEnabled()
	{
		// Only checks for non-blank text; range and format are checked later by
		// isCorrectProtocolNumber, so 300 enables Next but fails there.
		return this.protocolNumberEditor.getProtocolFromEditor().trim().length() > 0;
	}

	private boolean isCorrectProtocolNumber()
	{
		try
		{
			int protocol = IntegerUtils.parseInt(this.getProtocolNumber());
			// Range of a one-byte protocol field: 300 parses but is refused, while 17 passes.
			return protocol >= 0 && protocol <= 255;
		}
		catch (FNumberFormatException ex)
		{
			return false;
		}
	}

	public boolean canNextWithoutWarning()
	{
		return this.isCorrectProtocolNumber();
	}

	public boolean next()
	{
		if (!this.isCorrectProtocolNumber())
		{
			this.guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
			return false;
		}
		else
		{
			this.servicesWizard.setProtocolNumber(this.getProtocolNumber());
			return true;
		}
	}

	void setProtocolNumber(String protocolNumber)
	{
		boolean isDefault = false;
		// Walks the defaults from the last index down and stops at the first match; for "17" index
		// 1 is selected and the editor shows the UDP name rather than the digits.
		for (int index = defaultProtocolNames.length; --index >= 0 && !isDefault;)
		{
			if (ObjectUtils.equal(defaultProtocolNumbers[index], protocolNumber))
			{
				this.panel.field.setSelectedIndex(index);
				this.internalSet = true;
				this.protocolNumberEditor.setProtocolToEditor(defaultProtocolNames[index]);
				this.internalSet = false;
				isDefault = true;
			}
		}
		if (!isDefault)
		{
			// A number outside the defaults is appended to the list and shown as text but not
			// selected, so getProtocolNumber returns the raw text.
			this.panel.field.addItem(protocolNumber);
			this.internalSet = true;
			this.protocolNumberEditor.setProtocolToEditor(protocolNumber);
			this.internalSet = false;
		}

	}

	String getProtocolNumber()
	{
		String protocol;
		int selectedIndex;
		// A name is translated only when the selected entry is one of the defaults and the editor
		// still shows exactly that name; typed digits and appended entries are returned as they
		// stand. Example: index 0 with its name in the editor yields "6".
		if ((selectedIndex = this.panel.field.getSelectedIndex()) >= 0 && selectedIndex < defaultProtocolNames.length && this.protocolNumberEditor.getProtocolFromEditor().equals(defaultProtocolNames[selectedIndex]))
		{
			protocol = defaultProtocolNumbers[selectedIndex];
		}
		else
		{
			protocol = this.protocolNumberEditor.getProtocolFromEditor();
		}

		return protocol;
	}

	public void clear()
	{
		// Emptying the list deselects it; the editor is then cleared under internalSet and the
		// three defaults are put back, so a number appended by setProtocolNumber is dropped.
		this.panel.field.removeAllItems();
		this.internalSet = true;
		this.protocolNumberEditor.setProtocolToEditor("");
		this.internalSet = false;
		String[] names = defaultProtocolNames;
		int count = names.length;

		for (int index = 0; index < count; ++index)
		{
			String name = names[index];
			this.panel.field.addItem(name);
		}

	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ResourceUtils.getResourceString("protocolNumber.overview"));
		int selectedIndex;
		// Same test as getProtocolNumber, but shows the name rather than its number.
		if ((selectedIndex = this.panel.field.getSelectedIndex()) >= 0 && selectedIndex < defaultProtocolNames.length && this.protocolNumberEditor.getProtocolFromEditor().equals(defaultProtocolNames[selectedIndex]))
		{
			sb.append(defaultProtocolNames[selectedIndex]);
		}
		else
		{
			sb.append(this.protocolNumberEditor.getProtocolFromEditor());
		}

		sb.append('\n');
		return sb.toString();
	}

	private static final class ProtocolNumberPanel extends WizardPagePanel
	{
		final FComboBox field = new FComboBox();
		final FLabel label;

		ProtocolNumberPanel()
		{
			this.label = new FLabel(ResourceUtils.getResourceString("protocolNumber.label"));
			this.field.setEditable(true);
			this.label.setLabelFor(this.field);
			this.label.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("protocolNumber.mnemonic"));
			FPanel fieldPanel = new FPanel(new FGridBagLayout());
			fieldPanel.add(this.label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0D, 1.0D, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
			fieldPanel.add(this.field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0D, 1.0D, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
			this.controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0D, 1.0D, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		}
	}

	// Lets the user type digits only; a protocol name left in the editor is cleared before new input.
	final class ProtocolNumberDocument extends FPlainDocument
	{
		public void remove(int offs, int len) throws BadLocationException
		{
			super.remove(offs, len);
			// After a user deletion, if the remaining text still holds a non-digit, the whole text
			// is removed, so deleting one letter of a name empties the editor instead of leaving a
			// fragment.
			if (!ProtocolNumberPage.this.internalSet)
			{

				int index;
				checkDigits:
				{
					index = this.getLength();
					while (true)
					{
						if (--index < 0)
						{
							break checkDigits;
						}

						if (!Character.isDigit(this.getText(index, 1).charAt(0)))
						{
							break;
						}
					}
					super.remove(0, this.getLength());

				}
				// The list selection is dropped after any user deletion, so no entry stays shown
				// for text that no longer matches it.
				ProtocolNumberPage.this.panel.field.setSelectedIndex(-1);
			}

			if (ProtocolNumberPage.this.getWizard() != null)
			{
				ProtocolNumberPage.this.getWizard().updateState();
			}
		}

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			if (!ProtocolNumberPage.this.internalSet)
			{
				int index;
				int docIndex;
				checkInput:
				{
					// An insert with any non-digit is dropped whole, e.g. pasting "1a" adds
					// nothing; an all-digit string goes on.
					index = str.length();
					while (true)
					{
						if (--index < 0)
						{
							break checkInput;
						}

						if (!Character.isDigit(str.charAt(index)))
						{
							break;
						}
					}
					return;
				}

				// If the editor still holds a name, it is cleared and the insert moved to offset
				// 0, so typing 5 over a shown name leaves just "5".
				docIndex = this.getLength();

				while (--docIndex >= 0)
				{
					if (!Character.isDigit(this.getText(docIndex, 1).charAt(0)))
					{
						super.remove(0, this.getLength());
						offs = 0;
						break;
					}
				}

				ProtocolNumberPage.this.panel.field.setSelectedIndex(-1);
			}

			super.insertString(offs, str, a);
			if (ProtocolNumberPage.this.getWizard() != null)
			{
				ProtocolNumberPage.this.getWizard().updateState();
			}

		}
	}

	private final class ProtocolNumberEditor extends BasicComboBoxEditor
	{
		ProtocolNumberEditor()
		{
			// Installs the digit filter on the editor's text field; every later write, including
			// setProtocolToEditor, passes through it.
			this.editor.setDocument(new ProtocolNumberPage.ProtocolNumberDocument());
		}

		void setProtocolToEditor(String protocol)
		{
			this.editor.setText(protocol);
		}

		String getProtocolFromEditor()
		{
			return this.editor.getText();
		}

		/**
		 * Left empty so the combo box cannot push an item into the editor; its text changes only
		 * through setProtocolToEditor and typing.
		 */
		public void setItem(Object anObject)
		{
		}
	}
}
