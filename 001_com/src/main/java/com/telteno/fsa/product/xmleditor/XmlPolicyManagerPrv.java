/*
 * Private policy manager proxy whose current MIB node is just the value last passed to
 * setCurrentMIBNode, held here and null until first set.
 */
package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.policy.PolicyManagerPrvProxy;

final class XmlPolicyManagerPrv extends PolicyManagerPrvProxy
{
    static final ModuleID moduleID = new ClassNameModuleID();
    private MIBNode currentMIBNode;

    public void setCurrentMIBNode(MIBNode n)
    {
        currentMIBNode = n;
    }

    public MIBNode getCurrentMIBNode()
    {
        return currentMIBNode;
    }
}
