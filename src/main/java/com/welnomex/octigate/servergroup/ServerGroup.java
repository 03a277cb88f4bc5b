/*
 * Holds one SERVERGROUPS row with its thresholds and baseline settings, plus the lists of its
 * servers and of their clones that ServerGroupManagerBean fills. The two lists are flat and
 * separate: the clones of every server sit in one list in server order, not nested under their
 * servers.
 */
package com.welnomex.octigate.servergroup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of servers, with its response-time thresholds and baseline.
 */
public class ServerGroup implements Serializable {
	/**
	 * Set from the GROUPID column; ServerGroupManagerBean treats an ID of 0 or less as the group
	 * of servers that belong to no group.
	 */
	private int ID;

	private String name;

	/**
	 * Returned live by getLinkedServers; with no setter, callers add to it directly.
	 */
	private ArrayList linkedServers = new ArrayList();

	/**
	 * Holds the clones of all linked servers in one list, in the order their servers were read.
	 */
	private ArrayList linkedServerClones = new ArrayList();

	private double threshold1;

	private double threshold2;

	/** 1 the same hour baselineDuration days back, 2 between the baseline dates, 3 fixed. */
	private int baselineType;

	/** days */
	private int baselineDuration;

	/** milliseconds */
	private long baselineStartDate;

	/** milliseconds */
	private long baselineEndDate;

	private double baselineResponseTime;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The group's servers (Server).
	 */
	public ArrayList getLinkedServers() {
		return linkedServers;
	}

	/**
	 * The clones (ServerClone) of the group's servers.
	 */
	public ArrayList getLinkedServerClones() {
		return linkedServerClones;
	}

	public double getThreshold1() {
		return threshold1;
	}

	public void setThreshold1(double threshold1) {
		this.threshold1 = threshold1;
	}

	public double getThreshold2() {
		return threshold2;
	}

	public void setThreshold2(double threshold2) {
		this.threshold2 = threshold2;
	}

	public int getBaselineType() {
		return baselineType;
	}

	public void setBaselineType(int baselineType) {
		this.baselineType = baselineType;
	}

	public int getBaselineDuration() {
		return baselineDuration;
	}

	public void setBaselineDuration(int baselineDuration) {
		this.baselineDuration = baselineDuration;
	}

	public long getBaselineStartDate() {
		return baselineStartDate;
	}

	/**
	 * ServerGroupManagerBean stores 0 here when BASELINESTARTDATE is null.
	 */
	public void setBaselineStartDate(long baselineStartDate) {
		this.baselineStartDate = baselineStartDate;
	}

	public long getBaselineEndDate() {
		return baselineEndDate;
	}

	/**
	 * ServerGroupManagerBean stores 0 here when BASELINEENDDATE is null.
	 */
	public void setBaselineEndDate(long baselineEndDate) {
		this.baselineEndDate = baselineEndDate;
	}

	public double getBaselineResponseTime() {
		return baselineResponseTime;
	}

	public void setBaselineResponseTime(double baselineResponseTime) {
		this.baselineResponseTime = baselineResponseTime;
	}
}
