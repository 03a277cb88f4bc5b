package com.welnomex.octigate.server;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

/**
 * Remote interface of the ServerManager session bean.
 */
public interface ServerManager extends EJBObject {
	/**
	 * The clones (ServerClone) of the servers whose generic probe ID is genericProbeId.
	 */
	public ArrayList findServerCloneListByGenericProbeId(String genericProbeId)
			throws SQLException, RemoteException;
}
