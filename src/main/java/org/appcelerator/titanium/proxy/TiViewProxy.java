/*
 * A native view proxy that adds nothing to KrollProxy's property map.
 */
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;

public class TiViewProxy extends KrollProxy {
}
