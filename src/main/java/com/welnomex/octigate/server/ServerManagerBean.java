/*
 * Implements the ServerManager session bean: ejbCreate looks up the DataSource once, and
 * findServerCloneListByGenericProbeId joins SERVERCLONES to SERVERS on the server ID to list every
 * clone of the servers whose probe ID matches, ordered by clone ID. readServerClone is public and
 * static so that ServerGroupManagerBean reads clone rows the same way. Trace entry and exit are
 * logged only when the trace logger is at DEBUG_MID.
 */
package com.welnomex.octigate.server;

import com.welnomex.common.util.UIConstants;
import com.welnomex.octigate.common.DbAccessContainer;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Session bean implementation for servers and their clones.
 */
public class ServerManagerBean implements SessionBean {
	public static final String CLASS = ServerManagerBean.class.getName();

	// the clones of the servers watched by one generic probe ID
	private static final String CLONES_BY_PROBE_SQL = "SELECT C.* FROM "
		+ "SERVERCLONES C, "
		+ "SERVERS S " + "WHERE "
		+ " C.SERVERID = S.SERVERID AND S.PROBEID = ? ORDER BY C.SERVERCLONEID";

	public void ejbCreate() throws EJBException {
		try {
			// A failed lookup becomes an EJBException, so creation fails rather than leaving _dba
			// null.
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

	public ArrayList findServerCloneListByGenericProbeId(String genericProbeId)
			throws SQLException {
		final String METHOD
			= CLASS + ".findServerCloneListByGenericProbeId";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		ArrayList result = new ArrayList();
		Connection conn = _dba.getDbConn();
		try {
			PreparedStatement pstmt = conn.prepareStatement(CLONES_BY_PROBE_SQL);
			// The probe ID is bound as a parameter, not joined into the SQL text.
			pstmt.setString(1, genericProbeId);
			ResultSet rs = pstmt.executeQuery();
			// No matching rows give an empty list, not null.
			while (rs.next()) {
				result.add(readServerClone(rs));
			}
			pstmt.close();
		} finally {
			// The connection is closed even when the query throws, and the SQLException then
			// reaches the caller unchanged.
			conn.close();
		}
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return result;
	}

	/**
	 * Reads the current SERVERCLONES row of rs into a ServerClone. Its availability is left
	 * false: it is the kernel's to say.
	 */
	public static ServerClone readServerClone(ResultSet rs)
			throws SQLException {
		ServerClone clone = new ServerClone();
		// Columns are read by name, so the column order of SELECT C.* does not matter.
		clone.setServerCloneId(rs.getInt("SERVERCLONEID"));
		clone.setDisplayName(rs.getString("DISPLAYNAME"));
		clone.setFullProbeId(rs.getString("FULLPROBEID"));
		clone.setAdminServer(rs.getString("ADMINSERVER"));
		clone.setAppServer(rs.getString("APPSERVER"));
		clone.setPlatform(rs.getString("PLATFORM"));
		clone.setIpAddress(rs.getString("IPADDRESS"));
		clone.setAppServerPlatform(rs.getString("APPSERVERPLATFORM"));
		clone.setIsPortal(rs.getInt("ISPORTAL"));
		clone.setServerActiveInCluster(rs.getInt("ACTIVEINCLUSTER") != 0);
		clone.setInDynamicCluster(rs.getInt("INDYNAMICCLUSTER") != 0);
		return clone;
	}

	private SessionContext _context;

	private DbAccessContainer _dba;
}
