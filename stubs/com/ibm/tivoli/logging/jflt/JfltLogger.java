/*
 * Stand-in for the logging library's logger: this file is not the real library. It writes
 * messages (by key, with their parameters) and trace through java.util.logging.
 */
package com.ibm.tivoli.logging.jflt;

import java.util.Arrays;
import java.util.logging.Logger;

public class JfltLogger {
	private final Logger logger;

	public JfltLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public boolean isLogging(LogLevel level) {
		return logger.isLoggable(level.level);
	}

	public void message(LogLevel level, Object source, String method,
			String key, Object... params) {
		log(level, source, method, params.length == 0 ? key
				: new StringBuffer(key).append(" ")
						.append(Arrays.asList(params)).toString());
	}

	public void entry(LogLevel level, Object source, String method) {
		log(level, source, method, "ENTRY");
	}

	public void exit(LogLevel level, Object source, String method) {
		log(level, source, method, "RETURN");
	}

	public void exit(LogLevel level, Object source, String method,
			String detail) {
		log(level, source, method, "RETURN " + detail);
	}

	public void exception(LogLevel level, Object source, String method,
			Throwable thrown) {
		logger.logp(level.level, className(source), method, "THROW", thrown);
	}

	public void log(LogLevel level, Object source, String method, String text) {
		logger.logp(level.level, className(source), method, text);
	}

	private static String className(Object source) {
		return source instanceof String ? (String) source : source
				.getClass().getName();
	}
}
