/*
 * Null-or-zero-length check; a string of only spaces has a length, so it counts as not empty.
 */
package com.symeza.symeza.cn_sy_10125;

public class StringUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
