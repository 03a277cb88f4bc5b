/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 */
package com.welnomex.kernel.common;

public class KernelException extends Exception {
	public KernelException(String message) {
		super(message);
	}
}
