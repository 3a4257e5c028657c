/*
 * Shows whether a host is connected or disconnected by asking the communication layer's connection
 * status service, and sorts connected hosts before disconnected ones.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.shaded.common.util.Resources;

class AVDisconnectedTableElement extends AVTableElement {

	public static final String Disconnected = Resources.get("Disconnected");
	public static final String Connected = Resources.get("Connected");

	private HostConnectionStatusService hostConnectionStatusService;

	AVDisconnectedTableElement() {
	}

	@Override
	public void init(FsaPrivateApi fsa, String _oids) {
		super.init(fsa, _oids);
		// The service is fetched here, so init must run before getValue or compareValue.
		hostConnectionStatusService = fsa.getCommManagerPrv()
				.getHostConnectionStatusService();
	}

	@Override
	public String getValue(Host host) {
		if (hostConnectionStatusService.isHostDisconnected(host)) {
			return Disconnected;
		} else {
			return Connected;
		}
	}

	@Override
	public boolean canCompareValue() {
		return true;
	}

	@Override
	public int compareValue(Host h1, Host h2) {
		boolean connect1 = hostConnectionStatusService.isHostDisconnected(h1);
		boolean connect2 = hostConnectionStatusService.isHostDisconnected(h2);
		// The flags hold disconnection, not connection: if only h2 is disconnected, h1 sorts first
		// with -1.
		if (connect1 == connect2) {
			return 0;
		} else if (connect2) {
			return -1;
		} else {
			return 1;
		}
	}
}
