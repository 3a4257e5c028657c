/*
 * Extends FsaInternalApi with getters for the private (Prv) view of each manager. It also covers
 * the product, autoreg and host-message managers, which FsaInternalApiImpl has no getters for.
 */
package com.telteno.fsa;

import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.extension.ExtensionManagerPrv;
import com.telteno.fsa.hostmessage.HostMessageManagerPrv;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;

public interface FsaPrivateApi extends FsaInternalApi {

	public SessionManagerPrv getSessionManagerPrv();
	public CommManagerPrv getCommManagerPrv();
	public DomainManagerPrv getDomainManagerPrv();
	public MessageManagerPrv getMessageManagerPrv();
	/**
	 * Spelled getMibManagerPrv, unlike getMIBManager in the internal API, and implementers and
	 * callers must use this exact spelling.
	 */
	public MIBManagerPrv getMibManagerPrv();
	public PolicyManagerPrv getPolicyManagerPrv();
	public ProductManagerPrv getProductManagerPrv();
	public AutoregManagerPrv getAutoregManagerPrv();
	public StatusManagerPrv getStatusManagerPrv();
	public GUIManagerPrv getGUIManagerPrv();
	public ExtensionManagerPrv getExtensionManagerPrv();
	public HostMessageManagerPrv getHostMessageManagerPrv();

}
