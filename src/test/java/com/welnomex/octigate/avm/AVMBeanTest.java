/*
 * Drives the AVM bean through its remote home against a fixture in MariaDB and a kernel state
 * file, and compares what it returns as compact strings. createBean runs once for the class: it
 * empties the seven tables, fills them and creates the temp state file. liveKernel rewrites that
 * file before each test, which also undoes any test that changed the kernel state or cleared its
 * property. history places VOLUMESTAT rows relative to the bean's 5-minute window end. servers,
 * statuses and flags turn results into strings, so a whole result can be checked with one
 * assertion.
 */
package com.welnomex.octigate.avm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welnomex.kernel.common.AVMDataList;

import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The AVM bean in the embedded container, reached as AVMClient reaches it, against rows that the
 * tests write into MariaDB and a kernel state file that they write. User 1 sees the unassigned
 * group 0 (server 4), group 1 (servers 1, 2, 3), group 2 (server 1) and the empty group 3; user 2
 * sees group 2 and user 3 group 3. Server 1 has the clones P1.a, P1.b and P1.c--.
 */
public class AVMBeanTest {
	private static AVM avm;

	private static Connection db;

	/**
	 * The temp file whose path the kernel.state property points at; kernel() overwrites it whole
	 * each time.
	 */
	private static File state;

