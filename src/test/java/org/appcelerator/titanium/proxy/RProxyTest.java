/*
 * Runs JavaScript through the Rhino runner to check that an RProxy over a Java R class gives
 * nested classes as further RProxy objects and int fields as numbers, while unknown names read as
 * undefined.
 */
package org.appcelerator.titanium.proxy;

import static org.junit.Assert.assertEquals;

import org.appcelerator.kroll.runtime.rhino.Main;
import org.junit.Test;

public class RProxyTest {

	/** An app's R class, as the build of an app would make it. */
	public static final class R {
		public static final class string {
			public static final int app_name = 0x7f010001;
		}
	}

	@Test
	public void resourceIdsResolveThroughTheRClass() {
		// The int field joins as its decimal value, so 0x7f010001 shows as 2130771969.
		assertEquals("2130771969,true,true", Main.run(
			"var R = new RProxy(Packages.org.appcelerator.titanium.proxy.RProxyTest.R);\n"
			+ "[R.string.app_name, R.string instanceof RProxy, R.string.app_name === 0x7f010001].join()", "r.js"));
	}

	@Test
	public void namesThatAreNoResourceFallBackToTheOrdinaryLookup() {
		assertEquals("undefined,undefined,[object RProxy],[object RProxy],true", Main.run(
			"var R = new RProxy(Packages.org.appcelerator.titanium.proxy.RProxyTest.R);\n"
			+ "[typeof R.missing, typeof R.string.missing, String(R), R.toString(), R.constructor === RProxy].join()", "r.js"));
	}

}
