package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.domain.UniqueDomainPropertyConflictHandler;
import com.telteno.fsa.domain.UpdateDomainsOperation;
import com.telteno.fspmc.AbstractFspmcModule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * When called, asks the user a question on how to handle
 * the conflict between <code>DISPLAY_NAME</code> property
 * and WINS or DNS names assigned to different Host instances.
 * <p>
 * The action chosen by user will be performed on all other conflicts
 * of the same kind until <code>startPropertyUniquenessCheck()</code>
 * is called again, which makes the user to be asked anew.
 */
public final class WinsDnsNameConflictHandler extends AbstractFspmcModule implements UniqueDomainPropertyConflictHandler {

	public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

	/**
	 * Both fields are null until startPropertyUniquenessCheck(). They begin as ask-user actions,
	 * and the first answer replaces them with the chosen strategy, which is then reused for the
	 * rest of the check.
	 */
	private ConflictResolvingAction currentWinsAction = null;
	private ConflictResolvingAction currentDnsAction = null;


	/**
	 * Sets the actions so that the user will be asked
	 * to act
	 */
	public void startPropertyUniquenessCheck() {
		currentWinsAction = new AskUserWinsAction();
		currentDnsAction = new AskUserDnsAction();
	}


	/**
	 * Handles conflict between <code>existingDomain</code> and <code>domainBeingAdded</code>
	 * for the given <code>property</code>.
	 * Current implementation only deals with conflicts of <code>display name</code>
	 * between hosts with the same WINS or DNS names.
	 * <p>
	 * NB: <code>uniqueProperties</code> map can be modified by this method during operation.
	 */
	public int handleUniquePropertyConflict(
		DomainProperty property,
		Domain existingDomain,
		Domain domainBeingAdded,
		Map uniqueProperties,
		UpdateDomainsOperation updateOperation) {

		// handleUniquePropertyConflict must not be called before startPropertyUniquenessCheck().
		AssertUtils.assertTrue(currentWinsAction != null);
		AssertUtils.assertTrue(currentDnsAction != null);

		// Only display-name conflicts with a host that has a parent are handled. domainBeingAdded
		// is then cast to Host without a check.
		if (property == CoreDomainProperty.DISPLAY_NAME &&
				(existingDomain instanceof Host) &&
				(existingDomain.getParent() != null)
			) {

			Host existingHost = (Host)existingDomain;
			Host hostBeingAdded = (Host)domainBeingAdded;

            // WINS is tested before DNS, so a host matching both is handled only by the WINS
            // action.
            if(existingHost.hasWinsName() && CoreDomainProperty.WINS.theSame(existingHost,hostBeingAdded.getWINSName())) {
                return currentWinsAction.resolveConflict(existingHost,hostBeingAdded,uniqueProperties,updateOperation);
            } else if ( existingHost.hasDnsNames() && CoreDomainProperty.DNS.theSame(existingHost,hostBeingAdded.getDNSNameList())) {
                    return currentDnsAction.resolveConflict(existingHost,hostBeingAdded,uniqueProperties,updateOperation);
            }
		}


		// Every other conflict gets 2, the same value SkipHostAction returns.
		return 2;
	}


	/**
	 * Nothing to clean up
	 */
	public void finishPropertyUniquenessCheck() {
	}



	//-----------------------------------------------------------------------
	// Private helpers
	//-----------------------------------------------------------------------


	/**
	 * This class is in fact a strategy of handling conflict defined by some
	 * instance of <code>ConflictResolvingAction</code>
	 */
	private static abstract class ConflictResolvingAction {
		abstract int resolveConflict(
			Host existingHost, Host hostBeingAdded,
			Map uniqueProperties, UpdateDomainsOperation updateOperation);
	}

	/**
	 * Not static, because it needs fspmc and the handler's current action fields.
	 */
	private abstract class AskUserAction extends ConflictResolvingAction {

		int resolveConflict(Host existingHost, Host hostBeingAdded, Map uniqueProperties, UpdateDomainsOperation updateOperation) {
			final String replacePropertiesOption = ResourceUtils.getResourceString("replaceProperties");
			final String createAliasOption = ResourceUtils.getResourceString("createAlias");
			final String skipOption = ResourceUtils.getResourceString("skip");

			// The options are, in order, replace, alias and skip, with skip as the default. The
			// chosen index is matched against the JOptionPane constants below, where YES, NO and
			// CANCEL are 0, 1 and 2.
			int answer = fspmc.getGUIManagerPrv().showOptionDialog(
				getConfirmationMessage(),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				new Object[] {
					replacePropertiesOption,
					createAliasOption,
					skipOption
				},
				skipOption,
				false, false
                );

            switch(answer) {
            case JOptionPane.YES_OPTION:
            	setAction(new ReplacePropertiesAction());
                break;
            case JOptionPane.NO_OPTION:
            	setAction(new CreateAliasAction());
                break;
            case JOptionPane.CANCEL_OPTION:
            	setAction(new SkipHostAction());
                break;
            case JOptionPane.CLOSED_OPTION:
                // A closed dialog skips this host only, and the user is asked again next time.
                return 2;
            // Any other answer throws and resolves nothing.
            default:
                throw new RuntimeException("unexpected answer: " + answer);
            }

            // After setAction, getAction returns the new strategy. It resolves this conflict, and
            // later conflicts of the same kind skip the dialog.
            return getAction().resolveConflict(existingHost, hostBeingAdded, uniqueProperties, updateOperation);
		}

		abstract String getConfirmationMessage();

		abstract ConflictResolvingAction getAction();

		abstract void setAction(ConflictResolvingAction newAction);
	}

