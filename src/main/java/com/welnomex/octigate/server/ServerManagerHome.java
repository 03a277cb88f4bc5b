package com.welnomex.octigate.server;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the ServerManager session bean.
 */
public interface ServerManagerHome extends EJBHome {
	public ServerManager create() throws CreateException, RemoteException;
}
