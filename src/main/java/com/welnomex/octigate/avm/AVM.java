/*
 * Declares the remote calls that AVMClient makes on the AVM bean: probe data by probe component
 * ID, the alive probes, the disabled probe IDs, an AdhocServerGroup sent and returned, and
 * AVMServerGroupList results per user, one of which also takes a group ID. Every call can throw
 * RemoteException.
 */
package com.welnomex.octigate.avm;

import com.welnomex.kernel.common.AVMData;
import com.welnomex.kernel.common.AVMDataList;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

/**
 * Remote interface of the AVM session bean (AVMBean).
 */
public interface AVM extends EJBObject {
	public AVMData getAVMDataByProbeComponentID(String probeID)
			throws RemoteException;

	public AVMDataList getAllAliveProbe() throws RemoteException;

	public AdhocServerGroup populateAVMData(AdhocServerGroup group)
			throws RemoteException;

	public AVMServerGroupList getAVMAvailabilityData(int userID)
			throws RemoteException;

	public AVMServerGroupList getAVMAvailabilityData2(int userID,
			String groupID) throws RemoteException;

	public AVMServerGroupList getAVMHistoricSummary(int userID)
			throws RemoteException;

	public ArrayList getAllDisabledProbeID() throws RemoteException;

	public AVMServerGroupList getAVMSummary(int userID)
			throws RemoteException;
}