    private final class AskUserWinsAction extends AskUserAction {
    	String getConfirmationMessage() {
    		return ResourceUtils.getResourceString("displayNameConflictAction.wins");
    	}

    	ConflictResolvingAction getAction() {
			return currentWinsAction;
		}

    	void setAction(ConflictResolvingAction newAction) {
    		currentWinsAction = newAction;
		}
    }


    private final class AskUserDnsAction extends AskUserAction {

    	String getConfirmationMessage() {
    		return ResourceUtils.getResourceString("displayNameConflictAction.dns");
    	}

    	ConflictResolvingAction getAction() {
    		return currentDnsAction;
    	}

    	void setAction(ConflictResolvingAction newAction) {
    		currentDnsAction = newAction;
    	}
    }

    private final class ReplacePropertiesAction extends ConflictResolvingAction {

		/**
		 * Clears the existing host's unique values from uniqueProperties, updates the existing
		 * host with the values of hostBeingAdded, then registers the host again under the new
		 * values.
		 */
		int resolveConflict(Host existingHost, Host hostBeingAdded, Map uniqueProperties, UpdateDomainsOperation updateOperation) {
			// IMPORTANT: must be called before merging host properties
			// to have uniqueProperties map consistent
			removeHostUniquePropertiesFromGlobalSpace(existingHost, uniqueProperties);

			// combined properties of all domain managers
			DomainPropertiesHandler propertiesHandler = fspmc.getDomainManagerPrv().getCombinedDomainPropertiesHandler();

			// properties that should be modified,
			// property => new property value map
			Map properties = new HashMap();

			// map: property => hostBeingAdded value
			propertiesHandler.replaceHostPropertiesFromHost(existingHost, hostBeingAdded, properties);

			// No update is queued when no property differs.
			if (!properties.isEmpty()) {
				updateOperation.updateDomain(existingHost, properties);
			}


            // Values from the properties map take precedence over the host's own values, because
            // the queued update may not be applied to the host yet.
            addHostUniquePropertiesToGlobalSpace(existingHost, properties, uniqueProperties);


            return 1;
		}


	    /**
		 * Does not examine if <code>host</code> is in the tree
		 * but takes all <code>DomainProperty</code> instances registered
		 * with all domain managers into account.
		 */
		private void removeHostUniquePropertiesFromGlobalSpace(Host host, Map uniqueProperties) {
			DomainPropertiesHandler propertiesHandler
				= fspmc.getDomainManagerPrv().getCombinedDomainPropertiesHandler();

		    Collection domainProperties = propertiesHandler.getProperties();
		    for(Iterator i = domainProperties.iterator(); i.hasNext(); ) {
		        DomainProperty property = (DomainProperty)i.next();
		        if (property.isUnique()) {
		            Object value = property.get(host);
		            if (value != null) {
		                // Expects uniqueProperties to hold a value-to-domain map for every unique
		                // property.
		                Map properties = (Map)uniqueProperties.get(property);
		                properties.remove(value);
		            }
		        }
		    }
		}
	}


	/**
	 * Puts all unique host properties to property value to domain map.
	 *
	 * Property values can be either taken from updatedProperties or
	 * from the <code>host</code> itself.
	 *
	 * @param host
	 * @param updatedProperties property => value map with recently changed
	 * property values
	 * @param uniqueProperties property => (value => domain) map
	 */
	private void addHostUniquePropertiesToGlobalSpace(Host host, Map updatedProperties, Map uniqueProperties) {
		DomainPropertiesHandler propertiesHandler
			= fspmc.getDomainManagerPrv().getCombinedDomainPropertiesHandler();

        Collection domainProperties = propertiesHandler.getProperties();
        for(Iterator i = domainProperties.iterator(); i.hasNext(); ) {
            DomainProperty property = (DomainProperty)i.next();
            if (property.isUnique()) {
                Object value = updatedProperties.get(property); // try to get cached value
                if (value == null) {
                    value = property.get(host); // get property value directly from domain
                }
                if (value != null) {
                    Map properties = (Map)uniqueProperties.get(property);
                    properties.put(value, host); // put property value - domain mapping to the map
                }
            }
        }
	}


    /**
     * Static, since it uses no state of the handler.
     */
    private static final class CreateAliasAction extends ConflictResolvingAction {

		int resolveConflict(Host existingHost, Host hostBeingAdded, Map uniqueProperties, UpdateDomainsOperation updateOperation) {
			String alias = hostBeingAdded.getAlias();
			// An alias is generated only when hostBeingAdded has none or only a blank one.
			if (alias == null || alias.trim().length() == 0) {
				// creating generated alias according to the following rule:
				// host.toString() + (uid is empty?" [2]":" ("+uid+')')
				// ex: player001 [2]
				// ex: playe002 (84ACA5444859BE0166A47C7F4174F675)
				final String uid = hostBeingAdded.getUID();
				final boolean uidIsNotEmpty = (uid != null && uid.trim().length() > 0);
				// For example, a host shown as "pc1" becomes "pc1 (AB12)" when its UID is "AB12".
				// With a blank UID it becomes "pc1 [2]".
				String newAlias = hostBeingAdded.toString() +  (uidIsNotEmpty? " (" + uid + ')' : " [2]");
				hostBeingAdded.setAlias(newAlias);

				// 0 follows a renamed host. A host that already had an alias gets 2 below, as
				// SkipHostAction returns.
				return 0;
			}

			// else skip this host or let DomainManager handle this conflict
			return 2;
		}
	}


	private static final class SkipHostAction extends ConflictResolvingAction {

		int resolveConflict(Host existingHost, Host hostBeingAdded, Map uniqueProperties, UpdateDomainsOperation updateOperation) {
			// just skip this host
			return 2;
		}
	}
}
