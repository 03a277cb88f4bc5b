/*
 * Holds one server group's availability for display: a list of AVMServer, counts and thresholds
 * set from outside, and three arrays of per-slot history. The count methods derive totals from the
 * arrays and store them, and the matching getters only return those stored values, so the getters
 * read 0 until a count method has run. countAvgThroughput and countAvgResponse both call
 * countTotalRequests first, so either one also refreshes the total.
 */
package com.welnomex.octigate.avm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A server group's availability: its servers (AVMServer), their counts, and the last hour's
 * traffic in twelve 5-minute slots, oldest first.
 */
public class AVMServerGroup implements Serializable {
	// the hour that the twelve slots cover, in seconds
	private static final int HISTORY_SECONDS = 12 * 300;

	private int groupID;

	private String groupName;

	private ArrayList servers = new ArrayList();

	/**
	 * Both flags start true, so a group whose flags are never set reports itself as all available
	 * and all unavailable at once.
	 */
	private boolean allAvail = true;

	private boolean allUnavail = true;

	/**
	 * countAvgResponse pairs slot i of this array with slot i of avgResponseTime, so that array
	 * must be at least as long as this one.
	 */
	private long[] incRequestHistory;

	private double[] avgResponseTime;

	private double[] baseResponseTime;

	private int numAvail;

	private int numUnAvail;

	private int numDisabled;

	private int numInDynamicCluster;

	private int numInactive;

	private double threshold1;

	private double threshold2;

	private long totalRequests;

	private double avgThroughput;

	private double avgResponse;

	public AVMServerGroup() {
	}

	public AVMServerGroup(int groupID, String groupName) {
		this.groupID = groupID;
		this.groupName = groupName;
	}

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

	public void add(AVMServer server) {
		servers.add(server);
	}

	public ArrayList getServers() {
		return servers;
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

	public long[] getIncRequestHistory() {
		return incRequestHistory;
	}

	public void setIncRequestHistory(long[] incRequestHistory) {
		this.incRequestHistory = incRequestHistory;
	}

	public double[] getAvgResponseTime() {
		return avgResponseTime;
	}

	public void setAvgResponseTime(double[] avgResponseTime) {
		this.avgResponseTime = avgResponseTime;
	}

	public double[] getBaseResponseTime() {
		return baseResponseTime;
	}

	public void setBaseResponseTime(double[] baseResponseTime) {
		this.baseResponseTime = baseResponseTime;
	}

	public int getNumAvail() {
		return numAvail;
	}

	public void setNumAvail(int numAvail) {
		this.numAvail = numAvail;
	}

	public int getNumUnAvail() {
		return numUnAvail;
	}

	public void setNumUnAvail(int numUnAvail) {
		this.numUnAvail = numUnAvail;
	}

	public int getNumDisabled() {
		return numDisabled;
	}

	public void setNumDisabled(int numDisabled) {
		this.numDisabled = numDisabled;
	}

	public int getNumInDynamicCluster() {
		return numInDynamicCluster;
	}

	public void setNumInDynamicCluster(int numInDynamicCluster) {
		this.numInDynamicCluster = numInDynamicCluster;
	}

	public int getNumInactive() {
		return numInactive;
	}

	public void setNumInactive(int numInactive) {
		this.numInactive = numInactive;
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

	/**
	 * The sum of the request history.
	 */
	public long countTotalRequests() {
		// The total is reset and rebuilt on each call; the history must be set first, since a null
		// array fails here.
		totalRequests = 0;
		for (int i = 0; i < incRequestHistory.length; i++) {
			totalRequests += incRequestHistory[i];
		}
		return totalRequests;
	}

	/**
	 * Requests per second over the hour of the history.
	 */
	public double countAvgThroughput() {
		// Divides by the fixed 3600 seconds whatever the array length; for example 7200 requests
		// give 2.0 requests per second.
		avgThroughput = (double) countTotalRequests() / HISTORY_SECONDS;
		return avgThroughput;
	}

	/**
	 * The request-weighted mean of the response-time history; 0 with no requests.
	 */
	public double countAvgResponse() {
		// Refreshes totalRequests before weighting, so the stored total and the mean come from the
		// same history.
		long total = countTotalRequests();
		double weighted = 0;
		for (int i = 0; i < incRequestHistory.length; i++) {
			// Each slot's mean time is weighted by its request count: with requests {100, 300} and
			// times {2.0, 4.0} the sum is 200 + 1200 = 1400, and 1400 / 400 gives 3.5.
			weighted += incRequestHistory[i] * avgResponseTime[i];
		}
		// An hour with no requests returns 0 instead of the NaN that 0.0 / 0 would give.
		avgResponse = total == 0 ? 0 : weighted / total;
		return avgResponse;
	}

	/**
	 * The value stored by the last count method run, not recomputed here.
	 */
	public long getTotalRequests() {
		return totalRequests;
	}

	public double getAvgThroughput() {
		return avgThroughput;
	}

	public double getAvgResponse() {
		return avgResponse;
	}
}
