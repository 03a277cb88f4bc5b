package com.welnomex.octigate.avm;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the AVM session bean.
 */
public interface AVMHome extends EJBHome {
	public AVM create() throws CreateException, RemoteException;
}
