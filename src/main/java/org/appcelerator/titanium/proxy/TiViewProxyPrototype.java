/*
 * Gives scripts the prototype for TiViewProxy. The first instance of exactly this class becomes
 * the shared prototype and is registered for dispose. The shared prototype chains to
 * KrollProxyPrototype's shared prototype, while every other instance chains to this one, so script
 * objects see view, then KrollProxy, then Object.prototype. It reuses the inherited constructor
 * id, and its createProxy gives each new script object a native TiViewProxy.
 */
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Scriptable;

public class TiViewProxyPrototype extends KrollProxyPrototype {

	private static final long serialVersionUID = 1L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "TiViewProxyPrototype";

	private static final String CLASS_TAG = "TiViewProxy";

	private static TiViewProxyPrototype tiViewProxyPrototype;

	public static TiViewProxyPrototype getProxyPrototype() {
		return tiViewProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		tiViewProxyPrototype = null;
	}

	public TiViewProxyPrototype() {
		super();

		// Window and dialog prototypes pass through here via super(). The exact-class check keeps
		// them out of this field.
		if (tiViewProxyPrototype == null && getClass().equals(TiViewProxyPrototype.class)) {
			tiViewProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		if (this == tiViewProxyPrototype) {
			// This relies on KrollProxyPrototype's shared prototype already existing, which
			// Main.define ensures by defining the parent first.
			return KrollProxyPrototype.getProxyPrototype();
		} else {
			return tiViewProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		// Main.define follows this to export the KrollProxy constructor before this class.
		return KrollProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] jsArgs) {
		// The native proxy is bound to getRhinoObject(), which is the new per-object instance that
		// jsConstructor made.
		return KrollProxy.createProxy(TiViewProxy.class, getRhinoObject(), jsArgs, creationUrl);
	}

	// The constructor id and its call are the KrollProxy prototype's, which build an instance of
	// this class.

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
