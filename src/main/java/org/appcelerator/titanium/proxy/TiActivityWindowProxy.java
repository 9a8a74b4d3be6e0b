/*
 * A native window proxy with no members of its own; everything comes from TiWindowProxy.
 */
package org.appcelerator.titanium.proxy;

public class TiActivityWindowProxy extends TiWindowProxy {
}
