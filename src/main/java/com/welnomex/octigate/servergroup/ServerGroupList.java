/*
 * Keeps ServerGroup entries in insertion order behind a cursor that next advances and nothing
 * resets, so each list can be walked once.
 */
package com.welnomex.octigate.servergroup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of ServerGroup with a cursor.
 */
public class ServerGroupList implements Serializable {
	private ArrayList groups = new ArrayList();

	private int cursor = 0;

	public void add(ServerGroup group) {
		groups.add(group);
	}

	public boolean hasNext() {
		return cursor < groups.size();
	}

	public ServerGroup next() {
		return (ServerGroup) groups.get(cursor++);
	}
}
