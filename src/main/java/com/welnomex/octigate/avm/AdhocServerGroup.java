package com.welnomex.octigate.avm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ordered list of AdhocServer with a cursor: next() returns the server at the cursor and moves
 * on, remove() drops the server that next() last returned.
 */
public class AdhocServerGroup implements Serializable {
	private ArrayList servers = new ArrayList();

	private int cursor = 0;

	public void add(AdhocServer server) {
		servers.add(server);
	}

	public void first() {
		cursor = 0;
	}

	public boolean hasNext() {
		return cursor < servers.size();
	}

	public AdhocServer next() {
		return (AdhocServer) servers.get(cursor++);
	}

	public void remove() {
		servers.remove(--cursor);
	}
}
