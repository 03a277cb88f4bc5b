package com.welnomex.octigate.server;

import java.io.Serializable;

/**
 * One clone of a server, watched under its full probe ID.
 */
public class ServerClone implements Serializable {
	private int serverCloneId;

	private String displayName;

	private String fullProbeId;

	private String adminServer;

	private String appServer;

	private String platform;

	private String ipAddress;

	private String appServerPlatform;

	private int isPortal;

	private boolean available;

	private boolean serverActiveInCluster;

	private boolean inDynamicCluster;

	public int getServerCloneId() {
		return serverCloneId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFullProbeId() {
		return fullProbeId;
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

	public String getAppServerPlatform() {
		return appServerPlatform;
	}

	public int getIsPortal() {
		return isPortal;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isServerActiveInCluster() {
		return serverActiveInCluster;
	}

	public boolean isInDynamicCluster() {
		return inDynamicCluster;
	}
}