	/**
	 * Emptying the tables first keeps rows left by an earlier run out of the counts and totals the
	 * tests check.
	 */
	@BeforeClass
	public static void createBean() throws Exception {
		avm = ((AVMHome) new InitialContext().lookup("AVMHome")).create();
		db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/octigate",
				"octigate", "octigate");
		String[] tables = { "SERVERGROUPS", "MAP_US_GR", "SERVERS", "SERVERCLONES",
				"MAP_GR_SE", "PROBES", "VOLUMESTAT" };
		for (int i = 0; i < tables.length; i++) {
			db.createStatement().executeUpdate("DELETE FROM " + tables[i]);
		}
		// Group 0's baseline range, 30 to 10 days back, takes in the 14-day-old rows of the
		// baseline tests and leaves out the 40-day-old one; group 1's 1.5 is the value its whole
		// baseline array is expected to hold; group 2's duration of 7 matches the rows 7 days
		// back.
		insert("SERVERGROUPS (GROUPID, NAME, THRESHOLD1, THRESHOLD2, BASELINETYPE,"
				+ " BASELINEDURATION, BASELINESTARTDATE, BASELINEENDDATE, BASELINERESPONSETIME)",
				new Object[][] {
						{ 0, "unassigned", 0.0, 0.0, 2, 0, daysBack(30), daysBack(10), 0.0 },
						{ 1, "web", 1.0, 2.0, 3, 0, null, null, 1.5 },
						{ 2, "db", 0.0, 0.0, 1, 7, null, null, 0.0 },
						{ 3, "empty", 0.0, 0.0, 0, 0, null, null, 0.0 } });
		// Rows are (user ID, group ID).
		insert("MAP_US_GR", new Object[][] { { 1, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 },
				{ 2, 2 }, { 3, 3 } });
		insert("SERVERS (SERVERID, PROBEID)", new Object[][] { { 1, "P1" }, { 2, "P2" },
				{ 3, "P3" }, { 4, "P4" } });
		// Rows are (group ID, server ID); server 4 is in no group, so it turns up only in the
		// unassigned group 0.
		insert("MAP_GR_SE", new Object[][] { { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 1 } });
		// Of server 1's clones, only P1.b is not active in its cluster and only P1.a is in the
		// dynamic cluster; the history test expects one of each for group 1.
		insert("SERVERCLONES (SERVERCLONEID, SERVERID, FULLPROBEID, ACTIVEINCLUSTER,"
				+ " INDYNAMICCLUSTER)", new Object[][] { { 11, 1, "P1.a", 1, 1 },
				{ 12, 1, "P1.b", 0, 0 }, { 13, 1, "P1.c--", 1, 0 }, { 21, 2, "P2.a", 1, 0 },
				{ 31, 3, "P3.a", 1, 0 }, { 41, 4, "P4.a", 1, 0 } });
		// Only P1 and P4 have PROBES rows, so VOLUMESTAT rows can refer only to IDs 1 and 4.
		insert("PROBES", new Object[][] { { 1, "P1" }, { 4, "P4" } });
		state = File.createTempFile("kernel", ".properties");
		state.deleteOnExit();
	}

	/**
	 * With this state, server 1 is expected to have status 1 (P1.a alive), server 2 status 0 (P2
	 * disabled), server 3 status -1 (neither), and server 4 status 1.
	 */
	@Before
	public void liveKernel() throws Exception {
		kernel("P1.a, P1.c--, P4.a", "P2");
	}

	@Test
	public void probeGivesTheDataOfALiveProbeOnly() throws Exception {
		assertEquals("P1.a", avm.getAVMDataByProbeComponentID("P1.a").getProbeComponentID());
		// P1.b belongs to a known server but isn't in the alive list.
		assertNull(avm.getAVMDataByProbeComponentID("P1.b"));
	}

	@Test
	public void aliveListsTheKernelsLiveProbes() throws Exception {
		AVMDataList alive = avm.getAllAliveProbe();
		// The three live probes come back in the order the state file lists them.
		assertEquals(3, alive.size());
		assertEquals("P1.a", alive.next().getProbeComponentID());
	}

	@Test
	public void disabledListsTheKernelsDisabledProbes() throws Exception {
		assertEquals(Arrays.asList(new String[] { "P2" }), avm.getAllDisabledProbeID());
	}

	@Test
	public void populateReplacesAServerByItsClones() throws Exception {
		AdhocServerGroup group = populate(new Object[][] { { 1, "P1" } });
		// P1.c-- is alive, but an ID ending in "--" is never looked up
		assertEquals("1:11:1 1:12:-1 1:13:-1", servers(group));
		assertEquals("P1.a", group.next().getAVMData().getProbeComponentID());
	}

	@Test
	public void availabilityGivesEachServersStatus() throws Exception {
		// The expected string has no entry for the empty group 3, unlike getAVMSummary's below.
		AVMServerGroupList list = avm.getAVMAvailabilityData(1);
		assertEquals("0:[4:1] 1:[1:1 2:0 3:-1] 2:[1:1]", statuses(list));
		// Index 1 of the groups is group 1, and its first server is server 1.
		AVMServer server = (AVMServer) ((AVMServerGroup) list.getGroups().get(1))
				.getServers().get(0);
		assertEquals("P1.a", server.getAVMData().getProbeComponentID());
	}

	@Test
	public void availability2FillsOnlyTheChosenGroup() throws Exception {
		assertEquals("0:[] 1:[1:1 2:0 3:-1] 2:[]",
				statuses(avm.getAVMAvailabilityData2(1, "1")));
	}

	@Test
	public void historyCountsTheServersAndTheirRequests() throws Exception {
		// Both rows are 5 minutes back, so each lies inside the hour. Worked: total 10 + 30 = 40;
		// average response (10 × 2.0 + 30 × 4.0) / 40 = 3.5; throughput 40 requests over 3600
		// seconds.
		AVMServerGroupList list = history(1, new Object[][] { { 1, 5, 0, 10, 2.0 },
				{ 1, 5, 0, 30, 4.0 } });
		AVMServerGroup web = (AVMServerGroup) list.getGroups().get(1);
		// History also leaves out the empty group 3.
		assertEquals(3, list.getGroups().size());
		// Group 1 holds one server of each status (1 alive, 2 disabled, 3 unavailable), one
		// inactive clone (12) and one clone in the dynamic cluster (11).
		assertEquals("1 1 1 1 1 1.0 2.0", web.getNumAvail() + " " + web.getNumUnAvail() + " "
				+ web.getNumDisabled() + " " + web.getNumInactive() + " "
				+ web.getNumInDynamicCluster() + " " + web.getThreshold1() + " "
				+ web.getThreshold2());
		assertEquals(40, web.getTotalRequests());
		assertEquals(3.5, web.getAvgResponse(), 1e-9);
		assertEquals(40 / 3600.0, web.getAvgThroughput(), 1e-9);
		assertEquals(true, list.getHasServersInDynamicCluster());
	}

	@Test
	public void summaryGivesEachServersStatusAndTheFlags() throws Exception {
		// List flags come first, then each group's: group 1 mixes statuses and gets false/false,
		// while the empty group 3 gets true/false.
		AVMServerGroupList list = avm.getAVMSummary(1);
		assertEquals("0:[4:1] 1:[1:1 2:0 3:-1] 2:[1:1] 3:[]", statuses(list));
		assertEquals("false/false 0:true/false 1:false/false 2:true/false 3:true/false",
				flags(list));
	}

	@Test
	public void historyRotatesTheLastHourIntoTwelveSlots() throws Exception {
		// minutes back from the window's end: 5 is the newest slot, 60 the oldest, and 0 and
		// 65 lie outside the window
		AVMServerGroupList list = history(1, new Object[][] { { 1, 5, 0, 10, 2.0 },
				{ 1, 5, 0, 30, 4.0 }, { 1, 60, 0, 5, 1.0 }, { 1, 0, 0, 1000, 9.0 },
				{ 1, 65, 0, 1000, 9.0 }, { 4, 30, 0, 7, 2.0 } });
		AVMServerGroup unassigned = (AVMServerGroup) list.getGroups().get(0);
		AVMServerGroup web = (AVMServerGroup) list.getGroups().get(1);
		// A row m minutes back lands in slot 12 − m/5: 5 gives 11, 30 gives 6 (the P4 row, seen
		// only in group 0), 60 gives 0. Slot 11 averages (10 × 2.0 + 30 × 4.0) / 40 = 3.5.
		assertArrayEquals(new long[] { 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40 },
				web.getIncRequestHistory());
		assertArrayEquals(new double[] { 1.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3.5 },
				web.getAvgResponseTime(), 1e-9);
		assertEquals((5 * 1.0 + 10 * 2.0 + 30 * 4.0) / 45, web.getAvgResponse(), 1e-9);
		// the unassigned group sees the servers in no group, and only those
		assertArrayEquals(new long[] { 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0 },
				unassigned.getIncRequestHistory());
	}

	@Test
	public void historyBaselinesFollowTheGroupsBaselineType() throws Exception {
		// type 1 (group 2) looks 7 days back, type 2 (group 0) between its dates, both in the
		// same hour of the day; the rows 8 days, 40 days and 2 hours off are left out
		AVMServerGroupList list = history(1, new Object[][] { { 1, 5, 7, 4, 3.0 },
				{ 1, 5, 8, 100, 9.0 }, { 4, 5, 14, 2, 5.0 }, { 4, 120, 14, 100, 9.0 },
				{ 4, 5, 40, 100, 9.0 } });
		// Group 1 has baseline type 3, so every slot is expected to hold its fixed 1.5.
		double[] fixed = new double[12];
		Arrays.fill(fixed, 1.5);
		assertArrayEquals(fixed, ((AVMServerGroup) list.getGroups().get(1))
				.getBaseResponseTime(), 1e-9);
		// Group 2 holds server 1, so only the P1 row 7 days and 5 minutes back counts, in slot 11.
		assertArrayEquals(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3.0 },
				((AVMServerGroup) list.getGroups().get(2)).getBaseResponseTime(), 1e-9);
		// Group 0 holds server 4, so only the P4 row 14 days and 5 minutes back counts.
		assertArrayEquals(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5.0 },
				((AVMServerGroup) list.getGroups().get(0)).getBaseResponseTime(), 1e-9);
	}

	@Test
	public void historyBaselinesReadAnHourThatCrossesMidnight() throws Exception {
		// a clock at 00:30, so that the hour runs from 23:30 to 00:30; the rows 45 minutes back
		// lie before midnight, and those 2 hours back and an hour ahead are left out
		TimeZone zone = TimeZone.getDefault();
		long day = 24 * 3600000L;
		// The offset that makes the local time now 00:30. Worked: at 10:00 UTC, (24h + 0.5h − 10h)
		// mod 24h = 14.5h, which is more than half a day, so 14.5h − 24h = −9.5h is used, and
		// 10:00 − 9:30 = 00:30.
		long offset = (day + 1800000L - System.currentTimeMillis() % day) % day;
		// windowEnd reads the default zone through Calendar.getInstance, so it sees this clock
		// too.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset),
				"00:30"));
		try {
			AVMServerGroupList list = history(1, new Object[][] { { 1, 5, 7, 4, 3.0 },
					{ 1, 45, 7, 6, 2.0 }, { 4, 5, 14, 2, 5.0 }, { 4, 45, 14, 8, 1.0 },
					{ 4, 120, 14, 100, 9.0 }, { 4, -60, 14, 100, 9.0 } });
			// A row 45 minutes back falls at 23:45 of the day before and lands in slot 12 − 45/5 =
			// 3.
			assertArrayEquals(new double[] { 0, 0, 0, 2.0, 0, 0, 0, 0, 0, 0, 0, 3.0 },
					((AVMServerGroup) list.getGroups().get(2)).getBaseResponseTime(), 1e-9);
			assertArrayEquals(new double[] { 0, 0, 0, 1.0, 0, 0, 0, 0, 0, 0, 0, 5.0 },
					((AVMServerGroup) list.getGroups().get(0)).getBaseResponseTime(), 1e-9);
		} finally {
			// Restored in finally so later tests run with the real zone even when an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void anAliveProbeOutranksItsDisabledFlagExceptInTheSummary() throws Exception {
		// P1 is both alive through P1.a and listed as disabled.
		kernel("P1.a", "P1");
		assertEquals("2:[1:1]", statuses(avm.getAVMAvailabilityData(2)));
		assertEquals("2:[1:0]", statuses(avm.getAVMSummary(2)));
		// User 2 sees only group 2, so it is at index 0.
		AVMServerGroup db = (AVMServerGroup) history(2, new Object[][] {}).getGroups().get(0);
		assertEquals("1 0", db.getNumAvail() + " " + db.getNumDisabled());
		// The first clone of server 1 is 11 (P1.a), which is alive; its disabled flag is still
		// set.
		AdhocServer clone = populate(new Object[][] { { 2, "P1" } }).next();
		assertEquals("1 true", clone.getStatus() + " " + clone.getDisabled());
	}

	@Test
	public void populateExpandsEachProbeOncePerGroup() throws Exception {
		// P1 twice in group 1 and once in group 2, the disabled P2, and P9 without clones
		assertEquals("1:11:1 1:12:-1 1:13:-1 2:11:1 2:12:-1 2:13:-1 1:21:0",
				servers(populate(new Object[][] { { 1, "P1.x" }, { 1, "P1.y" },
						{ 2, "P1.z" }, { 1, "P2.q" }, { 1, "P9.q" } })));
	}

	@Test
	public void availability2ChoosesNoGroupForNoneOrANonNumber() throws Exception {
		assertEquals("0:[] 1:[] 2:[]", statuses(avm.getAVMAvailabilityData2(1, "none")));
		assertEquals("0:[] 1:[] 2:[]", statuses(avm.getAVMAvailabilityData2(1, "web")));
	}

	@Test
	public void summaryFlagsFollowTheServersStatuses() throws Exception {
		// With nothing alive or disabled every server is unavailable (false/true); a server that
		// is only disabled still leaves allAvail true.
		assertEquals("true/false 2:true/false", flags(avm.getAVMSummary(2)));
		kernel("", "");
		assertEquals("false/true 2:false/true", flags(avm.getAVMSummary(2)));
		kernel("", "P1");
		assertEquals("true/false 2:true/false", flags(avm.getAVMSummary(2)));
		// an empty group can't be all unavailable
		assertEquals("true/false 3:true/false", flags(avm.getAVMSummary(3)));
	}

	@Test
	public void withoutAKernelTheJobsGiveEmptyResultsOrFail() throws Exception {
		System.clearProperty("kernel.state");
		// The lookup gives an object rather than null, with no probe ID in it.
		assertNull(avm.getAVMDataByProbeComponentID("P1.a").getProbeComponentID());
		assertEquals(0, avm.getAllAliveProbe().size());
		assertEquals(0, avm.getAllDisabledProbeID().size());
		assertEquals(0, avm.getAVMHistoricSummary(1).getGroups().size());
		assertEquals(0, avm.getAVMSummary(1).getGroups().size());
		try {
			avm.getAVMAvailabilityData(1);
			fail("availability without a kernel");
		} catch (RemoteException expected) {
		}
		try {
			populate(new Object[][] { { 1, "P1" } });
			fail("populate without a kernel");
		} catch (RemoteException expected) {
		}
	}

	/**
	 * The property is set on every call because one test clears it.
	 */
	private static void kernel(String alive, String disabled) throws Exception {
		FileWriter out = new FileWriter(state);
		out.write("alive = " + alive + "\ndisabled = " + disabled + "\n");
		out.close();
		System.setProperty("kernel.state", state.getPath());
	}

	private static void insert(String table, Object[][] rows) throws Exception {
		// The number of placeholders comes from the first row, so rows must not be empty and all
		// must have that length; table may carry a column list.
		StringBuffer marks = new StringBuffer("?");
		for (int i = 1; i < rows[0].length; i++) {
			marks.append(", ?");
		}
		PreparedStatement pstmt = db.prepareStatement("INSERT INTO " + table + " VALUES ("
				+ marks + ")");
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length; j++) {
				pstmt.setObject(j + 1, rows[i][j]);
			}
			pstmt.executeUpdate();
		}
		pstmt.close();
	}

	/**
	 * Keeps the current time of day, only the date moves.
	 */
	private static Timestamp daysBack(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -days);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * The end of the hour that getAVMHistoricSummary reads, computed as the bean computes it.
	 */
	private static Calendar windowEnd() {
		Calendar end = Calendar.getInstance();
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		// Rounds the minute down to a multiple of 5: 14:37:42 becomes 14:35:00.
		end.set(Calendar.MINUTE, end.get(Calendar.MINUTE) / 5 * 5);
		return end;
	}

	/**
	 * Writes the VOLUMESTAT rows {PROBES ID (1 for P1, 4 for P4), minutes and days back from the
	 * window's end, requests, response time} and runs getAVMHistoricSummary; again if a 5-minute
	 * boundary passed in between.
	 */
	private static AVMServerGroupList history(int userID, Object[][] rows) throws Exception {
		while (true) {
			// Cleared on every try, so rows from a previous try or test can't add to the sums.
			db.createStatement().executeUpdate("DELETE FROM VOLUMESTAT");
			Calendar end = windowEnd();
			for (int i = 0; i < rows.length; i++) {
				Calendar time = (Calendar) end.clone();
				// A negative minute count moves the row ahead of the window's end.
				time.add(Calendar.MINUTE, -((Integer) rows[i][1]).intValue());
				time.add(Calendar.DAY_OF_YEAR, -((Integer) rows[i][2]).intValue());
				// Columns in order: PROBES ID, timestamp, the minute of that timestamp, requests,
				// response time.
				insert("VOLUMESTAT", new Object[][] { { rows[i][0],
						new Timestamp(time.getTimeInMillis()), time.get(Calendar.MINUTE),
						rows[i][3], rows[i][4] } });
			}
			AVMServerGroupList result = avm.getAVMHistoricSummary(userID);
			// The rows were placed relative to end; if the bean's window moved on meanwhile, every
			// slot would be off by one, so the whole write and call is repeated.
			if (windowEnd().equals(end)) {
				return result;
			}
		}
	}

	private static AdhocServerGroup populate(Object[][] servers) throws Exception {
		// Only group ID and probe ID are set; the assertions expect the bean to fill in server ID,
		// status and AVM data.
		AdhocServerGroup group = new AdhocServerGroup();
		for (int i = 0; i < servers.length; i++) {
			AdhocServer server = new AdhocServer();
			server.setGroupID(((Integer) servers[i][0]).intValue());
			server.setProbeComponentID((String) servers[i][1]);
			group.add(server);
		}
		return avm.populateAVMData(group);
	}

	/**
	 * Each server as groupID:serverID:status.
	 */
	private static String servers(AdhocServerGroup group) {
		StringBuffer result = new StringBuffer();
		while (group.hasNext()) {
			AdhocServer server = group.next();
			result.append(" ").append(server.getGroupID()).append(":")
					.append(server.getServerID()).append(":").append(server.getStatus());
		}
		// Rewinds the cursor so a caller can still call next() after printing, as the clone test
		// does.
		group.first();
		return result.toString().trim();
	}

	/**
	 * Each group as ID:[serverID:status ...].
	 */
	private static String statuses(AVMServerGroupList list) {
		StringBuffer result = new StringBuffer();
		ArrayList groups = list.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			AVMServerGroup group = (AVMServerGroup) groups.get(i);
			ArrayList servers = group.getServers();
			result.append(" ").append(group.getGroupID()).append(":[");
			for (int j = 0; j < servers.size(); j++) {
				AVMServer server = (AVMServer) servers.get(j);
				result.append(j > 0 ? " " : "").append(server.getServerID()).append(":")
						.append(server.getStatus());
			}
			result.append("]");
		}
		return result.toString().trim();
	}

	/**
	 * allAvail/allUnavail of the list, then of each group.
	 */
	private static String flags(AVMServerGroupList list) {
		// The list's own flags come first, without an ID.
		StringBuffer result = new StringBuffer().append(list.getAllAvail()).append("/")
				.append(list.getAllUnavail());
		ArrayList groups = list.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			AVMServerGroup group = (AVMServerGroup) groups.get(i);
			result.append(" ").append(group.getGroupID()).append(":")
					.append(group.getAllAvail()).append("/").append(group.getAllUnavail());
		}
		return result.toString();
	}
}
