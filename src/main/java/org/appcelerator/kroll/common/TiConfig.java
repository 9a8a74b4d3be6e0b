package org.appcelerator.kroll.common;

/**
 * LOGD is read once when the class loads; setting the property later changes nothing.
 */
public class TiConfig {

	/** Debug logging, off unless the JVM is started with -Dti.debug=true. */
	public static final boolean LOGD = Boolean.getBoolean("ti.debug");

}
