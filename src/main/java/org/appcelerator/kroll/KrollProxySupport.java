package org.appcelerator.kroll;

import org.mozilla.javascript.Scriptable;

/** The native side of a proxy, bound to the script object that exposes it. */
public interface KrollProxySupport {

	Scriptable getRhinoObject();

	void setRhinoObject(Scriptable rhinoObject);

	Object getProperty(String name);

	void setProperty(String name, Object value);

	/**
	 * Called with the converted value once getProperty already returns it.
	 */
	void onPropertyChanged(String name, Object value);

}
