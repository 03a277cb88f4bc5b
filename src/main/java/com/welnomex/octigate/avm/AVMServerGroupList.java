/*
 * Collects a user's AVMServerGroup entries in insertion order, together with list-wide flags set
 * from outside; getGroups returns the live list, so changes made through it change this object.
 */
package com.welnomex.octigate.avm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The AVMServerGroups of a user, with flags over all of them.
 */
public class AVMServerGroupList implements Serializable {
	private ArrayList groups = new ArrayList();

	/**
	 * Starts true like AVMServerGroup's flags, so an unset list reports both all available and all
	 * unavailable.
	 */
	private boolean allAvail = true;

	private boolean allUnavail = true;

	private boolean hasServersInDynamicCluster;

	public void add(AVMServerGroup group) {
		groups.add(group);
	}

	public ArrayList getGroups() {
		return groups;
	}

	public boolean getAllAvail() {
		return allAvail;
	}

	public void setAllAvail(boolean allAvail) {
		this.allAvail = allAvail;
	}

	public boolean getAllUnavail() {
		return allUnavail;
	}

	public void setAllUnavail(boolean allUnavail) {
		this.allUnavail = allUnavail;
	}

	public boolean getHasServersInDynamicCluster() {
		return hasServersInDynamicCluster;
	}

	public void setHasServersInDynamicCluster(boolean hasServersInDynamicCluster) {
		this.hasServersInDynamicCluster = hasServersInDynamicCluster;
	}
}
