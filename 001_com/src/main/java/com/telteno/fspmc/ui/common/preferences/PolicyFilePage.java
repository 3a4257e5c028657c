/*
 * Wraps a PolicyFilePropertiesPane that edits the excluded products, the BPF comment and
 * indentation settings and the session serial number. attach repacks the products panel and loads
 * the stored values. checkValues must accept the serial number before saveValues writes everything
 * back through getSessionManagerPrv. A ticked product box means the product is included. Saving
 * turns the unticked keys into the new ExcludedProductSet and asks the open status and policy
 * views to rebuild every product whose state changed. The attach flag, shared by setValues and
 * every ExcludedProductListener, keeps the confirmation question from appearing while boxes are
 * set from code.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.ExcludedProductSet;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.advanced.status.StatusView;
import com.telteno.fspmc.ui.common.login.PolicyFilePropertiesPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentListener;

final class PolicyFilePage extends PreferencesPage {

	private final FspmcApi fspmc;
	private final PolicyFilePropertiesPane gui;
	private boolean attach = false;//to distinguish if the listener is invoked during attach() or by user 

	PolicyFilePage(FspmcApi fspmc) {
		super(new FGridBagLayout());

		this.fspmc = fspmc;
		gui = new PolicyFilePropertiesPane(fspmc, true);
		add(gui.createPanel(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
				1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

		// There is one listener per product box, attached once here, and the map keys are the same
		// product keys kept in the excluded set.
		Map<String, FCheckBox> boxMap = gui.getMibsCheckBoxMap();
		for (Map.Entry<String, FCheckBox> entry : boxMap.entrySet()) {
			FCheckBox box = entry.getValue();
			box.addActionListener(new ExcludedProductListener(box));
		}
	}

	/**
	 * The trimmed text must be non-empty, parse as a whole number and not be below the stored
	 * serial number. With 42 stored, " 41 " is refused, "42" and "43" pass, and "4a2" gives the
	 * invalid message. Each refusal returns focus to the field.
	 */
	public boolean checkValues() {
		String serialNumber = gui.serialNumberField.getText().trim();
		if (serialNumber.length() == 0) {
			fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("serialNumberIsEmpty"));
			gui.serialNumberField.requestFocus();
			return false;
		}
		
		try {
			// BigInteger keeps long serial numbers from overflowing.
			BigInteger newSN = new BigInteger(serialNumber);
			BigInteger oldSN = new BigInteger(fspmc.getSessionManagerPrv().getProperty("fsa.session.serialNumber"));
			if (newSN.compareTo(oldSN) >= 0) {
				return true;
			}
			
			fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("serialNumberIsLessThan"));
			gui.serialNumberField.requestFocus();
			return false;
		}
		catch(NumberFormatException ex) {
			fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("serialNumberIsInvalid"));
			gui.serialNumberField.requestFocus();
			
			return false;
		}
	}

	public void saveValues() {
		saveExcludedProducts();
		fspmc.getSessionManagerPrv().setBooleanProperty("fsa.policy.BPFComments", gui.commentsBox.isSelected());
		fspmc.getSessionManagerPrv().setProperty("fsa.policy.BPFIndentation", gui.getIndentaion());
		fspmc.getSessionManagerPrv().setProperty("fsa.session.serialNumber", getSerialNumber());
	}

	public void attach(@SuppressWarnings("unused") PreferencesDialog dialog) {
		gui.repackProductsPanel();
		setValues(fspmc.getSessionManager());
	}

	private void setValues(@SuppressWarnings("hiding") PropertiesStore propertiesStore) {
		attach = true; //will inhibit dialog fired by ExcludedProductListener
		
		Set<String> set = getExcludedProducts(propertiesStore);
		Map<String, FCheckBox> map = gui.getMibsCheckBoxMap();
		for (Map.Entry<String, FCheckBox> entry : map.entrySet()) {
			String key = entry.getKey();
			FCheckBox box = entry.getValue();
			box.setSelected(!set.contains(key));
		}

		String str = propertiesStore.getProperty("fsa.policy.BPFIndentation");
		gui.setIndentaion(str);
		gui.commentsBox.setSelected(propertiesStore.getBooleanProperty("fsa.policy.BPFComments"));
		String serialNumberStr = propertiesStore.getProperty("fsa.session.serialNumber");
		try {
			BigInteger serialNumber = new BigInteger(serialNumberStr);
			// A negative value is sent to the same catch path as unparsable text, so "-5" is
			// handled like "abc".
			if (serialNumber.signum() < 0) {
				throw new NumberFormatException();
			}
			gui.serialNumberField.setText(serialNumber.toString());
		}
		catch(NumberFormatException ex) {
			// - Incorrect props file. Will try again with default info.
			fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("serialNumberInPropsIsInvalid", new Object[] {serialNumberStr}));
			propertiesStore.removeProperty("fsa.session.serialNumber");
			// The field takes whatever the store returns once the bad value is removed, and that
			// value is not parsed again here.
			gui.serialNumberField.setText(propertiesStore.getProperty("fsa.session.serialNumber"));
		}
		
		attach = false;
	}

	String getSerialNumber() {
		return gui.serialNumberField.getText().trim();
	}
	
	void addDocumentListener(DocumentListener docListener) {
		gui.serialNumberField.getDocument().addDocumentListener(docListener);
	}

	@Override
	public void restoreDefaultValues() {
		if (fspmc.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
			// Only the serial number key is refused a default, so a reset refills every other
			// control while the serial number is left out of the default substitution. Nothing is
			// stored until saveValues.
			setValues(new DefaultValuesPropertiesStore(fspmc.getSessionManager()) {
				@Override
				protected boolean provideDefaultValue(String name) {
					return !"fsa.session.serialNumber".equals(name);
				}
			});
		}
	}

	@Override
	public boolean isRestoreDefaultValuesEnabled() {
		return true;
	}

	private Set<String> getExcludedProducts(PropertiesStore propertiesStore) {
		ExcludedProductSet excludedProductSet = new ExcludedProductSet(propertiesStore);
		return excludedProductSet.getExcludedProducts();
	}

	private void saveExcludedProducts() {
		Map<String, FCheckBox> map = gui.getMibsCheckBoxMap();

		// The old set must be read before setExcludedProducts below replaces it in the same
		// session manager.
		Set<String> oldExcludedSet = getExcludedProducts(fspmc.getSessionManager());
		Set<String> newExcludedSet = new HashSet<String>();
		for(Map.Entry<String, FCheckBox> entry : map.entrySet()) {
			String key = entry.getKey();
			FCheckBox box = entry.getValue();
			if(!box.isSelected())
				newExcludedSet.add(key);
		}

		ExcludedProductSet excludedProductSet = new ExcludedProductSet(fspmc.getSessionManager());
		excludedProductSet.setExcludedProducts(newExcludedSet);
		
		Set<String> oidsStayExcluded = new HashSet<String>();
		oidsStayExcluded.addAll(oldExcludedSet);
		oidsStayExcluded.retainAll(newExcludedSet);

		// The rebuild set is the symmetric difference of old and new. With old {A, B} and new {B,
		// C}, B stays excluded and only A and C are rebuilt.
		Set<String> rebuildSet = new HashSet<String>();
		rebuildSet.addAll(oldExcludedSet);
		rebuildSet.addAll(newExcludedSet);
		rebuildSet.removeAll(oidsStayExcluded);

		// Each view is rebuilt only when the lookup by its id returns one.
		StatusView statusView = (StatusView)fspmc.getFspmcGUIManager().getViewById("Adv.StatusView");
		if(statusView!=null){
			statusView.rebuildProducts(rebuildSet);
		}

		PolicyView policyView = (PolicyView)fspmc.getFspmcGUIManager().getViewById("Adv.PolicyView");
		if(policyView!=null){
			policyView.rebuildProducts(rebuildSet);
		}
	}

	/**
	 * Asks after the click, not on its item event: the question takes the focus, and a focus loss
	 * while the click is still being handled would tick the box again.
	 */
	private final class ExcludedProductListener implements ActionListener{

		private final FCheckBox box;
		ExcludedProductListener(FCheckBox box){
			this.box = box;
		}

		public void actionPerformed(ActionEvent e) {
			// Only a user untick outside setValues asks, and ticking a box never does. The
			// question defaults to no, and a refusal ticks the box again so the product stays
			// included.
			if(!attach && !box.isSelected()){
				if(!fspmc.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("mibsConfirmation", new Object[]{box.getText()}), JOptionPane.NO_OPTION)){
					box.setSelected(true);
				}
			}
		}
		
	}
}
