/*
 * Stand-in for the logging library's log levels: this file is not the real library. Each level
 * maps to a java.util.logging level.
 */
package com.ibm.tivoli.logging.jflt;

import java.util.logging.Level;

public enum LogLevel {
	ERROR(Level.SEVERE), DEBUG_MIN(Level.FINE), DEBUG_MID(Level.FINER);

	final Level level;

	LogLevel(Level level) {
		this.level = level;
	}
}
