package com.welnomex.octigate.avm;

/**
 * A server of an ad hoc list, with the group it was picked from.
 */
public class AdhocServer extends AVMServer {
	private int groupID;

	private String groupName;

	private String serverName;

	private String appServerPlatform;

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setAppServerPlatform(String appServerPlatform) {
		this.appServerPlatform = appServerPlatform;
	}
}
