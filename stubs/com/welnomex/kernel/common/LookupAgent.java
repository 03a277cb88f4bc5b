/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 * Answers the kernel functions that the console calls, from the kernel's state (see AvailAgent).
 */
package com.welnomex.kernel.common;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class LookupAgent {
	/**
	 * GET_AVM_DATA_BY_FULL_PROBE_ID_LIST returns a Set holding one AVMDataList of the alive probes
	 * whose full IDs are in the parameter PROBE_ID_LIST.
	 */
	public Set executeFunction(String name, Hashtable params)
			throws KernelException {
		if (!"GET_AVM_DATA_BY_FULL_PROBE_ID_LIST".equals(name)) {
			throw new KernelException("unknown function " + name);
		}
		List probeIDs = (List) params.get("PROBE_ID_LIST");
		AVMDataList alive = new AvailAgent().getAllAliveProbe();
		AVMDataList found = new AVMDataList();
		while (alive.hasNext()) {
			AVMData data = alive.next();
			if (probeIDs.contains(data.getProbeComponentID())) {
				found.add(data);
			}
		}
		Set result = new HashSet();
		result.add(found);
		return result;
	}
}
