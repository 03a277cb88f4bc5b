/*
 * Holds one SERVERCLONES row plus a live-availability flag. ServerManagerBean.readServerClone
 * fills every field except that flag from the row, turning the two cluster columns into booleans
 * by testing for non-zero; ServerGroupManagerBean then sets the flag from the kernel's alive-probe
 * list.
 */
package com.welnomex.octigate.server;

import java.io.Serializable;

/**
 * One clone of a server, watched under its full probe ID.
 */
public class ServerClone implements Serializable {
	private int serverCloneId;

	private String displayName;

	/**
	 * The key under which ServerGroupManagerBean looks the clone up in the kernel's alive-probe
	 * list.
	 */
	private String fullProbeId;

	private String adminServer;

	private String appServer;

	private String platform;

	private String ipAddress;

	/**
	 * Read from APPSERVERPLATFORM and kept apart from platform.
	 */
	private String appServerPlatform;

	private int isPortal;

	/**
	 * Stays false after readServerClone until a caller such as ServerGroupManagerBean sets it from
	 * the alive list.
	 */
	private boolean available;

	/**
	 * True when the ACTIVEINCLUSTER column is non-zero.
	 */
	private boolean serverActiveInCluster;

	/**
	 * True when the INDYNAMICCLUSTER column is non-zero.
	 */
	private boolean inDynamicCluster;

	public int getServerCloneId() {
		return serverCloneId;
	}

	public void setServerCloneId(int serverCloneId) {
		this.serverCloneId = serverCloneId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFullProbeId() {
		return fullProbeId;
	}

	public void setFullProbeId(String fullProbeId) {
		this.fullProbeId = fullProbeId;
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

	public String getAppServerPlatform() {
		return appServerPlatform;
	}

	public void setAppServerPlatform(String appServerPlatform) {
		this.appServerPlatform = appServerPlatform;
	}

	public int getIsPortal() {
		return isPortal;
	}

	public void setIsPortal(int isPortal) {
		this.isPortal = isPortal;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isServerActiveInCluster() {
		return serverActiveInCluster;
	}

	public void setServerActiveInCluster(boolean serverActiveInCluster) {
		this.serverActiveInCluster = serverActiveInCluster;
	}

	public boolean isInDynamicCluster() {
		return inDynamicCluster;
	}

	public void setInDynamicCluster(boolean inDynamicCluster) {
		this.inDynamicCluster = inDynamicCluster;
	}
}
