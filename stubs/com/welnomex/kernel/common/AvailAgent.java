/*
 * Stand-in for the monitoring kernel and its client library: this file is not the real library.
 * The kernel's state is the properties file that the system property kernel.state names, read
 * anew on every call: alive = the full probe IDs of the live data collectors, disabled = the
 * generic probe IDs of the disabled ones, each comma-separated. No such property or no readable
 * file means the kernel can't be reached.
 */
package com.welnomex.kernel.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class AvailAgent {
	public AvailAgent() throws KernelException {
	}

	public AVMDataList getAllAliveProbe() throws KernelException {
		AVMDataList result = new AVMDataList();
		String[] ids = readState("alive");
		for (int i = 0; i < ids.length; i++) {
			AVMData data = new AVMData();
			data.setProbeComponentID(ids[i]);
			result.add(data);
		}
		return result;
	}

	public AVMData getAVMDataByProbeComponentID(String fullID)
			throws KernelException {
		return getAllAliveProbe().findAVMDataByProbeComponentID(fullID);
	}

	public ArrayList getAllDisabledProbeID() throws KernelException {
		return new ArrayList(Arrays.asList(readState("disabled")));
	}

	private static String[] readState(String key) throws NoKernelException {
		String file = System.getProperty("kernel.state");
		if (file == null) {
			throw new NoKernelException("kernel.state is not set");
		}
		Properties state = new Properties();
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				state.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new NoKernelException(e.toString());
		}
		String value = state.getProperty(key, "").trim();
		return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
	}
}
