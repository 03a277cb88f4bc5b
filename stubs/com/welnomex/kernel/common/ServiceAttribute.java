/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 */
package com.welnomex.kernel.common;

public class ServiceAttribute {
	/**
	 * The full probe ID up to its first ".", e.g. P7 for P7.cellA.node1.server1.
	 */
	public static String getGenericID(String fullID) {
		if (fullID == null) {
			return null;
		}
		int pos = fullID.indexOf(".");
		return pos < 0 ? fullID : fullID.substring(0, pos);
	}
}
