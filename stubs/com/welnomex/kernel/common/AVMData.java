/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 * The AVM data of one live probe.
 */
package com.welnomex.kernel.common;

import java.io.Serializable;

public class AVMData implements Serializable {
	private String probeComponentID;

	public String getProbeComponentID() {
		return probeComponentID;
	}

	public void setProbeComponentID(String probeComponentID) {
		this.probeComponentID = probeComponentID;
	}
}
