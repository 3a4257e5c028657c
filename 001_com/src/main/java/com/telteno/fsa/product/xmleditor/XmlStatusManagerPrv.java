/*
 * Keeps one current MIB node: setCurrentMIBNode replaces the stored reference and
 * getCurrentMIBNode returns it, or null until the first set.
 */
package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.status.StatusManagerPrvProxy;

final class XmlStatusManagerPrv extends StatusManagerPrvProxy {

    // Module id
    static final ModuleID moduleID = new ClassNameModuleID();



    // ********** FIELDS ********** //

    // Current mibnode.
    private MIBNode currentMIBNode; 


    // ********** PUBLIC METHODS ********** //

    /**
     * @see StatusManagerPrv 
     */
    public void setCurrentMIBNode(MIBNode currentMIBNode) {
	// Null is accepted and clears the current node.
	this.currentMIBNode = currentMIBNode;

    }

    /**
     * @see StatusManagerPrv 
     */
    public MIBNode getCurrentMIBNode() {
	return currentMIBNode;

    }
}
