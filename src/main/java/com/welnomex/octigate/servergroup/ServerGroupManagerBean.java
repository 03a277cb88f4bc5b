/*
 * Implements the ServerGroupManager session bean, building a user's ServerGroupList in one call.
 * It first asks the kernel through AvailAgent for all alive probes, then uses one connection and
 * four prepared statements to read the user's groups, each group's servers and each server's
 * clones, marking a clone available when its full probe ID is in the alive list. Kernel and
 * database failures are logged and rethrown as NoKernelRemoteException or EJBException, and trace
 * entry and exit are logged at DEBUG_MID.
 */
package com.welnomex.octigate.servergroup;

import com.welnomex.common.util.UIConstants;
import com.welnomex.kernel.common.AVMDataList;
import com.welnomex.kernel.common.AvailAgent;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.NoKernelException;
import com.welnomex.kernel.common.NoKernelRemoteException;
import com.welnomex.octigate.common.DbAccessContainer;
import com.welnomex.octigate.server.Server;
import com.welnomex.octigate.server.ServerClone;
import com.welnomex.octigate.server.ServerManagerBean;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Session bean implementation for server groups.
 */
public class ServerGroupManagerBean implements SessionBean {
	public static final String CLASS = ServerGroupManagerBean.class.getName();

	// the groups that a user sees
	private static final String GROUPS_SQL = "SELECT G.* FROM "
		+ "MAP_US_GR UG, "
		+ "SERVERGROUPS G " + "WHERE "
		+ " UG.USERID = ? AND UG.GROUPID = G.GROUPID ORDER BY G.GROUPID";

	private static final String SERVERS_SQL = "SELECT S.* FROM "
		+ "MAP_GR_SE GS, "
		+ "SERVERS S " + "WHERE "
		+ " GS.GROUPID = ? AND GS.SERVERID = S.SERVERID ORDER BY S.SERVERID";

	// the servers in no group, for the groups with an ID of 0 or less
	private static final String UNASSIGNED_SERVERS_SQL = "SELECT S.* FROM "
		+ "SERVERS S " + "WHERE "
		+ " S.SERVERID NOT IN "
		+ "(SELECT DISTINCT GS.SERVERID FROM MAP_GR_SE GS) ORDER BY S.SERVERID";

	private static final String CLONES_SQL = "SELECT C.* FROM "
		+ "SERVERCLONES C " + "WHERE "
		+ " C.SERVERID = ? ORDER BY C.SERVERCLONEID";

	public void ejbCreate() throws EJBException {
		try {
			_dba = new DbAccessContainer();
		} catch (NamingException ne) {
			throw new EJBException(ne.toString());
		}
	}

	public void ejbActivate() throws EJBException {
	}

	public void ejbPassivate() throws EJBException {
	}

	public void ejbRemove() throws EJBException {
	}

	public void setSessionContext(SessionContext ctx) throws EJBException {
		_context = ctx;
	}

