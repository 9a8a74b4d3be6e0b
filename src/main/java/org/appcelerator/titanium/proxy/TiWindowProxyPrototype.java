/*
 * Gives scripts the prototype for TiWindowProxy, using the same pattern as its parent. The first
 * exact-class instance is made shared and registered for dispose. The shared prototype chains to
 * TiViewProxyPrototype's shared prototype, and every other instance chains to this one. New script
 * objects get a native TiWindowProxy through the inherited constructor.
 */
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Scriptable;

public class TiWindowProxyPrototype extends TiViewProxyPrototype {

	private static final long serialVersionUID = 1L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "TiWindowProxyPrototype";

	private static final String CLASS_TAG = "TiWindowProxy";

	private static TiWindowProxyPrototype tiWindowProxyPrototype;

	public static TiWindowProxyPrototype getProxyPrototype() {
		return tiWindowProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		tiWindowProxyPrototype = null;
	}

	public TiWindowProxyPrototype() {
		super();

		// The exact-class check stops subclass prototypes from claiming this field, and the null
		// check stops later per-object instances from doing so.
		if (tiWindowProxyPrototype == null && getClass().equals(TiWindowProxyPrototype.class)) {
			tiWindowProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		if (this == tiWindowProxyPrototype) {
			// The parent's shared prototype has to exist already, which the parent-first order in
			// Main.define provides.
			return TiViewProxyPrototype.getProxyPrototype();
		} else {
			return tiWindowProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		// Main.define walks this so that the TiViewProxy constructor and its parents are exported
		// first.
		return TiViewProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] jsArgs) {
		// Binds a new TiWindowProxy to the per-object instance that jsConstructor made, passing
		// along the creation arguments and the script file name.
		return KrollProxy.createProxy(TiWindowProxy.class, getRhinoObject(), jsArgs, creationUrl);
	}

	// The constructor id and its call are the KrollProxy prototype's, which build an instance of
	// this class.

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
