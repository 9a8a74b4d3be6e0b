/*
 * Exposes the native TiActivityWindowProxy to Rhino JavaScript as a prototype that adds only a
 * constructor and inherits every other member from TiWindowProxyPrototype. Name lookup, method
 * setup and dispatch handle just the constructor id and pass everything else up to the window
 * prototype. The first instance of exactly this class becomes the shared prototype, held in a
 * static field until dispose clears it.
 */
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;

public class TiActivityWindowProxyPrototype extends TiWindowProxyPrototype {

	private static final long serialVersionUID = -409651660896076574L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "TiActivityWindowProxyPrototype";

	private static final String CLASS_TAG = "TiActivityWindowProxy";

	/**
	 * Other instances return this field from getPrototype, so after dispose they have no prototype
	 * until another instance of exactly this class is constructed.
	 */
	private static TiActivityWindowProxyPrototype tiActivityWindowProxyPrototype;

	public static TiActivityWindowProxyPrototype getProxyPrototype() {
		return tiActivityWindowProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		tiActivityWindowProxyPrototype = null;
	}

	public TiActivityWindowProxyPrototype() {
		super();

		// Subclass instances and later instances leave the shared slot alone, and only the
		// instance that takes it is registered with the bindings.
		if (tiActivityWindowProxyPrototype == null && getClass().equals(TiActivityWindowProxyPrototype.class)) {
			tiActivityWindowProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		// The shared instance chains to the window prototype, which is how script lookups reach
		// the inherited window methods.
		if (this == tiActivityWindowProxyPrototype) {
			return TiWindowProxyPrototype.getProxyPrototype();
		} else {
			return tiActivityWindowProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return TiWindowProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] jsArgs) {
		return KrollProxy.createProxy(TiActivityWindowProxy.class, getRhinoObject(), jsArgs, creationUrl);
	}

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(final String name) {
		int id = 0;
		String s = null;

		switch (name.length()) {
			case 11:
				s = "constructor";
				id = Id_constructor;
				break;
		}

		// A name of the same length that is not "constructor" gets id 0, as does a name of any
		// other length.
		if (s != null && s != name && !s.equals(name)) {
			id = 0;
		}

		return id;
	}

	@Override
	protected void initPrototypeId(final int id) {
		int arity = 0;
		String name = null;

		switch (id) {
			case Id_constructor:
				arity = 0;
				name = "constructor";
				break;

			// Ids above this class's single id belong to the window prototype chain.
			default:
				super.initPrototypeId(id);
				return;
		}

		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	@Override
	public Object execIdCall(
		final IdFunctionObject f, final Context cx, final Scriptable scope, Scriptable thisObj, final Object[] args) {

		// Functions carrying another class tag were built by an ancestor prototype and are run by
		// it.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// The walk finds the nearest TiActivityWindowProxyPrototype on the receiver's chain and
		// stops at null if there is none.
		while (thisObj != null && !(thisObj instanceof TiActivityWindowProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		final int id = f.methodId();

		switch (id) {
			case Id_constructor:
				return jsConstructor(scope, args);

			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	private static final int

		Id_constructor = 1;

	public static final int

		MAX_PROTOTYPE_ID = 1;

	public static final int MAX_INSTANCE_ID = -1;

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
