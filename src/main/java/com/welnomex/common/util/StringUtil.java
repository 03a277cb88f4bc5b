package com.welnomex.common.util;

public class StringUtil {
	/**
	 * The exception's message, or its class name when it has none.
	 */
	public static String getExceptionSubstring(Exception e) {
		String message = e.getMessage();
		return message != null ? message : e.getClass().getName();
	}
}
