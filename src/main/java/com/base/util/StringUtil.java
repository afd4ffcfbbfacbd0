/*
 * Two null-tolerant emptiness checks; only isBlank also treats whitespace-only text as empty.
 */
package com.base.util;

public class StringUtil {

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * True for null and "".
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
