/*
 * Null-safe emptiness check; a string made only of spaces is not empty.
 */
package com.jalbemex.common.utils;

public class RMStringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
