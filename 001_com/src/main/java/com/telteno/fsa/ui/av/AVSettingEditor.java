/*
 * Edits one MIB policy setting for a domain as a row of up to four components: a name label, a
 * value editor with an optional suffix, a "final" toggle and a "clear" link. loadValue reads the
 * domain's own or default value into the editor and sets enabled states from read-only mode. User
 * edits come back through valueChanged, which stores them with the policy manager and rechecks
 * restrictions. The setting is kept only as its OID string, so each action resolves the MIB leaf
 * again through getMIBLeaf. Keyboard shortcuts for clear, force, domain values and locate are
 * bound on every row component.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.editors.DomainValuesDialogManager;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

final class AVSettingEditor extends AVAbstractEditor implements ValueChangeListener {

	// Multiline options.
	static final int MULTILINE_MIB = 0;
	static final int MULTILINE_ON = 1;
	static final int MULTILINE_OFF = 2;

	private static final Icon nonFinalOverriddenIcon = Resources.createIcon("non-final-overridden.gif");
	private static final Icon finalOverriddenIcon = Resources.createIcon("final-overridden.gif");
	private static final Icon nonFinalInheritedIcon = Resources.createIcon("non-final-inherited.gif");
	private static final Icon finalInheritedIcon = Resources.createIcon("final-inherited.gif");

	private static final Icon nonFinalOverriddenDisabledIcon = Resources.createIcon("non-final-overridden-disabled.gif");
	private static final Icon finalOverriddenDisabledIcon = Resources.createIcon("final-overridden-disabled.gif");
	private static final Icon nonFinalInheritedDisabledIcon = Resources.createIcon("non-final-inherited-disabled.gif");
	private static final Icon finalInheritedDisabledIcon = Resources.createIcon("final-inherited-disabled.gif");

	/**
	 * When idle or hovered the toggle shows the non-final icon, and it shows the final icon only
	 * when selected. Inherited and overridden values use separate icon sets, so the button also
	 * shows where the value comes from.
	 */
	private static final Icon defaultFinalButtonOverriddenIcon = nonFinalOverriddenIcon;
	private static final Icon rolloverFinalButtonOverriddenIcon = nonFinalOverriddenIcon;
	private static final Icon selectedFinalButtonOverriddenIcon = finalOverriddenIcon;
	private static final Icon defaultFinalButtonInheritedIcon = nonFinalInheritedIcon;
	private static final Icon rolloverFinalButtonInheritedIcon = nonFinalInheritedIcon;
	private static final Icon selectedFinalButtonInheritedIcon = finalInheritedIcon;

	private static final Icon defaultFinalButtonOverriddenDisabledIcon = nonFinalOverriddenDisabledIcon;
	private static final Icon selectedFinalButtonOverriddenDisabledIcon = finalOverriddenDisabledIcon;
	private static final Icon defaultFinalButtonInheritedDisabledIcon = nonFinalInheritedDisabledIcon;
	private static final Icon selectedFinalButtonInheritedDisabledIcon = finalInheritedDisabledIcon;

	/**
	 * Numbered OID of the edited leaf. The leaf itself is looked up again on each use, so the
	 * editor follows changes of MIB version.
	 */
	private final String oid;
	private final boolean showFinal;
	private final boolean plainBox;
	/**
	 * Set once in createLabelAndEditor from the multiline option and the leaf's hint.
	 */
	private boolean useMultiline;

	private ValueEditor valueEditor;
	private JComponent valueEditorComponent;
	/**
	 * Stays null when the setting is shown as a checkbox, because the name then becomes the
	 * checkbox text.
	 */
	private FLabel nameLabel = null;
	private FLabel suffixLabel = null;
	private AbstractButton finalButton;
	private final JPanel finalButtonPanel = new FPanel(new GridLayout());
	private Link clearLink;
	private final JPanel clearLinkPanel = new FPanel(new GridLayout());
	private ActionListener clearActionListener;
	private ActionListener forceActionListener;
	private ActionListener showDomainValuesActionListener;
	private ActionListener locateActionListener;

	/**
	 * nestingLevel goes to the base class. name and suffix may be null, a columns value of -1
	 * keeps the editor's own width, and checkbox is an optional "off|on" pair of choice keys.
	 */
	AVSettingEditor(
		FsaPrivateApi fsa,
		int nestingLevel,
		MIBLeaf mibLeaf,
		String name,
		String suffix,
		boolean showFinal,
		boolean plainBox,
		int multiline,
		int rows,
		int columns,
		String checkbox) {

		super(fsa, nestingLevel);

		oid = mibLeaf.getNumberedOIDString();
		this.showFinal = showFinal;
		this.plainBox = plainBox;

		createUI(mibLeaf, name, suffix, showFinal, plainBox, multiline, rows, columns, checkbox);

	}

	/**
	 * Order matters here. The label and editor must exist before the final button, whose icon
	 * setup reads the editor value. All row components must exist before keyboard bindings are
	 * registered on them.
	 */
	private void createUI(MIBLeaf mibLeaf, String name, String suffix, boolean showFinal, boolean plainBox, int multiline, int rows, int columns, String checkbox) {
		createLabelAndEditor(mibLeaf, name, suffix, plainBox, multiline, rows, columns, checkbox);
		createFinalButton(showFinal);
		createClearLink();
		registerKeyboardBindings();
	}

	private void registerKeyboardBindings() {
		// Clear and force act only outside read-only mode. Clear also needs a value of the
		// domain's own, because a default value has nothing to clear.
		clearActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (isClearAllowed() && !fsa.getSessionManagerPrv().isReadOnlyMode()) {
					clearValue();
				}
			}
		};

		forceActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
					forceValue();
				}
			}
		};

		showDomainValuesActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showDomainValues(getComponent2());
			}
		};

		locateActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				locateInAdvancedMode();
			}
		};

		// The name label is absent for checkbox settings, so it is the only component that needs a
		// null check.
		if (getComponent1() != null) {
			registerKeyboardBindings(getComponent1());
		}
		registerKeyboardBindings(getComponent2());
		registerKeyboardBindings(getComponent3());
		registerKeyboardBindings(getComponent4());
	}

	/**
	 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets each shortcut fire while focus is anywhere inside
	 * the component, so the keys work from any part of the row.
	 */
	private void registerKeyboardBindings(JComponent component) {
		component.registerKeyboardAction(clearActionListener, AVSettingsPanel.clearKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		component.registerKeyboardAction(forceActionListener, AVSettingsPanel.forceKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		component.registerKeyboardAction(showDomainValuesActionListener, AVSettingsPanel.showDomainValuesKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		component.registerKeyboardAction(locateActionListener, AVSettingsPanel.locateKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	private void createLabelAndEditor(MIBLeaf mibLeaf, String name, String suffix, boolean plainBox, int multiline, int rows, int columns, String checkbox) {
		// Without an explicit name, the leaf's MIB name is used, both for the label and as the
		// checkbox text.
		if (name == null) {
			name = mibLeaf.getName();
		}

		Object[] checkBoxOptions = getCheckBoxOptions(mibLeaf, checkbox, name);

		if (checkBoxOptions == null) {
			nameLabel = new FLabel(name);
		}

		// For example, a multiline value of 2 is neither MULTILINE_MIB nor MULTILINE_ON, so
		// useMultiline is false whatever the leaf says.
		useMultiline = multiline == MULTILINE_MIB ? mibLeaf.hasMultilineRepresentation() : multiline == MULTILINE_ON;
		valueEditor = ValueEditor.getEditor(mibLeaf.getType(), useMultiline, plainBox,
			mibLeaf.getUseUnicode(), checkBoxOptions);
		valueEditor.setAlignment(JLabel.LEFT);
		valueEditor.setMultilineOptions(true, rows, columns, mibLeaf.hasMultilineRepresentation());
		if (columns != -1) {
			valueEditor.setColumns(columns);
		}
		// Registering this editor as a listener routes every user edit to storeValue.
		valueEditor.addValueChangeListener(this);

		if (suffix != null) {
			suffixLabel = new FLabel(suffix);

			// With a suffix, the editor and suffix label share a grid-bag panel, and the suffix
			// cell carries the horizontal weight of 1.0. For multiline editors both cells are
			// anchored north-west, so the suffix lines up with the first line of text.
			valueEditorComponent = new FPanel(new FGridBagLayout());
			valueEditorComponent.setOpaque(false);
			valueEditorComponent.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0d, 0.0d, useMultiline ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0));
			valueEditorComponent.add(suffixLabel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0d, 0.0d, useMultiline ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST, 0, 0, 5, 0, 0, 0, 0));
		}
		else {
			valueEditorComponent = valueEditor.getComponent();
		}
	}

	/**
	 * Returns an array of three values: setting label, the "off" choice item and the
	 * "on" choice item named in <code>checkbox</code> as "off|on". Or <code>null</code>
	 * if no such binary choice can be built.
	 */
	private Object[] getCheckBoxOptions(MIBLeaf mibLeaf, String checkbox, String name) {
		Object[] checkBoxOptions = null;
		// Any of these cases gives null, and the setting falls back to a normal editor with a name
		// label: a blank or missing spec, a leaf whose restriction is not a PolicyChoice, a spec
		// without '|', or a key missing from the choice map.
		if (checkbox != null && checkbox.trim().length() > 0) {
			PolicyRestriction defRestriction = mibLeaf.getRestriction();
			if (defRestriction instanceof PolicyChoice) {
				PolicyChoice defChoice = (PolicyChoice) defRestriction;
				Map valueToChoiceItem = defChoice.getValueToChoiceItemMap();
				// Create checkBoxOptions from the value to choice item map.
				int dividerIndex = checkbox.indexOf('|');
				if (dividerIndex != -1) {
					String offValueStr = checkbox.substring(0, dividerIndex);
					String onValueStr = checkbox.substring(dividerIndex + 1);

					SnmpVar offValue = (SnmpVar) valueToChoiceItem.get(offValueStr);
					SnmpVar onValue = (SnmpVar) valueToChoiceItem.get(onValueStr);

					if (offValue != null && onValue != null) {
						checkBoxOptions = new Object[] { name, offValue, onValue };
					}
				}
			}
		}
		return checkBoxOptions;
	}

	/**
	 * The toggle is always built so its state and icons stay current, but it is added to the panel
	 * only when showFinal is set. The panel still takes the button's preferred size, so rows line
	 * up with or without the toggle.
	 */
	private void createFinalButton(boolean showFinal) {
		finalButton = new JToggleButton();
		Insets margin = new Insets(0, 0, 0, 0);
		finalButton.setMargin(margin);
		finalButton.setRolloverEnabled(true);
		finalButton.setBorderPainted(false);
		finalButton.setContentAreaFilled(false);
		finalButton.setFocusPainted(false);
		finalButton.setBorder(BorderFactory.createEmptyBorder());
		updateFinalButtonIcons(true);
		finalButtonPanel.setOpaque(false);
		if (showFinal) {
			finalButtonPanel.add(finalButton);
		}
		finalButtonPanel.setPreferredSize(finalButton.getPreferredSize());
		// A click writes the new final flag through setFinal, and then the tooltip is refreshed to
		// match the selection.
		finalButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFinal(finalButton.isSelected());
				updateFinalButtonToolTip();
			}
		});
	}

	private void updateFinalButtonToolTip() {
		finalButton.setToolTipText(Resources.get(finalButton.isSelected() ? "finalButton.tooltip.selected"
			: "finalButton.tooltip.notSelected"));
	}

	private void createClearLink() {
		clearLink = new Link(Resources.get("clear"));
		clearLinkPanel.setOpaque(false);
		clearLinkPanel.add(clearLink);
		// The panel is sized to the link, so the column keeps its width when loadValue hides the
		// link for inherited values.
		clearLinkPanel.setPreferredSize(clearLink.getPreferredSize());
		clearLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearValue();
			}
		});
	}

	void update() {
		loadValue();
	}

	void requestFocus() {
		valueEditor.requestFocus();
	}

	/**
	 * Clears the value unless it is excluded from group clear.
	 */
	void clearAll() {
		// Group clears skip OIDs on the policy manager's exclusion list, but clearValue still
		// clears them when called directly.
		if (!fsa.getPolicyManagerPrv().getOIDsExcludedFromGroupClear().contains(oid)) {
			clearValue();
		}
	}

	public void valueChanged(ValueChangeEvent event) {
		storeValue();
	}

	private void loadValue() {
		// Without a resolvable leaf nothing changes, and the editor keeps its previous contents.
		MIBLeaf mibLeaf = getMIBLeaf();
		if (mibLeaf != null) {
			// Detach the value change listener so that loading the value into the
			// editor does not store it back.

			valueEditor.removeValueChangeListener(this);

			PolicyManager policyManager = fsa.getPolicyManagerPrv();
			// The domain comes from the policy domain view's selection, while storeValue,
			// clearValue and forceValue use the domain manager's current domain.
			Domain currentDomain =
				fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
			boolean adminMode =
				!fsa.getSessionManagerPrv().isReadOnlyMode();

			if (currentDomain != null) {
				boolean valueInherited;

				SnmpVar value = (SnmpVar) policyManager.getPolicy(currentDomain, mibLeaf);
				if (value == null) {
					// No policy value for the domain; show the default value instead.

					value = (SnmpVar) policyManager.getDefaultPolicy(currentDomain, mibLeaf);
				}

				valueEditor.setEnabled(true);
				valueEditor.setValue(value);
				// A value counts as inherited when the domain does not override it. In that case
				// the editor is marked default, the inherited icon set is used, and the clear link
				// is hidden.
				valueInherited = !policyManager.isOverridden(currentDomain, mibLeaf);
				valueEditor.setDefault(valueInherited);
				updateFinalButtonIcons(valueInherited);
				clearLink.setVisible(!valueInherited);
				clearLink.setEnabled(adminMode);

				// Any nonzero result from checkValueAndRestrictions marks the editor as in error.
				boolean error = policyManager.checkValueAndRestrictions(mibLeaf, currentDomain) != 0;
				valueEditor.setError(error);

				// The final toggle mirrors the restriction carried by the value. A null value, or
				// one without a restriction, shows as not final.
				PolicyRestriction restriction = value != null ? value.getPolicyRestriction() : null;
				finalButton.setSelected(restriction != null ? restriction.isFinal() : false);
				updateFinalButtonToolTip();
				finalButton.setEnabled(adminMode);

				valueEditor.setEnabled(true);
				valueEditor.setEditable(adminMode);

				if (nameLabel != null) {
					nameLabel.setEnabled(adminMode);
				}
				if (suffixLabel != null) {
					suffixLabel.setEnabled(adminMode);
				}
			} else {
				// No working domain selected.
				SnmpVar value = (SnmpVar) policyManager.getDefaultPolicy(
					fsa.getDomainManagerPrv().getRootDomain(), mibLeaf);
				valueEditor.setValue(value);
				valueEditor.setDefault(true);
				updateFinalButtonIcons(true);
				clearLink.setVisible(false);
				valueEditor.setError(false);

				valueEditor.setEnabled(false);
				finalButton.setEnabled(false);

				if (nameLabel != null) {
					nameLabel.setEnabled(false);
				}
				if (suffixLabel != null) {
					suffixLabel.setEnabled(false);
				}
			}

			// Add the value change listener back.

			valueEditor.addValueChangeListener(this);
		}
	}

	private MIBLeaf getMIBLeaf() {
		MIBManagerPrv mibManager = fsa.getMIBManagerPrv();
		// The leaf is first looked up in the current MIB version. If it is missing there or not
		// showing, the lookup falls back to the last version in which the OID existed. A missing
		// MIB or a non-leaf node yields null.
		MIB mib = mibManager.getMIB(oid);
		if (mib != null) {
			MIBNode mibNode = mib.getNode(oid, mibManager.getCurrentMIBVersion(mib));
			if (mibNode == null || !mibNode.isShowing()) {
				mibNode = mib.getNode(oid, mib.getLastVersionOfExistence(oid));
			}
			if (mibNode instanceof MIBLeaf) {
				return (MIBLeaf) mibNode;
			}
		}
		return null;
	}

	/**
	 * Picks the inherited or overridden icon set, then sets the pressed icon to preview the state
	 * a click switches to. A final value shows the non-final icon and vice versa, and in both
	 * cases the icon comes from the overridden set.
	 */
	private void updateFinalButtonIcons(boolean valueInherited) {
		if (valueInherited) {
			finalButton.setIcon(defaultFinalButtonInheritedIcon);
			finalButton.setRolloverIcon(rolloverFinalButtonInheritedIcon);
			finalButton.setSelectedIcon(selectedFinalButtonInheritedIcon);
			finalButton.setDisabledIcon(defaultFinalButtonInheritedDisabledIcon);
			finalButton.setDisabledSelectedIcon(selectedFinalButtonInheritedDisabledIcon);
		} else {
			finalButton.setIcon(defaultFinalButtonOverriddenIcon);
			finalButton.setRolloverIcon(rolloverFinalButtonOverriddenIcon);
			finalButton.setSelectedIcon(selectedFinalButtonOverriddenIcon);
			finalButton.setDisabledIcon(defaultFinalButtonOverriddenDisabledIcon);
			finalButton.setDisabledSelectedIcon(selectedFinalButtonOverriddenDisabledIcon);
		}
		if (getCurrentFinalValue()) {
			finalButton.setPressedIcon(defaultFinalButtonOverriddenIcon);
		} else {
			finalButton.setPressedIcon(selectedFinalButtonOverriddenIcon);
		}
	}

	/**
	 * Writes the editor's value as the current domain's own policy and rechecks its restrictions.
	 * With no current domain the edit is not stored.
	 */
	private void storeValue() {
		PolicyManager policyManager = fsa.getPolicyManagerPrv();
		Domain currentDomain = fsa.getDomainManagerPrv().getCurrentDomain();

		if (currentDomain != null) {
			MIBLeaf mibLeaf = getMIBLeaf();
			policyManager.setPolicy(currentDomain, mibLeaf, valueEditor.getValue());

			boolean error = policyManager.checkValueAndRestrictions(mibLeaf, currentDomain) != 0;
			valueEditor.setError(error);
		}
	}

	/**
	 * Does nothing unless the toggle is shown and the flag differs from the editor value's current
	 * one. Otherwise it rebuilds the value with the new final flag in its access restriction, puts
	 * that value in the editor and stores it.
	 */
	void setFinal(boolean finalValue) {
		if (showFinal) {
			if (getCurrentFinalValue() != finalValue) {
				MIBLeaf mibLeaf = getMIBLeaf();
				SnmpVar value = SnmpVar.modifyAccessRestriction(valueEditor.getValue(), mibLeaf.getType(),
					true, finalValue, false, false);
				valueEditor.setValue(value);
				storeValue();
			}
		}
	}

	/**
	 * A value without a policy restriction counts as not final.
	 */
	private boolean getCurrentFinalValue() {
		SnmpVar value = valueEditor.getValue();
		PolicyRestriction policyRestriction = value.getPolicyRestriction();
		if (policyRestriction != null) {
			return policyRestriction.isFinal();
		} else {
			return false;
		}
	}

	boolean getShowFinal() {
		return showFinal;
	}

	boolean isPlainBox() {
		return plainBox;
	}

	boolean getUseMultiline() {
		return useMultiline;
	}

	String getHelp() {
		MIBLeaf mibLeaf = getMIBLeaf();
		if (mibLeaf != null) {
			return mibLeaf.getHelpText();
		}
		return null;
	}

	void dispose() {
		// Nothing to do so far.
	}

	/**
	 * Clearing is allowed only when loadValue marked the value as not default, that is, when the
	 * domain overrides it.
	 */
	boolean isClearAllowed() {
		return !valueEditor.isDefault();
	}

	void clearValue() {
		// Asks the policy manager to clear the current domain's policies for this leaf; this
		// method does not reload the editor itself.
		fsa.getPolicyManagerPrv().clearPolicies(fsa.getDomainManagerPrv().getCurrentDomain(), getMIBLeaf());
	}

	void forceValue() {
		// Policies are forced to subdomains only after the user confirms the prompt.
		if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("force.confirmation"), 1)) {
			fsa.getPolicyManagerPrv().forcePoliciesToSubdomains(fsa.getDomainManagerPrv().getCurrentDomain(), getMIBLeaf());
		}
	}

	void showDomainValues(Component invoker) {
		// The dialog opens at the bottom-left corner of the invoker on screen; getLocationOnScreen
		// requires the invoker to be showing.
		Point initialPosition = invoker.getLocationOnScreen();
		initialPosition.y += invoker.getHeight();

		DomainValuesDialogManager domainValuesDialogManager = (DomainValuesDialogManager) fsa.getContext().getModule(DomainValuesDialogManager.moduleID);
		domainValuesDialogManager.show(getMIBLeaf(), initialPosition);
	}

	void locateInAdvancedMode() {
		fsa.getGUIManagerPrv().locateOID(null, oid, -1, true);
	}

	/**
	 * The four getters return the row's columns in order: label, value editor, final toggle panel
	 * and clear link panel. getComponent1 returns null for checkbox settings.
	 */
	JComponent getComponent1() {
		return nameLabel;
	}

	JComponent getComponent2() {
		return valueEditorComponent;
	}

	JComponent getComponent3() {
		return finalButtonPanel;
	}

	JComponent getComponent4() {
		return clearLinkPanel;
	}
}
