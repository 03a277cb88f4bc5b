/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 * The remote form of NoKernelException.
 */
package com.welnomex.kernel.common;

import java.rmi.RemoteException;

public class NoKernelRemoteException extends RemoteException {
	public NoKernelRemoteException(String message) {
		super(message);
	}
}
