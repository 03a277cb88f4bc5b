/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 * Thrown when the kernel can't be reached.
 */
package com.welnomex.kernel.common;

public class NoKernelException extends KernelException {
	public NoKernelException(String message) {
		super(message);
	}
}
