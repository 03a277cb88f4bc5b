/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 * A list of AVMData with a cursor.
 */
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.util.ArrayList;

public class AVMDataList implements Serializable {
	private ArrayList list = new ArrayList();

	private int cursor = 0;

	public void add(AVMData data) {
		list.add(data);
	}

	public void first() {
		cursor = 0;
	}

	public boolean hasNext() {
		return cursor < list.size();
	}

	public AVMData next() {
		return (AVMData) list.get(cursor++);
	}

	public int size() {
		return list.size();
	}

	public AVMData findAVMDataByProbeComponentID(String fullID) {
		for (int i = 0; i < list.size(); i++) {
			AVMData data = (AVMData) list.get(i);
			if (data.getProbeComponentID().equals(fullID)) {
				return data;
			}
		}
		return null;
	}

	public AVMDataList findAVMDataByProbeGenericID(String genericID) {
		AVMDataList result = new AVMDataList();
		for (int i = 0; i < list.size(); i++) {
			AVMData data = (AVMData) list.get(i);
			if (ServiceAttribute.getGenericID(data.getProbeComponentID())
					.equals(genericID)) {
				result.add(data);
			}
		}
		return result;
	}
}
