/*
 * Carries one application server's state between the AVM bean and its callers as a serializable
 * value. The status code and the available and disabled flags are separate fields, each set on its
 * own, so nothing in this class keeps them in agreement. AdhocServer extends it with group fields,
 * and AVMClient prints its ID, probe, status, flags and attached AVM data.
 */
package com.welnomex.octigate.avm;

import com.welnomex.kernel.common.AVMData;

import java.io.Serializable;

/**
 * An application server's availability: its status (1 available, 0 disabled, -1 unavailable)
 * and the AVM data of its live probe.
 */
public class AVMServer implements Serializable {
	private int serverID;

	private String probeComponentID;

	private String controllerComponentID;

	private String adminServerName;

	private String appServerName;

	private String platform;

	private String IPAddr;

	private int isPortal;

	/**
	 * Starts at 0, which the class comment counts as disabled, until setStatus is called.
	 */
	private int status;

	private boolean available;

	private boolean disabled;

	/**
	 * Null until set; AVMClient prints such a server's data as "none".
	 */
	private AVMData avmData;

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getProbeComponentID() {
		return probeComponentID;
	}

	public void setProbeComponentID(String probeComponentID) {
		this.probeComponentID = probeComponentID;
	}

	public void setControllerComponentID(String controllerComponentID) {
		this.controllerComponentID = controllerComponentID;
	}

	public void setAdminServerName(String adminServerName) {
		this.adminServerName = adminServerName;
	}

	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setIPAddr(String IPAddr) {
		this.IPAddr = IPAddr;
	}

	public void setIsPortal(int isPortal) {
		this.isPortal = isPortal;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean getAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public AVMData getAVMData() {
		return avmData;
	}

	public void setAVMData(AVMData avmData) {
		this.avmData = avmData;
	}
}
