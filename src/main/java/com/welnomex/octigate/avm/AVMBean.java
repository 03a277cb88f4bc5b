/*
 * Answers availability questions about a user's server groups by merging three sources: probe
 * status from the kernel agents (AvailAgent for alive and disabled probes, LookupAgent for data by
 * full probe ID), group and server definitions from the ServerGroupManager and ServerManager
 * beans, and traffic rows read with the SQL constants. Each server gets status 1 when probe data
 * is found, 0 when none is found and its probe is disabled, and -1 otherwise, though getAVMSummary
 * checks disabled first. getAVMHistoricSummary adds twelve five-minute slots of traffic and
 * baseline per group, filled by getSummary and getBaseline. ejbCreate must run first, since it
 * sets availAgent and _dba.
 */
package com.welnomex.octigate.avm;

import com.welnomex.common.database.DbAccess;
import com.welnomex.common.database.DbPreparedStatement;
import com.welnomex.common.util.StringUtil;
import com.welnomex.common.util.UIConstants;
import com.welnomex.kernel.common.AVMData;
import com.welnomex.kernel.common.AVMDataList;
import com.welnomex.kernel.common.AvailAgent;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.NoKernelException;
import com.welnomex.kernel.common.NoKernelRemoteException;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.octigate.common.DbAccessContainer;
import com.welnomex.octigate.common.EJBFinder;
import com.welnomex.octigate.server.Server;
import com.welnomex.octigate.server.ServerClone;
import com.welnomex.octigate.server.ServerManager;
import com.welnomex.octigate.server.ServerManagerHome;
import com.welnomex.octigate.servergroup.ServerGroup;
import com.welnomex.octigate.servergroup.ServerGroupList;
import com.welnomex.octigate.servergroup.ServerGroupManager;
import com.welnomex.octigate.servergroup.ServerGroupManagerHome;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Session bean implementation for AVM (availability) related operations.
 */
 public class AVMBean implements SessionBean {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n5724-L62\n\n\n(C) Copyright Example Vendor 2005, 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)79   1.11.1.8   itcam.ms/octigate.ejb/java/com/welnomex/octigate/avm/AVMBean.java, itcam.ms-octigate.ejb, itcam_wr_dev, 201204171500 3/6/12 08:29:33";

	private static final String copyright = "(c) 2002 Sample Works\n"
			+ "All Rights Reserved\n";
	public static final String MAINT = "@(#) F195192, 195444, 206130, 206130.1,212789,212791,212810";
	/**
	 * Message keys passed to EJB_AVAIL_LOGGER.message; each handler picks the one for its failure,
	 * for example KEY10 wherever the kernel is absent and KEY4 when the server group manager
	 * cannot be reached or queried.
	 */
	public static final String KEY1 = "CYNVE5000E";
	public static final String KEY2 = "CYNVE5001E";
	public static final String KEY3 = "CYNVE5002E";
	public static final String KEY4 = "CYNVE5003E";
	public static final String KEY5 = "CYNVE5004E";
	public static final String KEY6 = "CYNVE5005E";
	public static final String KEY7 = "CYNVE5006E";
	public static final String KEY8 = "CYNVE5007E";
	public static final String KEY9 = "CYNVE5008E";
	public static final String KEY10 = "CYNVE5010E";

	/**
	 * Fully qualified class name, passed as the source argument of those ERROR message calls that
	 * do not pass this.
	 */
	public static final String CLASS = AVMBean.class.getName();

	// length in seconds of one 5 minute VOLUMESTAT interval
	private final int VOLUME_THROUGHPUT_TIME_INTERVAL = 300;

	/**
	 * Builds the kernel agent and the database access wrapper that the other methods depend on.
	 * When the kernel is absent, the failure is logged under KEY10 and creation still succeeds,
	 * leaving any field not yet assigned null; any other kernel or naming failure aborts creation
	 * with an EJBException.
	 */
	public void ejbCreate() throws EJBException {
		try {
			availAgent = new AvailAgent();
			// Assigned only after the AvailAgent constructor returns, so a failure there leaves
			// _dba unset as well.
			_dba = new DbAccessContainer();
		} catch (NoKernelException nke) {
			UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
					this, "avmbean.ejbCreate", KEY10);
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MIN)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exception(LogLevel.DEBUG_MIN, this,
								"avmbean.ejbCreate", nke);
			}
		} catch (KernelException ke) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, "avmbean.ejbCreate", ke);
			throw new EJBException(ke.toString());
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

	public AVMData getAVMDataByProbeComponentID(String probeID)
			throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getAVMDataByProbeComponentID";
		// Each trace call in this class is wrapped in an isLogging check for the level it uses,
		// and every return or throw path emits its own exit trace, so a new exit path needs one
		// too.
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		try {
			// An absent kernel yields a blank AVMData instead of an exception; other kernel
			// failures are logged under KEY1 and rethrown as EJBException.
			AVMData result = availAgent.getAVMDataByProbeComponentID(probeID);
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return result;
		} catch (NoKernelException nke) {
			UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
					this, METHOD, KEY10);
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MIN)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exception(LogLevel.DEBUG_MIN, this, METHOD,
								nke);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return new AVMData();
		} catch (KernelException ke) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(LogLevel.ERROR,
					this, METHOD, ke);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY1);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(ke.toString());
		}
	}

	public AVMDataList getAllAliveProbe() throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getAllAliveProbe";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		try {
			// Returns the probes the kernel agent reports alive; an absent kernel yields an empty
			// list rather than an exception, and other kernel failures log KEY2 and throw.
			AVMDataList result = availAgent.getAllAliveProbe();
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return result;
		} catch (NoKernelException nke) {
			UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
					this, METHOD, KEY10);
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MIN)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exception(LogLevel.DEBUG_MIN, this, METHOD,
								nke);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return new AVMDataList();
		}
		catch (KernelException ke) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(LogLevel.ERROR,
					this, METHOD, ke);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY2);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(ke.toString());
		}
	}

	/**
	 * Expands an ad hoc group into one entry per server clone, then marks each entry with its
	 * disabled flag, its AVM data and a status of 1, 0 or -1. Works in passes over the group's own
	 * cursor, each started with first(), and returns the same group object rewound to its start. A
	 * failure to load clones aborts with EJBException before any status is set, and a failed AVM
	 * data lookup aborts as well.
	 */
	public AdhocServerGroup populateAVMData(AdhocServerGroup group)
			throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".populateAVMData";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		// getAllServerClones iterates from the current cursor position, so the cursor must be
		// rewound before the call.
		group.first();
		try {
			getAllServerClones(group);
		} catch (RemoteException e) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, METHOD, e);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY3,
						StringUtil.getExceptionSubstring(e));
			}
			// if server clones cannot be retrieved, then there's no point to
			// continue
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
						LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(e.toString());
		}

		Hashtable params = new Hashtable();
		group.first();
		ArrayList probeFullIDs = new ArrayList();

		// First pass collects the full probe IDs of the expanded entries; null IDs and IDs ending
		// in "--" are left out of the lookup.
		while (group.hasNext()) {
			AdhocServer server = group.next();
			String probeComponentID = server.getProbeComponentID();
			if (probeComponentID != null) {
				if (!probeComponentID.endsWith("--")) {
					probeFullIDs.add(probeComponentID);
				}
			}
		}

		params.put("PROBE_ID_LIST", probeFullIDs);

		AVMDataList avmDataList = new AVMDataList();
		// With no qualifying ID the lookup is skipped and avmDataList stays the empty list created
		// above.
		if (probeFullIDs.size() > 0) {
			try {
				LookupAgent lookupAgent = LookupAgentFactory.getInstance()
						.getLookupAgent();
				Set tempResult = lookupAgent.executeFunction(
						"GET_AVM_DATA_BY_FULL_PROBE_ID_LIST", params);
				// Only the first element of a non-empty result set is used, cast to AVMDataList; a
				// null or empty set leaves the empty list in place.
				if (tempResult != null && !tempResult.isEmpty()) {
					avmDataList = (AVMDataList) tempResult.iterator().next();
				}
			} catch (KernelException ke) {
				// Unlike the clone failure above, a lookup failure is rethrown without being
				// logged.
				throw new EJBException(ke.toString());
			}
		}

		// Second pass: the disabled test uses the generic form of each full probe ID, while AVM
		// data is matched on the full ID itself.
		group.first();
		ArrayList disabledList = getAllDisabledProbeID();
		while (group.hasNext()) {
			AdhocServer server = group.next();
			String probeComponentID = server.getProbeComponentID();
			boolean disabled = disabledList.contains(ServiceAttribute
					.getGenericID(probeComponentID));
			server.setDisabled(disabled);
			AVMData avmData = avmDataList
					.findAVMDataByProbeComponentID(probeComponentID);
			// Availability depends only on data being found; the disabled flag set above decides
			// the status only when no data exists, so an entry whose probe is listed disabled but
			// has data still gets status 1.
			if (avmData == null) {
				server.setAvailable(false);
				server.setAVMData(null);
			} else {
				server.setAvailable(true);
				server.setAVMData(avmData);
			}
			// status: 1 available, 0 disabled, -1 unavailable
			if (server.getAvailable()) {
				server.setStatus(1);
			} else if (!server.getAvailable() && server.getDisabled()) {
				server.setStatus(0);
			} else if (!server.getAvailable() && !server.getDisabled()) {
				server.setStatus(-1);
			}
		}
		// Rewound so the caller iterates the returned group from its first entry.
		group.first();

		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exit(LogLevel.DEBUG_MID,
					this, METHOD);
		}
		return group;
	}

	/**
	 * Replaces each server in the group by its server clones.
	 */
	private void getAllServerClones(AdhocServerGroup group)
			throws RemoteException {
		// Each server is replaced by new entries built from the clones that ServerManager lists
		// for its generic probe ID, carrying the server's group ID and name. Starts at the group's
		// current cursor, which the caller must rewind. Any failure reaching ServerManager or
		// reading clones is logged and rethrown as RemoteException, leaving the group partly
		// rebuilt.
		final String METHOD
			= AVMBean.class.getName()
				+ ".getAllServerClones";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		// run through all servers in this group and get information from
		// server clones.
		AdhocServerGroup toAddList = new AdhocServerGroup();
		// Holds keys of the form genericID<groupID>, for example "P7<3>" for generic probe P7 in
		// group 3, one per pair already expanded.
		ArrayList idList = new ArrayList();
		while (group.hasNext()) {
			AdhocServer server = group.next();
			String genericID = ServiceAttribute.getGenericID(server
					.getProbeComponentID());
			String groupName = server.getGroupName();
			int groupID = server.getGroupID();
			// A repeat of the same probe in the same group is dropped without adding clones, since
			// its clones are already queued; the same probe in another group has a different key
			// and is expanded again under that group.
			if (idList.contains(new StringBuffer().append(genericID).append("<").append(groupID).append(">").toString())) {
				// a probe contained by multiple server groups therefore this
				// entry from a previous hit on the same probe has already
				// taken care of the server clones
				group.remove();
			} else {
				idList.add(new StringBuffer().append(genericID).append("<").append(groupID).append(">").toString());
				ServerManager svrManager = null;
				try {
					// A ServerManager is looked up and created anew for every distinct key, not
					// once per call.
					svrManager = getServerManagerEJB();
				} catch (RemoteException e) {
					UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
							LogLevel.ERROR, this, METHOD, e);
					if (UIConstants.EJB_AVAIL_LOGGER
							.isLogging(LogLevel.ERROR)) {
						UIConstants.EJB_AVAIL_LOGGER.message(
								LogLevel.ERROR, CLASS, METHOD, KEY9);
					}
					if (UIConstants.EJB_AVAIL_TRC_LOGGER
							.isLogging(LogLevel.DEBUG_MID)) {
						UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
								LogLevel.DEBUG_MID, this, METHOD);
					}
					throw new RemoteException(e.toString());
				}
	
				// The empty list is only a starting value; it is replaced by the manager's list or
				// the method exits.
				ArrayList cloneList = new ArrayList();
				try {
					cloneList = svrManager.findServerCloneListByGenericProbeId(
							genericID);
				} catch (SQLException e) {
					UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
							LogLevel.ERROR, this, METHOD, e);
					if (UIConstants.EJB_AVAIL_LOGGER
							.isLogging(LogLevel.ERROR)) {
						UIConstants.EJB_AVAIL_LOGGER.message(
								LogLevel.ERROR, CLASS, METHOD, KEY3,
								StringUtil.getExceptionSubstring(e));
					}
					if (UIConstants.EJB_AVAIL_TRC_LOGGER
							.isLogging(LogLevel.DEBUG_MID)) {
						UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
								LogLevel.DEBUG_MID, this, METHOD);
					}
					throw new RemoteException(e.toString());
				}
	
				// Each clone becomes a new entry whose probe component ID is the clone's full
				// probe ID, which populateAVMData later uses both for its lookup and for matching
				// data.
				for (int j = 0; j < cloneList.size(); ++j) {
					ServerClone clone = (ServerClone) cloneList.get(j);
					AdhocServer adhocServer = new AdhocServer();
					adhocServer.setGroupID(groupID);
					adhocServer.setGroupName(groupName);
					adhocServer.setServerID(clone.getServerCloneId());
					adhocServer.setServerName(clone.getDisplayName());
					adhocServer.setProbeComponentID(clone.getFullProbeId());
					adhocServer.setAdminServerName(clone.getAdminServer());
					adhocServer.setAppServerName(clone.getAppServer());
					adhocServer.setPlatform(clone.getPlatform());
					adhocServer.setIPAddr(clone.getIpAddress());
					adhocServer.setAppServerPlatform(clone
							.getAppServerPlatform());
					adhocServer.setIsPortal(clone.getIsPortal());
					// New entries go to toAddList rather than group so the loop over group's
					// cursor never visits them.
					toAddList.add(adhocServer);
				}
				// The original entry is removed after its clones are queued, so a server with no
				// clones disappears from the group.
				group.remove();
			}
		}

		// Clones are appended only after the loop over group has finished.
		while (toAddList.hasNext()) {
			AdhocServer server = toAddList.next();
			group.add(server);
		}

		group.first();

		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return;
	}

	/**
	 * Builds a per-group status list for all groups of a user from the server definitions, not the
	 * clones. Each linked server is matched to alive probe data by its generic probe ID, and the
	 * first match supplies its AVM data. Groups without linked servers are left out and null
	 * entries are skipped. Failure to reach the group manager is logged under KEY4 and thrown as
	 * EJBException.
	 */
	public AVMServerGroupList getAVMAvailabilityData(int userID)
			throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getAVMAvailabilityData";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		ServerGroupManager groupMgr = null;
		ServerGroupList groupList = null;
		try {
			groupMgr = getServerGroupManagerEJB();
			groupList = groupMgr.findServerGroupListByUserID(userID);
		} catch (RemoteException e) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, METHOD, e);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY4);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
						LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(e.toString());
		}

		// The disabled and alive lists are fetched once for all groups; an absent kernel makes
		// each of them empty instead of failing.
		ArrayList disabledList = getAllDisabledProbeID();

		AVMServerGroupList result = new AVMServerGroupList();

		AVMDataList avmDataList = getAllAliveProbe();

		while (groupList.hasNext()) {
			ServerGroup serverGroup = groupList.next();
			ArrayList linkedServers = serverGroup.getLinkedServers();

			if (linkedServers != null && linkedServers.size() > 0) {
				AVMServerGroup avmServerGroup = new AVMServerGroup(serverGroup
						.getID(), serverGroup.getName());
				for (int i = 0; i < linkedServers.size(); ++i) {
					Server server = (Server) linkedServers.get(i);
					if (server != null) {
						String probeID = server.getProbeId();
						String controllerID = server.getControllerId();
						String adminServerName = server.getAdminServer();
						String appServerName = server.getAppServer();
						String platform = server.getPlatform();
						String ipAddr = server.getIpAddress();
						int serverID = server.getServerId();
						int portal = server.getIsPortal();
						AVMData avmData = null;
						AVMDataList tmp = null;
						// A failed search is logged and the server is treated as having no data.
						try {
							tmp = avmDataList
									.findAVMDataByProbeGenericID(probeID);
						} catch (Exception ex) {
							UIConstants.EJB_AVAIL_TRC_LOGGER
									.exception(LogLevel.ERROR, this,
											METHOD, ex);
						}
						// The element returned by next() becomes the server's data; any further
						// matches are ignored.
						if (tmp != null) {
							if (tmp.size() != 0)
								avmData = tmp.next();
							else
								avmData = null;
						}

						AVMServer avmServer = new AVMServer();
						avmServer.setServerID(serverID);
						avmServer.setProbeComponentID(probeID);
						avmServer.setControllerComponentID(controllerID);
						avmServer.setAdminServerName(adminServerName);
						avmServer.setAppServerName(appServerName);
						avmServer.setPlatform(platform);
						avmServer.setIPAddr(ipAddr);
						avmServer.setIsPortal(portal);

						// The three checks are exclusive: data gives status 1 whatever the
						// disabled list says, and without data the presence of probeID in the
						// disabled list decides between 0 and -1.
						if (avmData != null) {
							avmServer
									.setStatus(1);
							avmServer.setAvailable(true);
							avmServer.setDisabled(false);
							avmServer.setAVMData(avmData);
						}
						if (avmData == null && disabledList.contains(probeID)) {
							avmServer
									.setStatus(0);
							avmServer.setAvailable(false);
							avmServer.setDisabled(true);
							avmServer.setAVMData(null);
						}

						if (avmData == null && !disabledList.contains(probeID)) {
							avmServer
									.setStatus(-1);
							avmServer.setAvailable(false);
							avmServer.setDisabled(false);
							avmServer.setAVMData(null);
						}

						avmServerGroup.add(avmServer);
					}
				}
				result.add(avmServerGroup);
			}
		}
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exit(LogLevel.DEBUG_MID,
					this, METHOD);
		}
		return result;
	}

	/**
	 * Like getAVMAvailabilityData, but fills only the group whose ID equals groupID, taking its
	 * AVM data from a lookup on the full probe IDs of that group's available clones. Every other
	 * group with linked servers is still added, with no servers in it. A groupID that is null,
	 * blank, "none" or not an integer fills no group, so the result holds only empty groups.
	 */
	public AVMServerGroupList getAVMAvailabilityData2(int userID,
			String groupID) throws RemoteException {
		String METHOD = "getAVMAvailabilityData2()";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.entry(
					LogLevel.DEBUG_MID,
					this,
					new StringBuffer(METHOD).append("user id ").append(userID)
							.append(" group id ").append(groupID).toString());
		}

		boolean bValidGroupID = true;
		ServerGroupManager groupMgr = null;
		ServerGroupList groupList = null;
		try {
			groupMgr = getServerGroupManagerEJB();
			groupList = groupMgr.findServerGroupListByUserID(userID);
		} catch (RemoteException e) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, METHOD, e);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY4);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
						LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(e.toString());
		}

		AVMServerGroupList result = new AVMServerGroupList();

		// Null is caught here and skips the parse below, so intGroupID stays -1; blank strings are
		// caught here and would also fail the parse.
		if (groupID == null || groupID.equals("none")
				|| groupID.trim().length() == 0) {
			bValidGroupID = false;
		}

		int intGroupID = -1;
		if (groupID != null) {
			try {
				// A padded value such as " 7 " passes the blank check but fails parseInt, which
				// does not trim, so it is marked invalid too.
				intGroupID = Integer.parseInt(groupID);
			} catch (NumberFormatException nfe) {
				bValidGroupID = false;
			}
		}

		while (groupList.hasNext()) {
			ServerGroup serverGroup = groupList.next();
			ArrayList linkedServers = serverGroup.getLinkedServers();

			if (linkedServers != null && linkedServers.size() > 0) {
				AVMServerGroup avmServerGroup = new AVMServerGroup(serverGroup
						.getID(), serverGroup.getName());
				if (bValidGroupID) {
					if (serverGroup.getID() == intGroupID) {
						// Fetched only for the matching group, so other groups cost no kernel
						// calls.
						ArrayList disabledList = getAllDisabledProbeID();
						AVMDataList avmDataList = null;
						try {
							LookupAgent lookupAgent = LookupAgentFactory
									.getInstance().getLookupAgent();
							Hashtable params = new Hashtable();
							ArrayList linkedServerClones = serverGroup
									.getLinkedServerClones();
							int numServers = linkedServerClones.size();
							ServerClone serverClone;
							// Only clones reported available contribute IDs; unlike
							// populateAVMData, the lookup runs even if this list ends up empty.
							ArrayList probeIDs = new ArrayList();
							for (int i = 0; i < numServers; ++i) {
								serverClone = (ServerClone) linkedServerClones
										.get(i);
								if (serverClone != null) {
									if (serverClone.isAvailable()) {
										probeIDs.add(serverClone
												.getFullProbeId());
									}
								}
							}
							params.put("PROBE_ID_LIST", probeIDs);
							Set tempResult = lookupAgent.executeFunction(
									"GET_AVM_DATA_BY_FULL_PROBE_ID_LIST",
									params);
							// If the set is null or empty, avmDataList stays null, each search
							// below fails and is logged, and every server falls to status 0 or -1.
							if (tempResult != null && !tempResult.isEmpty()) {
								avmDataList = (AVMDataList) tempResult
										.iterator().next();
							}
						} catch (KernelException ke) {
							UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
									LogLevel.ERROR, this, METHOD, ke);
							if (UIConstants.EJB_AVAIL_LOGGER
									.isLogging(LogLevel.ERROR)) {
								UIConstants.EJB_AVAIL_LOGGER.message(
										LogLevel.ERROR, CLASS, METHOD, KEY2);
							}
							if (UIConstants.EJB_AVAIL_TRC_LOGGER
									.isLogging(LogLevel.DEBUG_MID)) {
								UIConstants.EJB_AVAIL_TRC_LOGGER
										.exit(LogLevel.DEBUG_MID, this, METHOD);
							}
							throw new EJBException(ke.toString());
						}

						// Same per-server classification as in getAVMAvailabilityData, matched on
						// the generic probe ID.
						for (int i = 0; i < linkedServers.size(); ++i) {
							Server server = (Server) linkedServers.get(i);
							if (server != null) {
								String probeID = server.getProbeId();
								String controllerID = server.getControllerId();
								String adminServerName = server.getAdminServer();
								String appServerName = server.getAppServer();
								String platform = server.getPlatform();
								String ipAddr = server.getIpAddress();
								int serverID = server.getServerId();
								int portal = server.getIsPortal();
								AVMData avmData = null;
								AVMDataList tmp = null;
								try {
									tmp = avmDataList
											.findAVMDataByProbeGenericID(probeID);
								} catch (Exception ex) {
									UIConstants.EJB_AVAIL_TRC_LOGGER
											.exception(LogLevel.ERROR, this,
													METHOD, ex);
								}
								if (tmp != null) {
									if (tmp.size() != 0)
										avmData = tmp.next();
									else
										avmData = null;
								}
								AVMServer avmServer = new AVMServer();
								avmServer.setServerID(serverID);
								avmServer.setProbeComponentID(probeID);
								avmServer
										.setControllerComponentID(controllerID);
								avmServer.setAdminServerName(adminServerName);
								avmServer.setAppServerName(appServerName);
								avmServer.setPlatform(platform);
								avmServer.setIPAddr(ipAddr);
								avmServer.setIsPortal(portal);
								if (avmData != null) {
									avmServer
											.setStatus(1);
									avmServer.setAvailable(true);
									avmServer.setDisabled(false);
									avmServer.setAVMData(avmData);
								}
								if (avmData == null
										&& disabledList.contains(probeID)) {
									avmServer
											.setStatus(0);
									avmServer.setAvailable(false);
									avmServer.setDisabled(true);
									avmServer.setAVMData(null);
								}

								if (avmData == null
										&& !disabledList.contains(probeID)) {
									avmServer
											.setStatus(-1);
									avmServer.setAvailable(false);
									avmServer.setDisabled(false);
									avmServer.setAVMData(null);
								}
								avmServerGroup.add(avmServer);
							}
						}
					}
				}
				// The group is added whether or not it matched groupID; only its server list
				// differs.
				result.add(avmServerGroup);
			}
		}
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exit(LogLevel.DEBUG_MID,
					this, METHOD);
		}
		return result;
	}

	/**
	 * Fills twelve request-count and average-response slots for one group from a single run of
	 * pstmt, which the caller sets to RES_SQL or UNASSIGNED_RES_SQL. Each row's slot number is
	 * rotated by offset into an index from 0 to 11; the count goes to that index and the average
	 * is the weighted sum divided by the count. Slots with no row, or with a zero count, keep 0.
	 * An SQLException is logged under KEY5 with the group name and rethrown.
	 */
	private void getSummary(AVMServerGroup avmServerGroup,
			DbPreparedStatement pstmt, Timestamp startStamp, Timestamp endStamp,
			int offset) throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getSummary";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		ResultSet rs  = null;
		long[] requestHistory = new long[12];
		double[] responseTimeHistory = new double[12];
		int idx, i;
		long reqCount;
		double resTime;
		avmServerGroup.setIncRequestHistory(requestHistory);
		avmServerGroup.setAvgResponseTime(responseTimeHistory);
		
		for (i = 0; i < 12; i++) {
			requestHistory[i] = 0;
			responseTimeHistory[i] = 0;
		}	
		
		try {
			pstmt.setTimestamp(1, startStamp);
			pstmt.setTimestamp(2, endStamp);
			// Parameter 3 exists only in RES_SQL; the caller picks UNASSIGNED_RES_SQL, which has
			// two parameters, for groups whose ID is not above 0.
			if (avmServerGroup.getGroupID() > 0) {
				pstmt.setInt(3, avmServerGroup.getGroupID());
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Example: with offset 5, a row whose slot number is 7 goes to index (5 + 7) % 12
				// = 0 and one whose slot number is 6 to index 11. A negative slot number can give
				// a negative remainder, which the check below skips.
				idx = (offset + rs.getInt(1)) % 12;
				reqCount = rs.getLong(2);
				resTime = rs.getDouble(3);
				if (idx < 0 || idx >= 12) {
					continue;
				}
				requestHistory[idx] = reqCount;
				if (reqCount > 0) {
					// Example: 10 requests averaging 200 and 30 averaging 100 give a count of 40
					// and a weighted sum of 5000, so the slot average is 125.
					responseTimeHistory[idx] = resTime / reqCount;
				}
			}
		} catch (SQLException se) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, METHOD, se);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(
						LogLevel.ERROR, CLASS, METHOD, KEY5,
						avmServerGroup.getGroupName(),
						StringUtil.getExceptionSubstring(se));
			}
			throw new EJBException(se);
		} finally {
			// The close has its own try, so a failure to close, including rs still being null
			// after a failed query, never replaces the result or the original exception.
			try {
				rs.close();
			} catch (Exception ignore) {
			}
		}
		
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}		
		return;
	}


	/**
	 * Fills twelve baseline response slots for one group through pstmt, a BASE_SQL variant, using
	 * a date range set by the group's baseline type in the switch below. The time-of-day filter
	 * always covers the current window from startCal to endCal. An SQLException is logged under
	 * KEY6 with the group name and rethrown.
	 */
	private void getBaseline(AVMServerGroup avmServerGroup, 
					ServerGroup serverGroup,
					DbPreparedStatement pstmt,
					Calendar startCal,
					Calendar endCal,
					int offset) 
		throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getBaseline";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		ResultSet rs  = null;
		long startTime = 0;
		long endTime = 0;
		double[] baselineHistory = new double[12];
		int idx, i;
		long reqCount;
		double resTime;

		avmServerGroup.setBaseResponseTime(baselineHistory);
		for (i = 0; i < 12; i++) {
			baselineHistory[i] = 0.0;
		}
		switch(serverGroup.getBaselineType()) {
			// baseline over the same hour a number of days back
			case 1: {
				// Example: endCal at 10:35 with a duration of 7 gives the range 09:35 to 10:35
				// seven days earlier, end exclusive.
				Calendar c = (Calendar)endCal.clone();
				c.add(Calendar.DAY_OF_YEAR, -(serverGroup.getBaselineDuration()));
				endTime = c.getTime().getTime();
				c.add(Calendar.HOUR_OF_DAY, -1);
				startTime = c.getTime().getTime();
				break;
			}
			// baseline between a start and an end date
			case 2: {
				// Used as epoch milliseconds when wrapped in Timestamps below.
				startTime = serverGroup.getBaselineStartDate();
				endTime = serverGroup.getBaselineEndDate();
				break;
			}
			// fixed baseline response time
			case 3: {
				// startTime and endTime stay 0 here, so the half-open range from 0 to 0 matches no
				// row and the fixed value survives the query.
				for (i = 0; i < 12; i++) {
					baselineHistory[i] = serverGroup.getBaselineResponseTime();
				}
				break;
			}
			// Unknown types also keep both times at 0, so the query matches nothing and every slot
			// stays 0.
			default: {
					// Error! ignore and continue
				}
		}
		try {
			// Parameters 1 to 4 restrict rows to the time of day of the current hour window,
			// inclusive at both ends: a window that crosses midnight as the two ranges up to and
			// from midnight, any other as the same range twice. Parameters 5 and 6 give the
			// half-open date range chosen above, and both conditions must hold. With type 2, the
			// baseline dates are thus narrowed to the same hour of the day.
			Time st = new Time(startCal.getTime().getTime());
			Time et = new Time(endCal.getTime().getTime());
			// Only the day of month is compared; example: startCal 23:35 and endCal 00:35 on the
			// next day give the ranges 23:35 to 23:59:59 and 00:00:00 to 00:35.
			boolean crossesMidnight = startCal.get(Calendar.DATE) != endCal.get(Calendar.DATE);
			pstmt.setTime(1, st);
			pstmt.setTime(2, crossesMidnight ? Time.valueOf("23:59:59") : et);
			pstmt.setTime(3, crossesMidnight ? Time.valueOf("00:00:00") : st);
			pstmt.setTime(4, et);
			pstmt.setTimestamp(5, new Timestamp(startTime));
			pstmt.setTimestamp(6, new Timestamp(endTime));
			// As in getSummary, parameter 7 exists only in the per-group statements, which are
			// picked for group IDs above 0.
			if (avmServerGroup.getGroupID() > 0) {
				pstmt.setInt(7, avmServerGroup.getGroupID());
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				idx = (offset + rs.getInt(1)) % 12;
				reqCount = rs.getLong(2);
				resTime = rs.getDouble(3);
				// Rows with zero requests leave the slot at its earlier value of 0.
				if (reqCount > 0 && idx >= 0 && idx < 12) {
					baselineHistory[idx] = resTime / reqCount;
				}
			}
		} catch (SQLException se) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, METHOD, se);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(
						LogLevel.ERROR, CLASS, METHOD, KEY6,
						avmServerGroup.getGroupName(),
						StringUtil.getExceptionSubstring(se));
			}
			throw new EJBException(se);
		} finally {
			try {
				rs.close();
			} catch (Exception ignore) {
			}
		}
		
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return;
		
	}

	/**
	 * Builds one summary per group of the user that has linked servers: counts of available,
	 * disabled, unavailable, inactive and dynamic-cluster servers, plus twelve five-minute slots
	 * of traffic and baseline ending at the last five-minute mark. It maps alive and disabled
	 * probes into tables, then walks the groups on one connection, preparing each needed statement
	 * once and reusing it. An absent kernel ends processing early and returns the groups built so
	 * far; other failures log KEY7 and throw. Statements and connection are closed in every case.
	 */
	public AVMServerGroupList getAVMHistoricSummary(int userID)
			throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getAVMHistoricSummary";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AVMServerGroupList avmServerGroupList = new AVMServerGroupList();
		Connection conn = null;
		DbPreparedStatement pstmt1 = null;
		DbPreparedStatement pstmt2 = null;
		DbPreparedStatement res_stmt = null;
		DbPreparedStatement unassigned_res_stmt = null;
		DbPreparedStatement base_stmt = null;
		DbPreparedStatement unassigned_base_stmt = null;
		
		// The window ends at the current time floored to a five-minute mark and starts one hour
		// earlier; at 10:37:42, endCal becomes 10:35:00 and startCal 09:35:00.
		Calendar endCal = Calendar.getInstance();
		Calendar startCal = null;
		endCal.set(Calendar.SECOND, 0);
		endCal.set(Calendar.MILLISECOND, 0);
		endCal.set(Calendar.MINUTE, endCal.get(Calendar.MINUTE)
				/ 5 * 5);
		startCal = (Calendar) endCal.clone();
		startCal.add(Calendar.HOUR, -1);
		Timestamp startStamp =
				new Timestamp(startCal.getTime().getTime());
		Timestamp endStamp =
				new Timestamp(endCal.getTime().getTime());
		// currentInterval is the slot before the one holding endCal's minute: at minute 35, (35 /
		// 5 + 11) % 12 = 6 and offset = 11 - 6 = 5, so slot numbers 7 to 11 and then 0 to 6 map to
		// indexes 0 to 11 in that order. At minutes 0 to 4, currentInterval is 11 and offset 0.
		int currentInterval =
				((endCal.get(Calendar.MINUTE) / 5) + 11) % 12;
		int offset = 11 - currentInterval;		
		
		try {
		
			boolean usingOracle = _dba.usingOracle();
			ServerGroupManager groupMgr = getServerGroupManagerEJB();
			ServerGroupList groupList = groupMgr
					.findServerGroupListByUserID(userID);
			ArrayList disabledList = getAllDisabledProbeID();
			AVMDataList avmDataList = getAllAliveProbe();
			Hashtable aliveTable = new Hashtable();
			Hashtable disabledTable = new Hashtable();
			AVMData avmData = null;
			int pos = -1;
			String full_id = null;
			int totalNumInDynamicCluster = 0;
			// Alive probe IDs are keyed by the text before the first '.', so "abc.2" is stored as
			// "abc" and compared with the servers' probe IDs.
			avmDataList.first();
			int i;
			while (avmDataList.hasNext()) {
				avmData = avmDataList.next();
				full_id = avmData.getProbeComponentID();
				if ((pos = full_id.indexOf(".")) >= 0) {
					full_id = full_id.substring(0, pos);
				}
				aliveTable.put(full_id, avmData);
			}
			for (i = 0; i < disabledList.size(); i++) {
				full_id = (String) disabledList.get(i);
				disabledTable.put(full_id,full_id);
			}
			// Taken after the manager and kernel calls; if those fail, conn stays null and its
			// close in finally fails quietly.
			conn = _dba.getDbConn();
			// Non-Oracle connections may read rows of transactions not yet committed; Oracle
			// connections keep their default level.
			if(!usingOracle) {
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			while (groupList.hasNext()) {
				ServerGroup serverGroup = groupList.next();
				ArrayList linkedServers = serverGroup.getLinkedServers();
				Server server = null;
				String probeid = null;
				int availCount = 0;
				int unavailCount = 0;
				int disabledCount = 0;
				int inactiveCount = 0;
				int numInDynamicCluster = 0;
				// Groups with no linked servers are left out of the result.
				if (linkedServers.size() > 0) {
					AVMServerGroup avmServerGroup = new AVMServerGroup(
						serverGroup.getID(), serverGroup.getName());
					
					
					// A probe ID in the alive table counts as available before the disabled table
					// is checked, so a probe in both tables is available, and a null ID counts as
					// unavailable.
					for (int serverIndex = 0;	serverIndex < linkedServers.size(); serverIndex++) {
						server = (Server)linkedServers.get(serverIndex);
						probeid = server.getProbeId();
						if (probeid != null && aliveTable.get(probeid) != null) {
							availCount++;
						} else if (probeid != null && disabledTable.get(probeid) != null) {
							disabledCount++;
						} else { 	
							unavailCount++;
						}
					}
					ServerClone serverClone = null;
					List listServerClones = serverGroup.getLinkedServerClones();
					// A null clone list leaves the inactive and dynamic-cluster counts at 0.
					if (listServerClones != null) {
						if (UIConstants.EJB_AVAIL_TRC_LOGGER
									.isLogging(LogLevel.DEBUG_MID)) {
							UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
										LogLevel.DEBUG_MID,
										this, METHOD,
										new StringBuffer().append("group name = ").append(serverGroup.getName()).toString());
							UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
										LogLevel.DEBUG_MID,
										this, METHOD,
										new StringBuffer().append("linked servers = ").append(linkedServers.toString()).toString());
							UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
										LogLevel.DEBUG_MID,
										this, METHOD,
										new StringBuffer().append("linked server clones = ").append(listServerClones.toString()).toString());
						}
						// Clone counts are independent of the server counts above;
						// numInDynamicCluster feeds both this group and the list-wide total.
						int totalClonesForAGroup = listServerClones.size();
						for (int j = 0; j < totalClonesForAGroup; j++) {
							serverClone = (ServerClone) listServerClones
							.get(j);
							if(!serverClone.isServerActiveInCluster()){
								inactiveCount++;
							}
							if (serverClone.isInDynamicCluster()) {
								numInDynamicCluster++;
							}
						}
					}
					avmServerGroup.setNumAvail(availCount);
					avmServerGroup.setNumUnAvail(unavailCount);
					avmServerGroup.setNumDisabled(disabledCount);
					avmServerGroup.setNumInDynamicCluster(numInDynamicCluster);
					totalNumInDynamicCluster += numInDynamicCluster;
					avmServerGroup.setNumInactive(inactiveCount);
					avmServerGroup
							.setThreshold1(serverGroup.getThreshold1());
					avmServerGroup
							.setThreshold2(serverGroup.getThreshold2());
					UIConstants.EJB_AVAIL_TRC_LOGGER.log(
							LogLevel.DEBUG_MIN, this, METHOD,
							"Response time sql: "
									+ RES_SQL);
					UIConstants.EJB_AVAIL_TRC_LOGGER.log(
							LogLevel.DEBUG_MIN, this, METHOD,
							"Response time sql (Unassgined): "
									+ UNASSIGNED_RES_SQL);
					UIConstants.EJB_AVAIL_TRC_LOGGER.log(
							LogLevel.DEBUG_MIN, this, METHOD,
							"Base time sql: "
									+ BASE_SQL);
					UIConstants.EJB_AVAIL_TRC_LOGGER.log(
							LogLevel.DEBUG_MIN, this, METHOD,
							"Base time sql (Oracle): "
									+ ORA_BASE_SQL);
						
					// Statements are prepared on first need and kept for later groups: res_stmt
					// and base_stmt serve groups above 0 and the unassigned pair the rest,
					// matching the group parameter that getSummary and getBaseline set only for
					// IDs above 0.
					if (serverGroup.getID() > 0) {
						// process a group that has an id > 0. This gets
						// traffic information for servers in the group only.
						if (res_stmt == null) {
							res_stmt = _dba
									.prepareStatement(conn, RES_SQL);
						}
						if (base_stmt == null) {		
							// The Oracle baseline form compares the time of day as text where the
							// other form uses TIME().
							if(_dba.usingOracle()) {
								base_stmt = _dba
										.prepareStatement(conn, ORA_BASE_SQL);					
							} else {
								base_stmt = _dba
										.prepareStatement(conn, BASE_SQL);
							}
						}
						pstmt1 = res_stmt;
						pstmt2 = base_stmt;
					} else {
						// servers that are not assigned to any group
						if (unassigned_res_stmt == null) {
							unassigned_res_stmt = _dba
									.prepareStatement(conn, UNASSIGNED_RES_SQL);
						}
						if (unassigned_base_stmt == null) {
							if(_dba.usingOracle()) {
								unassigned_base_stmt = _dba
										.prepareStatement(conn, ORA_UNASSIGNED_BASE_SQL);
							} else {
								unassigned_base_stmt = _dba
										.prepareStatement(conn, UNASSIGNED_BASE_SQL);
							}
						}
						pstmt1 = unassigned_res_stmt;
						pstmt2 = unassigned_base_stmt;		
					}
					getSummary(avmServerGroup, pstmt1, startStamp, endStamp, offset);
					getBaseline(avmServerGroup, serverGroup, pstmt2,
							startCal, endCal, offset);
					// These run only after getSummary and getBaseline have stored this group's
					// histories.
					avmServerGroup.countTotalRequests();
					avmServerGroup.countAvgThroughput();
					avmServerGroup.countAvgResponse();
					avmServerGroupList.add(avmServerGroup);	
				}
			}
		avmServerGroupList
				.setHasServersInDynamicCluster(totalNumInDynamicCluster > 0);
		} catch (NoKernelRemoteException nke) {
			// After logging, control falls through the finally block to the normal return, handing
			// back the groups built before the failure, with the dynamic-cluster flag not set.
			UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
					this, METHOD, KEY10);
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MIN)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exception(LogLevel.DEBUG_MIN, this, METHOD,
								nke);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
		} 
		catch (Exception e) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, METHOD, e);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY7);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
						LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(e);
		} finally {
			// Each close has its own try so one failure does not leave the remaining statements or
			// the connection open.
			try {
				if (res_stmt != null) {
					res_stmt.close();
				}				
			} catch (Exception ignore) {
			}
			try {
				if (base_stmt != null) {
					base_stmt.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (unassigned_res_stmt != null) {
					unassigned_res_stmt.close();
				}							
			} catch (Exception ignore) {
			}
			try {
				if (unassigned_base_stmt != null) {
					unassigned_base_stmt.close();
				}
			} catch (Exception ignore) {
			}
			try {
				conn.close();
			} catch (Exception ignore) {
			}		
		}

		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exit(LogLevel.DEBUG_MID,
					this, METHOD);
		}
		
		return avmServerGroupList;
	}

	public ArrayList getAllDisabledProbeID() throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getAllDisabledProbeID";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		try {
			// Returns the kernel agent's list of disabled probe IDs, which callers test with
			// contains. An absent kernel yields an empty list, so no server is then treated as
			// disabled; other kernel failures log KEY8 and throw.
			ArrayList result = availAgent.getAllDisabledProbeID();
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return result;
		} catch (NoKernelException nke) {
			UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
					this, METHOD, KEY10);
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MIN)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exception(LogLevel.DEBUG_MIN, this, METHOD,
								nke);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return new ArrayList();
		}
		catch (KernelException ke) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(LogLevel.ERROR,
					this, METHOD, ke);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY8);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(ke.toString());
		}
	}

	/**
	 * Builds per-group status lists for a user, with all-available and all-unavailable flags on
	 * each group and on the whole list. Unlike getAVMAvailabilityData, a disabled probe is never
	 * searched and gets status 0, no AVM data is attached, and groups without linked servers are
	 * kept. An absent kernel while reaching the group manager returns an empty list; other remote
	 * failures log KEY4 and throw.
	 */
	public AVMServerGroupList getAVMSummary(int userID)
			throws EJBException {
		final String METHOD
			= AVMBean.class.getName()
				+ ".getAVMSummary";
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER
					.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		ServerGroupManager groupMgr = null;
		ServerGroupList groupList = null;
		try {
			groupMgr = getServerGroupManagerEJB();
			groupList = groupMgr.findServerGroupListByUserID(userID);
		} catch (NoKernelRemoteException nke) {
			UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
					this, METHOD, KEY10);
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MIN)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exception(LogLevel.DEBUG_MIN, this, METHOD,
								nke);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER
						.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return new AVMServerGroupList();
		} catch (RemoteException e) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exception(
					LogLevel.ERROR, this, METHOD, e);
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY4);
			}
			if (UIConstants.EJB_AVAIL_TRC_LOGGER
					.isLogging(LogLevel.DEBUG_MID)) {
				UIConstants.EJB_AVAIL_TRC_LOGGER.exit(
						LogLevel.DEBUG_MID, this, METHOD);
			}
			throw new EJBException(e.toString());
		}

		AVMServerGroupList result = new AVMServerGroupList();
		AVMDataList avmDataList = getAllAliveProbe();

		ArrayList disabledList = getAllDisabledProbeID();

		while (groupList.hasNext()) {
			ServerGroup serverGroup = groupList.next();
			AVMServerGroup avmServerGroup = new AVMServerGroup();
			avmServerGroup.setGroupID(serverGroup.getID());
			avmServerGroup.setGroupName(serverGroup.getName());
			ArrayList linkedServers = serverGroup.getLinkedServers();
			// An empty group clears the all-unavailable flags of both the group and the whole
			// list.
			if (linkedServers.size() == 0) {
				result.setAllUnavail(false);
				avmServerGroup.setAllUnavail(false);
			}
			for (int i = 0; i < linkedServers.size(); ++i) {
				Server server = (Server) linkedServers.get(i);
				int serverID = server.getServerId();
				String probeID = server.getProbeId();
				String controllerID = server.getControllerId();
				String adminServerName = server.getAdminServer();
				String appServerName = server.getAppServer();
				String platform = server.getPlatform();
				String ipAddr = server.getIpAddress();
				boolean disabled = disabledList.contains(probeID);
				int portal = server.getIsPortal();
				AVMServer avmServer = new AVMServer();
				avmServer.setServerID(serverID);
				avmServer.setProbeComponentID(probeID);
				avmServer.setControllerComponentID(controllerID);
				avmServer.setAdminServerName(adminServerName);
				avmServer.setAppServerName(appServerName);
				avmServer.setPlatform(platform);
				avmServer.setIPAddr(ipAddr);
				avmServer.setDisabled(disabled);
				avmServer.setIsPortal(portal);

				avmServer.setAVMData(null);
				// Disabled is tested first, so a disabled probe is never looked up and ends with
				// status 0.
				if (!disabled) {
					if (avmDataList != null) {
						AVMDataList dataList = null;
						try {
							dataList = avmDataList
									.findAVMDataByProbeGenericID(probeID);
						} catch (Exception ex) {
							// A failed search is printed to standard error and the server is
							// treated as having no data.
							ex.printStackTrace();
						}
						if (dataList == null || dataList.size() == 0)
							avmServer.setAvailable(false);
						else
							avmServer.setAvailable(true);
					} else
						avmServer.setAvailable(false);
				} else
					avmServer.setAvailable(false);
				if (avmServer.getAvailable())
					avmServer.setStatus(1);
				if (!avmServer.getAvailable() && avmServer.getDisabled())
					avmServer.setStatus(0);
				if (!avmServer.getAvailable() && !avmServer.getDisabled())
					avmServer
							.setStatus(-1);

				avmServerGroup.add(avmServer);
				// Example: a group with statuses 1 and -1 ends with both flags false; status 0
				// clears only the all-unavailable flags, as status 1 does, so a group of only
				// disabled servers keeps its all-available flag.
				switch (avmServer.getStatus()) {
				case -1:

					result.setAllAvail(false);
					avmServerGroup.setAllAvail(false);
					break;
				case 0:
					result.setAllUnavail(false);
					avmServerGroup.setAllUnavail(false);
					break;
				case 1:
					result.setAllUnavail(false);
					avmServerGroup.setAllUnavail(false);
					break;
				default: // should never get here, but no action is necessary if
							// it does
					break;
				}
			}
			result.add(avmServerGroup);
		}
		if (UIConstants.EJB_AVAIL_TRC_LOGGER
				.isLogging(LogLevel.DEBUG_MID)) {
			UIConstants.EJB_AVAIL_TRC_LOGGER.exit(LogLevel.DEBUG_MID,
					this, METHOD);
		}
		return result;
	}

	/**
	 * Looks up the ServerManager home through EJBFinder and creates a new bean on every call; any
	 * exception, checked or not, is logged under KEY9 when ERROR logging is on and rethrown as
	 * RemoteException carrying only its text.
	 */
	private ServerManager getServerManagerEJB()
			throws RemoteException {
		final String METHOD
			= "getServerManagerEJB";
		try {
			ServerManagerHome home = (ServerManagerHome) EJBFinder
					.getInstance().findEJBHome("ServerManagerHome",
							ServerManagerHome.class);
			return home.create();
		} catch (Exception e) {
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY9);
			}
			throw new RemoteException(e.toString());
		}
	}

	private ServerGroupManager getServerGroupManagerEJB()
			throws RemoteException {
		final String METHOD
			= "getServerGroupManagerEJB";
		// Same pattern for the ServerGroupManager bean, logging KEY4 on failure.
		try {
			ServerGroupManagerHome home = (ServerGroupManagerHome) EJBFinder
					.getInstance().findEJBHome(
							"ServerGroupManagerHome",
							ServerGroupManagerHome.class);
			return home.create();
		} catch (Exception e) {
			if (UIConstants.EJB_AVAIL_LOGGER
					.isLogging(LogLevel.ERROR)) {
				UIConstants.EJB_AVAIL_LOGGER.message(LogLevel.ERROR,
						CLASS, METHOD, KEY4);
			}
			throw new RemoteException(e.toString());
		}
	}

	/**
	 * Kernel agent set in ejbCreate; backs getAVMDataByProbeComponentID, getAllAliveProbe and
	 * getAllDisabledProbeID.
	 */
	private AvailAgent availAgent;

	private SessionContext _context;
	
	private ServerGroupManagerHome serverGroupManagerHome;
	private ServerManagerHome serverManagerHome;
	
	/**
	 * Set in ejbCreate; supplies the database type test, the connection and the prepared
	 * statements used by getAVMHistoricSummary.
	 */
	private DbAccess _dba;
	
	/**
	 * Per slot FLOOR(MINUTEVALUE / 5) of one group's VOLUMESTAT rows, returns the slot number, the
	 * total request count and the sum of count times average response time, from which getSummary
	 * derives a weighted average. Parameters: start (inclusive), end (exclusive), group ID.
	 */
	private static final String RES_SQL = "SELECT "
		+ "FLOOR(MINUTEVALUE / 5), SUM(REQ_COUNT), SUM(REQ_COUNT * AVG_RES_TIME) FROM "
		+ "MAP_GR_SE GS, "
		+ "SERVERS S, "
		+ "PROBES P, "
		+ "VOLUMESTAT V " + "WHERE "
		+ " V.CURRENT_TIME >= ? AND V.CURRENT_TIME < ? AND "
		+ " GS.GROUPID = ? AND GS.SERVERID = S.SERVERID AND "
		+ " S.PROBEID = P.PROBEID AND "
		+ " P.ID = V.PROBEID GROUP BY FLOOR(MINUTEVALUE / 5)";
	
	/**
	 * Same columns for servers listed under no group in MAP_GR_SE, with only the two timestamp
	 * parameters.
	 */
	private static final String UNASSIGNED_RES_SQL = "SELECT "
		+ "FLOOR(MINUTEVALUE / 5), SUM(REQ_COUNT), SUM(REQ_COUNT * AVG_RES_TIME) FROM "
		+ "SERVERS S, "
		+ "PROBES P, "
		+ "VOLUMESTAT V " + "WHERE "
		+ " V.CURRENT_TIME >= ? AND V.CURRENT_TIME < ? AND "
		+ " S.SERVERID NOT IN "
		+ "(SELECT DISTINCT GS.SERVERID FROM MAP_GR_SE GS)"
		+ " AND  S.PROBEID = P.PROBEID AND "
		+ " P.ID = V.PROBEID GROUP BY FLOOR(MINUTEVALUE / 5)";

	/**
	 * The parameters are two time-of-day ranges, each a lower and an upper bound (both
	 * inclusive), the timestamp start (inclusive) and end (exclusive), and the group ID.
	 */
	private static final String BASE_SQL = "SELECT "
		+ "FLOOR(MINUTEVALUE / 5), SUM(REQ_COUNT), SUM(REQ_COUNT * AVG_RES_TIME) FROM "
		+ "MAP_GR_SE GS, "
		+ "SERVERS S, "
		+ "PROBES P, "
		+ "VOLUMESTAT V " + "WHERE "
		+ " (TIME(V.CURRENT_TIME) >= ? AND TIME(V.CURRENT_TIME) <= ? OR TIME(V.CURRENT_TIME) >= ? AND TIME(V.CURRENT_TIME) <= ?) AND V.CURRENT_TIME >= ? AND V.CURRENT_TIME < ? AND "
		+ " GS.GROUPID = ? AND GS.SERVERID = S.SERVERID AND "
		+ " S.PROBEID = P.PROBEID AND "
		+ " P.ID = V.PROBEID GROUP BY FLOOR(MINUTEVALUE / 5)";

	/**
	 * BASE_SQL without the group join and group parameter, for servers in no group; six
	 * parameters.
	 */
	private static final String UNASSIGNED_BASE_SQL = "SELECT "
		+ "FLOOR(MINUTEVALUE / 5), SUM(REQ_COUNT), SUM(REQ_COUNT * AVG_RES_TIME) FROM "
		+ "SERVERS S, "
		+ "PROBES P, "
		+ "VOLUMESTAT V " + "WHERE "
		+ " (TIME(V.CURRENT_TIME) >= ? AND TIME(V.CURRENT_TIME) <= ? OR TIME(V.CURRENT_TIME) >= ? AND TIME(V.CURRENT_TIME) <= ?) AND V.CURRENT_TIME >= ? AND V.CURRENT_TIME < ? AND "
		+ " S.SERVERID NOT IN "
		+ "(SELECT DISTINCT GS.SERVERID FROM MAP_GR_SE GS)"
		+ " AND  S.PROBEID = P.PROBEID AND "
		+ " P.ID = V.PROBEID GROUP BY FLOOR(MINUTEVALUE / 5)";

	/**
	 * Oracle form of BASE_SQL, comparing the timestamp's time of day as 'HH24:MI:SS' text instead
	 * of through TIME(), with the same seven parameters.
	 */
	private static final String ORA_BASE_SQL = "SELECT "
		+ "FLOOR(MINUTEVALUE / 5), SUM(REQ_COUNT), SUM(REQ_COUNT * AVG_RES_TIME) FROM "
		+ "MAP_GR_SE GS, "
		+ "SERVERS S, "
		+ "PROBES P, "
		+ "VOLUMESTAT V " + "WHERE "
		+ " (TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') >= ? AND TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') <= ? OR TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') >= ? AND TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') <= ?) AND V.CURRENT_TIME >= ? AND V.CURRENT_TIME < ? AND "
		+ " GS.GROUPID = ? AND GS.SERVERID = S.SERVERID AND "
		+ " S.PROBEID = P.PROBEID AND "
		+ " P.ID = V.PROBEID GROUP BY FLOOR(MINUTEVALUE / 5)";
	
	/**
	 * Oracle form of UNASSIGNED_BASE_SQL, with six parameters.
	 */
	private static final String ORA_UNASSIGNED_BASE_SQL = "SELECT "
		+ "FLOOR(MINUTEVALUE / 5), SUM(REQ_COUNT), SUM(REQ_COUNT * AVG_RES_TIME) FROM "
		+ "SERVERS S, "
		+ "PROBES P, "
		+ "VOLUMESTAT V " + "WHERE "
		+ " (TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') >= ? AND TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') <= ? OR TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') >= ? AND TO_CHAR(V.CURRENT_TIME,'HH24:MI:SS') <= ?) AND V.CURRENT_TIME >= ? AND V.CURRENT_TIME < ? AND "
		+ " S.SERVERID NOT IN "
		+ "(SELECT DISTINCT GS.SERVERID FROM MAP_GR_SE GS)"
		+ " AND  S.PROBEID = P.PROBEID AND "
		+ " P.ID = V.PROBEID GROUP BY FLOOR(MINUTEVALUE / 5)";

	/**
	 * Holds a response time with its volume and throughput; the no-argument constructor starts all
	 * three at 0, and toString shows the response time and volume.
	 */
	private class reqResult {

		private double responseTime;

		private long volume;

		private long throughput;

		public double getResponseTime() {
			return responseTime;
		}

		public void setResponseTime(double responseTime) {
			this.responseTime = responseTime;
		}

		public long getVolume() {
			return volume;
		}

		public void setVolume(long volume) {
			this.volume = volume;
		}

		public long getThroughput() {
			return throughput;
		}

		public void setThroughput(long throughput) {
			this.throughput = throughput;
		}

		public reqResult() {
			responseTime = 0;
			volume = 0;
			throughput = 0;
		}

		public reqResult(double responseTime, long volume, long throughput) {
			this.responseTime = responseTime;
			this.volume = volume;
			this.throughput = throughput;
		}

		public String toString() {
			return new StringBuffer().append("(responseTime: ").append(responseTime).append(" volume: ").append(volume).append(")").toString();
		}
	}

}
