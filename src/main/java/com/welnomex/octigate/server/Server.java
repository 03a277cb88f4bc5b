package com.welnomex.octigate.server;

import java.io.Serializable;

/**
 * An application server, watched by the data collector whose generic probe ID it holds.
 */
public class Server implements Serializable {
	private int serverId;

	private String probeId;

	private String controllerId;

	private String adminServer;

	private String appServer;

	private String platform;

	private String ipAddress;

	private int isPortal;

	public int getServerId() {
		return serverId;
	}

	public String getProbeId() {
		return probeId;
	}

	public String getControllerId() {
		return controllerId;
	}

	public String getAdminServer() {
		return adminServer;
	}

	public String getAppServer() {
		return appServer;
	}

	public String getPlatform() {
		return platform;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getIsPortal() {
		return isPortal;
	}
}
