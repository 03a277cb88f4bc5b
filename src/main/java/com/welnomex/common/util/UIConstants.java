package com.welnomex.common.util;

import com.ibm.tivoli.logging.jflt.JfltLogger;

public class UIConstants {
	/** Messages of the availability beans, by key. */
	public static final JfltLogger EJB_AVAIL_LOGGER = new JfltLogger(
			"com.welnomex.octigate.avail.message");

	/** Trace of the availability beans. */
	public static final JfltLogger EJB_AVAIL_TRC_LOGGER = new JfltLogger(
			"com.welnomex.octigate.avail.trace");
}
