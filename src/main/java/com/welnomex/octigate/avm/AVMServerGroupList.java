package com.welnomex.octigate.avm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The AVMServerGroups of a user, with flags over all of them.
 */
public class AVMServerGroupList implements Serializable {
	private ArrayList groups = new ArrayList();

	private boolean allAvail = true;

	private boolean allUnavail = true;

	private boolean hasServersInDynamicCluster;

	public void add(AVMServerGroup group) {
		groups.add(group);
	}

	public void setAllAvail(boolean allAvail) {
		this.allAvail = allAvail;
	}

	public void setAllUnavail(boolean allUnavail) {
		this.allUnavail = allUnavail;
	}

	public void setHasServersInDynamicCluster(boolean hasServersInDynamicCluster) {
		this.hasServersInDynamicCluster = hasServersInDynamicCluster;
	}
}
