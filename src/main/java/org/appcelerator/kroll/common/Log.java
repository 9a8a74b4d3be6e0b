/*
 * Debug lines go to standard error in the form "tag: msg".
 */
package org.appcelerator.kroll.common;

public class Log {

	public static void d(final String tag, final String msg) {
		System.err.println(tag + ": " + msg);
	}

}
