package com.welnomex.octigate.servergroup;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the ServerGroupManager session bean.
 */
public interface ServerGroupManager extends EJBObject {
	/**
	 * The user's server groups, with their linked servers and server clones.
	 */
	public ServerGroupList findServerGroupListByUserID(int userID)
			throws RemoteException;
}