	/**
	 * The user's groups, each with its servers and their clones. A clone is available when the
	 * kernel lists its full probe ID as alive; without a kernel this throws
	 * NoKernelRemoteException.
	 */
	public ServerGroupList findServerGroupListByUserID(int userID)
			throws RemoteException {
		final String METHOD
			= CLASS + ".findServerGroupListByUserID";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		AVMDataList aliveList = null;
		try {
			// The alive list is fetched before any database work, so a missing kernel fails the
			// call without opening a connection, and one snapshot serves every clone.
			aliveList = new AvailAgent().getAllAliveProbe();
		} catch (NoKernelException nke) {
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MIN)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exception(LogLevel.DEBUG_MIN, this, METHOD, nke);
			}
			// A missing kernel is logged only at the DEBUG_MIN trace level and reaches the caller
			// as a remote exception, while other kernel failures below are logged at ERROR.
			throw new NoKernelRemoteException(nke.toString());
		} catch (KernelException ke) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(LogLevel.ERROR,
					this, METHOD, ke);
			throw new EJBException(ke.toString());
		}

		ServerGroupList result = new ServerGroupList();
		// Declared outside the try so the finally block can close it; it stays null if getDbConn
		// throws.
		Connection conn = null;
		try {
			conn = _dba.getDbConn();
			// All four statements are prepared once and reused for every group, server and clone,
			// with only their parameters reset.
			PreparedStatement groupStmt = conn.prepareStatement(GROUPS_SQL);
			PreparedStatement serverStmt = conn.prepareStatement(SERVERS_SQL);
			PreparedStatement unassignedStmt = conn
					.prepareStatement(UNASSIGNED_SERVERS_SQL);
			PreparedStatement cloneStmt = conn.prepareStatement(CLONES_SQL);
			groupStmt.setInt(1, userID);
			ResultSet groups = groupStmt.executeQuery();
			while (groups.next()) {
				ServerGroup group = new ServerGroup();
				group.setID(groups.getInt("GROUPID"));
				group.setName(groups.getString("NAME"));
				group.setThreshold1(groups.getDouble("THRESHOLD1"));
				group.setThreshold2(groups.getDouble("THRESHOLD2"));
				group.setBaselineType(groups.getInt("BASELINETYPE"));
				group.setBaselineDuration(groups.getInt("BASELINEDURATION"));
				Timestamp start = groups.getTimestamp("BASELINESTARTDATE");
				// A null baseline date is stored as 0 milliseconds.
				group.setBaselineStartDate(start == null ? 0 : start.getTime());
				Timestamp end = groups.getTimestamp("BASELINEENDDATE");
				group.setBaselineEndDate(end == null ? 0 : end.getTime());
				group.setBaselineResponseTime(groups
						.getDouble("BASELINERESPONSETIME"));

				// Groups with an ID of 0 or less use the parameterless query for servers mapped to
				// no group: group 0 lists every server absent from MAP_GR_SE, while group 5 binds
				// 5 into the per-group query.
				PreparedStatement pstmt = unassignedStmt;
				if (group.getID() > 0) {
					pstmt = serverStmt;
					pstmt.setInt(1, group.getID());
				}
				ResultSet servers = pstmt.executeQuery();
				while (servers.next()) {
					Server server = new Server();
					server.setServerId(servers.getInt("SERVERID"));
					server.setProbeId(servers.getString("PROBEID"));
					server.setControllerId(servers.getString("CONTROLLERID"));
					server.setAdminServer(servers.getString("ADMINSERVER"));
					server.setAppServer(servers.getString("APPSERVER"));
					server.setPlatform(servers.getString("PLATFORM"));
					server.setIpAddress(servers.getString("IPADDRESS"));
					server.setIsPortal(servers.getInt("ISPORTAL"));
					group.getLinkedServers().add(server);

					// Re-bound for each server; its result set is closed after the loop, before
					// the next server binds it again.
					cloneStmt.setInt(1, server.getServerId());
					ResultSet clones = cloneStmt.executeQuery();
					while (clones.next()) {
						ServerClone clone = ServerManagerBean.readServerClone(clones);
						// A clone counts as available when the alive list holds an entry for its
						// full probe ID; otherwise it keeps the false that readServerClone left.
						clone.setAvailable(aliveList
								.findAVMDataByProbeComponentID(clone
										.getFullProbeId()) != null);
						// Clones from every server of the group go into one flat list, in server
						// order and then clone ID order.
						group.getLinkedServerClones().add(clone);
					}
					clones.close();
				}
				servers.close();
				result.add(group);
			}
			groupStmt.close();
			serverStmt.close();
			unassignedStmt.close();
			cloneStmt.close();
		} catch (SQLException se) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(LogLevel.ERROR,
					this, METHOD, se);
			// SQL failures are logged at ERROR and wrapped, so the caller sees an EJBException
			// rather than an SQLException.
			throw new EJBException(se);
		} finally {
			// Any exception from closing is swallowed, including the one raised when conn is still
			// null, so it cannot replace an exception already thrown.
			try {
				conn.close();
			} catch (Exception ignore) {
			}
		}
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		// Groups come in GROUPID order from the query, each with its servers in SERVERID order.
		return result;
	}

	private SessionContext _context;

	private DbAccessContainer _dba;
}
