/*
 * A native window proxy with no members; it is a TiViewProxy.
 */
package org.appcelerator.titanium.proxy;

public class TiWindowProxy extends TiViewProxy {
}
