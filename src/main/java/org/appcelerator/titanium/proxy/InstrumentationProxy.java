package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;

public class InstrumentationProxy extends KrollProxy {

	/** Ends the instrumented run at once: the program exits with resultCode as its status. */
	public void finish(final int resultCode) {
		// Nothing after this runs, finally blocks and Main's dispose included.
		System.exit(resultCode);
	}

}
