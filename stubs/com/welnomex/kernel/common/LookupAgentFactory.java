/*
 * Stand-in for the monitoring kernel's client library: this file is not the real library.
 */
package com.welnomex.kernel.common;

public class LookupAgentFactory {
	private static final LookupAgentFactory INSTANCE = new LookupAgentFactory();

	public static LookupAgentFactory getInstance() {
		return INSTANCE;
	}

	public LookupAgent getLookupAgent() {
		return new LookupAgent();
	}
}
