/*
 * Runs from the command line against the AVM bean: it looks up AVMHome through JNDI, creates one
 * AVM, picks the job by the first argument and its exact argument count, and prints the result
 * line by line. The three private helpers do all the formatting; printGroups calls printServer for
 * each server, and both use probeOf for data that may be null. Any exception, including an unknown
 * job or an unparsable number, is printed to standard error and ends the process with status 1;
 * success ends with status 0.
 */
package com.welnomex.octigate.avm;

import com.welnomex.kernel.common.AVMData;
import com.welnomex.kernel.common.AVMDataList;

import java.util.ArrayList;
import java.util.Arrays;

import javax.naming.InitialContext;

/**
 * The start: boots the embedded container (jndi.properties), creates the AVM bean, runs the job
 * that the arguments name and prints its result in plain lines. Jobs: probe FULLPROBEID, alive,
 * disabled, populate GROUPID PROBEID..., availability USERID, availability2 USERID GROUPID,
 * history USERID, summary USERID.
 */
public class AVMClient {
	public static void main(String[] args) {
		try {
			AVMHome home = (AVMHome) new InitialContext().lookup("AVMHome");
			AVM avm = home.create();
			// With no arguments the job is empty, matches no branch, and falls through to the
			// usage exception.
			String job = args.length > 0 ? args[0] : "";
			// Each branch also checks the argument count, so "probe" with no ID reaches the usage
			// message rather than an index error.
			if (job.equals("probe") && args.length == 2) {
				System.out.println(new StringBuffer("AVM data: ").append(
						probeOf(avm.getAVMDataByProbeComponentID(args[1]))));
			} else if (job.equals("alive") && args.length == 1) {
				AVMDataList alive = avm.getAllAliveProbe();
				System.out.println("alive probes: " + alive.size());
				alive.first();
				while (alive.hasNext()) {
					System.out.println(probeOf(alive.next()));
				}
			} else if (job.equals("disabled") && args.length == 1) {
				ArrayList disabled = avm.getAllDisabledProbeID();
				System.out.println("disabled probes: " + disabled.size());
				for (int i = 0; i < disabled.size(); i++) {
					System.out.println(disabled.get(i));
				}
			} else if (job.equals("populate") && args.length > 2) {
				// Every server gets the same group ID from args[1]; for "populate 7 a b", two
				// servers with probes a and b, both in group 7, are sent.
				AdhocServerGroup group = new AdhocServerGroup();
				for (int i = 2; i < args.length; i++) {
					AdhocServer server = new AdhocServer();
					server.setGroupID(Integer.parseInt(args[1]));
					server.setProbeComponentID(args[i]);
					group.add(server);
				}
				// The bean returns a group that replaces the local one; first() sets its cursor to
				// 0 before the walk.
				group = avm.populateAVMData(group);
				group.first();
				while (group.hasNext()) {
					printServer(group.next());
				}
			} else if (job.equals("availability") && args.length == 2) {
				printGroups(avm.getAVMAvailabilityData(Integer.parseInt(args[1])));
			} else if (job.equals("availability2") && args.length == 3) {
				printGroups(avm.getAVMAvailabilityData2(Integer.parseInt(args[1]),
						args[2]));
			} else if (job.equals("history") && args.length == 2) {
				printGroups(avm.getAVMHistoricSummary(Integer.parseInt(args[1])));
			} else if (job.equals("summary") && args.length == 2) {
				printGroups(avm.getAVMSummary(Integer.parseInt(args[1])));
			} else {
				// Thrown inside the try, so it is caught below and printed like any other failure.
				throw new IllegalArgumentException("usage: probe FULLPROBEID | alive | disabled"
						+ " | populate GROUPID PROBEID... | availability USERID"
						+ " | availability2 USERID GROUPID | history USERID | summary USERID");
			}
		} catch (Exception e) {
			System.err.println(e);
			// Exiting here keeps the exit(0) below from running after a failure.
			System.exit(1);
		}
		System.exit(0);
	}

	private static String probeOf(AVMData avmData) {
		// Null data prints as "none" rather than failing on getProbeComponentID.
		return avmData == null ? "none" : avmData.getProbeComponentID();
	}

	private static void printGroups(AVMServerGroupList list) {
		ArrayList groups = list.getGroups();
		System.out.println(new StringBuffer("groups: ").append(groups.size())
				.append(" allAvail=").append(list.getAllAvail())
				.append(" allUnavail=").append(list.getAllUnavail())
				.append(" hasServersInDynamicCluster=")
				.append(list.getHasServersInDynamicCluster()));
		for (int i = 0; i < groups.size(); i++) {
			AVMServerGroup group = (AVMServerGroup) groups.get(i);
			System.out.println(new StringBuffer("group ").append(group.getGroupID())
					.append(" ").append(group.getGroupName())
					.append(": allAvail=").append(group.getAllAvail())
					.append(" allUnavail=").append(group.getAllUnavail())
					.append(" avail=").append(group.getNumAvail())
					.append(" unavail=").append(group.getNumUnAvail())
					.append(" disabled=").append(group.getNumDisabled())
					.append(" inDynamicCluster=").append(group.getNumInDynamicCluster())
					.append(" inactive=").append(group.getNumInactive())
					.append(" threshold1=").append(group.getThreshold1())
					.append(" threshold2=").append(group.getThreshold2())
					.append(" totalRequests=").append(group.getTotalRequests())
					.append(" avgThroughput=").append(group.getAvgThroughput())
					.append(" avgResponse=").append(group.getAvgResponse()));
			// The three history arrays are printed only when the request history is set; the other
			// two are not checked and print as "null" if absent.
			if (group.getIncRequestHistory() != null) {
				System.out.println("  requests:       "
						+ Arrays.toString(group.getIncRequestHistory()));
				System.out.println("  response times: "
						+ Arrays.toString(group.getAvgResponseTime()));
				System.out.println("  baseline:       "
						+ Arrays.toString(group.getBaseResponseTime()));
			}
			ArrayList servers = group.getServers();
			for (int j = 0; j < servers.size(); j++) {
				// Indents each server line under its group; printServer writes the rest of the
				// line and its end.
				System.out.print("  ");
				printServer((AVMServer) servers.get(j));
			}
		}
	}

	private static void printServer(AVMServer server) {
		System.out.println(new StringBuffer("server ").append(server.getServerID())
				.append(" probe=").append(server.getProbeComponentID())
				.append(" status=").append(server.getStatus())
				.append(" available=").append(server.getAvailable())
				.append(" disabled=").append(server.getDisabled())
				.append(" avmData=").append(probeOf(server.getAVMData())));
	}
}
