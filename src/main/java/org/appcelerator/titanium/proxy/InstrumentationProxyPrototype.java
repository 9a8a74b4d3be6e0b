/*
 * Exposes the native InstrumentationProxy to Rhino JavaScript as a prototype with one script
 * method, finish, plus its constructor. Rhino turns a property name into an id through
 * findPrototypeId and builds the function through initPrototypeId. Each call then goes through
 * execIdCall, which passes finish on to the native proxy. The first instance of exactly this class
 * becomes the shared prototype, held in a static field until dispose clears it.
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
import org.mozilla.javascript.Undefined;

public class InstrumentationProxyPrototype extends KrollProxyPrototype {

	private static final long serialVersionUID = -845266017871920187L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "InstrumentationProxyPrototype";

	private static final String CLASS_TAG = "InstrumentationProxy";

	/**
	 * Every other instance returns this field from getPrototype, so it is null again after dispose
	 * until another instance of exactly this class is built.
	 */
	private static InstrumentationProxyPrototype instrumentationProxyPrototype;

	public static InstrumentationProxyPrototype getProxyPrototype() {
		return instrumentationProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		instrumentationProxyPrototype = null;
	}

	public InstrumentationProxyPrototype() {
		super();

		// The class check keeps subclass instances out of the shared slot, and the null check
		// keeps the first instance; only that instance is registered with the bindings.
		if (instrumentationProxyPrototype == null && getClass().equals(InstrumentationProxyPrototype.class)) {
			instrumentationProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		// The shared instance chains to the base Kroll prototype and every other instance chains
		// to the shared one, so a lookup on an instance reaches finish there.
		if (this == instrumentationProxyPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		} else {
			return instrumentationProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return KrollProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] jsArgs) {
		return KrollProxy.createProxy(InstrumentationProxy.class, getRhinoObject(), jsArgs, creationUrl);
	}

	public void finish(final Context cx, final Scriptable thisObj, final Object[] jsArgs) {
		if (DBG) {
			Log.d(TAG, "finish()");
		}

		try {
			final InstrumentationProxy nativeObj = (InstrumentationProxy) ((Proxy) thisObj).getProxy();

			// Only the first argument is read; any extra arguments are ignored.
			if (jsArgs.length < 1) {
				throw new IllegalArgumentException(
					"finish: Invalid number of arguments. Expected 1 but got " + jsArgs.length
				);
			}

			final int resultCode = TypeConverter.jsObjectToJavaInt(jsArgs[0], thisObj);

			nativeObj.finish(resultCode);

		} catch (final Throwable t) {
			// Any failure, including the argument check above or a null receiver, reaches the
			// script as a Rhino runtime exception rather than as a Java one.
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(final String name) {
		int id = 0;
		String s = null;

		// Switching on length first means at most one string comparison: "finish" (6) gives 2 and
		// "constructor" (11) gives 1. A same-length miss such as "finals", or any other length,
		// gives 0.
		switch (name.length()) {
			case 6:
				s = "finish";
				id = Id_finish;
				break;

			case 11:
				s = "constructor";
				id = Id_constructor;
				break;
		}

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
			case Id_finish:
				arity = 1;
				name = "finish";
				break;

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

		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// The script receiver may be an object that derives from this prototype, so the chain is
		// walked up to an InstrumentationProxyPrototype; if none is found, thisObj ends as null.
		while (thisObj != null && !(thisObj instanceof InstrumentationProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		final int id = f.methodId();

		switch (id) {
			case Id_finish:
				finish(cx, thisObj, args);
				return Undefined.instance;

			case Id_constructor:
				return jsConstructor(scope, args);

			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	private static final int

		Id_finish = 2,

		Id_constructor = 1;

	public static final int

		MAX_PROTOTYPE_ID = 2,
		MAX_INSTANCE_ID = -1;

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
