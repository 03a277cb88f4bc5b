package com.welnomex.octigate.servergroup;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the ServerGroupManager session bean.
 */
public interface ServerGroupManagerHome extends EJBHome {
	public ServerGroupManager create() throws CreateException, RemoteException;
}
