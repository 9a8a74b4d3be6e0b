/*
 * Exposes the native RProxy to Rhino JavaScript as a prototype whose only script member of its own
 * is its constructor. Property reads on an instance go to the native proxy first. findPrototypeId,
 * initPrototypeId and execIdCall resolve, build and dispatch the constructor, and hand other ids
 * and tags to KrollProxyPrototype. The first instance of exactly this class becomes the shared
 * prototype in a static field until dispose clears it.
 */
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;

public class RProxyPrototype extends KrollProxyPrototype {

	private static final long serialVersionUID = -7495058186910221056L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "RProxyPrototype";

	private static final String CLASS_TAG = "RProxy";

	/**
	 * Other instances chain to this field; it stays null after dispose until another instance of
	 * exactly this class is built.
	 */
	private static RProxyPrototype rProxyPrototype;

	public static RProxyPrototype getProxyPrototype() {
		return rProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		rProxyPrototype = null;
	}

	public RProxyPrototype() {
		super();

		if (rProxyPrototype == null && getClass().equals(RProxyPrototype.class)) {
			rProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		// The shared instance links to the base Kroll prototype and other instances link to the
		// shared one.
		if (this == rProxyPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		} else {
			return rProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return KrollProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] jsArgs) {
		return KrollProxy.createProxy(RProxy.class, getRhinoObject(), jsArgs, creationUrl);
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

		// Only "constructor" maps to an id (1); any other name, including a different 11-character
		// one, returns 0.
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

			default:
				super.initPrototypeId(id);
				return;
		}

		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	@Override
	public Object execIdCall(
		final IdFunctionObject f, final Context cx, final Scriptable scope, Scriptable thisObj, final Object[] args) {

		// Functions tagged by another class belong to an ancestor prototype and are dispatched
		// there.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// The receiver is walked up its prototype chain until an RProxyPrototype is found, or
		// until null.
		while (thisObj != null && !(thisObj instanceof RProxyPrototype)) {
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
	public Object get(final String key, final Scriptable scope) {
		final RProxy nativeObj = (RProxy) getProxy();

		// The shared prototype has no native proxy of its own: its lookup is the ordinary one.
		if (nativeObj == null) {
			return super.get(key, scope);
		}

		final Object result = nativeObj.get(key);

		if (result instanceof Number) {
			// The check uses intValue, so any Number whose truncated int equals the sentinel takes
			// the fallback, not only an Integer.
			final int value = ((Number) result).intValue();
			// sentinel value: the native proxy has no entry for this key
			if (value == -2147483647) {
				return super.get(key, scope);
			}
		}

		// Every other answer, including non-sentinel numbers, is converted to its JavaScript form
		// within the given scope.
		return TypeConverter.javaObjectToJsObject(result, scope);
	}

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
