/*
 * Holds one SERVERS row as ServerGroupManagerBean reads it: the server ID, probe and controller
 * IDs, admin and application server names, platform, IP address and a portal flag. It is a plain
 * serializable value with a getter and setter for each field and no checks.
 */
package com.welnomex.octigate.server;

import java.io.Serializable;

/**
 * An application server, watched by the data collector whose generic probe ID it holds.
 */
public class Server implements Serializable {
	private int serverId;

	/**
	 * The value that ServerManagerBean matches against SERVERS.PROBEID to find this server's
	 * clones.
	 */
	private String probeId;

	private String controllerId;

	private String adminServer;

	private String appServer;

	private String platform;

	private String ipAddress;

	/**
	 * Kept as the integer read from ISPORTAL, not turned into a boolean.
	 */
	private int isPortal;

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getProbeId() {
		return probeId;
	}

	public void setProbeId(String probeId) {
		this.probeId = probeId;
	}

	public String getControllerId() {
		return controllerId;
	}

	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}

	public String getAdminServer() {
		return adminServer;
	}

	public void setAdminServer(String adminServer) {
		this.adminServer = adminServer;
	}

	public String getAppServer() {
		return appServer;
	}

	public void setAppServer(String appServer) {
		this.appServer = appServer;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getIsPortal() {
		return isPortal;
	}

	public void setIsPortal(int isPortal) {
		this.isPortal = isPortal;
	}
}
