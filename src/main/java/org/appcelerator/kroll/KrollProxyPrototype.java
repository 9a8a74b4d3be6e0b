/*
 * Gives scripts the prototype for the base KrollProxy class. The first instance of exactly this
 * class becomes the shared prototype, kept in a static field and registered so that
 * KrollGeneratedBindings.dispose can clear it between runs. Every later instance is a per-object
 * script proxy whose prototype is that shared one. It exposes a single prototype id, the
 * constructor; a script "new" reaches execIdCall, which hands off to jsConstructor to build a new
 * instance and bind a native KrollProxy to it.
 */
package org.appcelerator.kroll;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;

public class KrollProxyPrototype extends Proxy {

	private static final long serialVersionUID = 1L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "KrollProxyPrototype";

	private static final String CLASS_TAG = "KrollProxy";

	private static KrollProxyPrototype krollProxyPrototype;

	public static KrollProxyPrototype getProxyPrototype() {
		return krollProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		krollProxyPrototype = null;
	}

	public KrollProxyPrototype() {
		super();

		// Subclass prototypes run this constructor through super(). The exact-class check keeps
		// them from claiming this field, and the null check keeps later per-object instances from
		// replacing the shared one.
		if (krollProxyPrototype == null && getClass().equals(KrollProxyPrototype.class)) {
			krollProxyPrototype = this;
			// Registration lets dispose() reset the field after a run. If the field were still set
			// on the next run, that run's new prototype would not become the shared one.
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		// The shared prototype is the root: it chains to the scope's Object.prototype, which
		// exportAsJSClass gave it.
		if (this == krollProxyPrototype) {
			return super.getPrototype();
		} else {
			return krollProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		// The null stops Main.define's walk up the parents, which makes this the root of every
		// prototype chain.
		return null;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] jsArgs) {
		return KrollProxy.createProxy(KrollProxy.class, getRhinoObject(), jsArgs, creationUrl);
	}

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(final String name) {
		// The only name with an id is "constructor". Zero tells Rhino that the name has no
		// prototype id.
		return "constructor".equals(name) ? Id_constructor : 0;
	}

	@Override
	protected void initPrototypeId(final int id) {
		if (id == Id_constructor) {
			// The CLASS_TAG tag given here is how execIdCall later recognises this function.
			initPrototypeMethod(CLASS_TAG, id, "constructor", 0);
		} else {
			super.initPrototypeId(id);
		}
	}

	@Override
	public Object execIdCall(
		final IdFunctionObject f, final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args) {

		// Subclasses inherit this method. Functions carrying any other tag go to Rhino's own
		// handling.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		if (f.methodId() == Id_constructor) {
			return jsConstructor(scope, args);
		}
		// Under this tag only Id_constructor is defined, so any other id is rejected.
		throw new IllegalArgumentException(String.valueOf(f.methodId()));
	}

	private static final int

		Id_constructor = 1;

	/**
	 * exportAsJSClass takes this as the highest prototype id and so must not be below
	 * Id_constructor.
	 */
	public static final int

		MAX_PROTOTYPE_ID = 1;

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
