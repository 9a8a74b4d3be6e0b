/*
 * Defines the Rhino prototype object for ButtonBarProxy. The first instance built from exactly
 * this class becomes a shared static prototype until dispose clears it. Instances chain to that
 * prototype, and it chains on to the view proxy prototype. Only "constructor" is resolved here;
 * every other name and id is passed up to TiViewProxyPrototype.
 */
package ti.modules.titanium.ui;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.titanium.proxy.TiViewProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;

public class ButtonBarProxyPrototype extends TiViewProxyPrototype
{
	private static final long serialVersionUID = -4965432838287446324L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "ButtonBarProxyPrototype";
	private static final String CLASS_TAG = "ButtonBarProxy";

	/**
	 * Shared prototype, set by the first exact-class construction and cleared by dispose; it stays
	 * null until then.
	 */
	private static ButtonBarProxyPrototype buttonBarProxyPrototype;

	public static ButtonBarProxyPrototype getProxyPrototype() {
		return buttonBarProxyPrototype;
	}
	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		buttonBarProxyPrototype = null;
	}


	public ButtonBarProxyPrototype() {
		if (buttonBarProxyPrototype == null) {
			// Subclass instances never claim the shared slot, so the stored prototype is always
			// exactly this class.
			if (getClass().equals(ButtonBarProxyPrototype.class)) {
				buttonBarProxyPrototype = this;
				KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
			}
		}
	}

	@Override
	public Scriptable getPrototype() {
		// The shared object inherits from the view proxy prototype, while any other instance
		// inherits from the shared object. This gives the chain instance, then ButtonBar
		// prototype, then view prototype.
		if (this == buttonBarProxyPrototype) {
			return TiViewProxyPrototype.getProxyPrototype();
		}

		return buttonBarProxyPrototype;
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return TiViewProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		return KrollProxy.createProxy(ButtonBarProxy.class, getRhinoObject(), args, creationUrl);
	}

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(String name) {
		int id = 0;
		String s = null;
		switch (name.length()) {
			case 11:
				s="constructor";id=Id_constructor;
				break;
			default:
				break;
		}
		// Length only selects a candidate: "constructor" yields 1, while any other
		// eleven-character name fails the equality test and yields 0.
		if (s!=null && s!=name && !s.equals(name)) id = 0;
		return id;
	}

	@Override
	protected void initPrototypeId(int id) {
		switch (id) {
			case Id_constructor:
				initPrototypeMethod(CLASS_TAG, id, "constructor", 0);
				return;
		}
		// Ids not declared here, such as inherited view methods, are set up by the parent.
		super.initPrototypeId(id);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Functions tagged by other classes, for example inherited view methods, run in the
		// parent.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// Walks up the prototype chain so a call made on an instance still finds the prototype
		// object; thisObj may end up null.
		while (thisObj != null && !(thisObj instanceof ButtonBarProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		int id = f.methodId();

		switch (id) {
			case Id_constructor:
				return jsConstructor(scope, args);
		}
		// Only reached for a tagged id this switch does not handle.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

	private static final int Id_constructor = 1;
	/**
	 * Equals the only declared id, so one prototype slot is reported.
	 */
	public static final int MAX_PROTOTYPE_ID = Id_constructor;

	public static final int MAX_INSTANCE_ID = -1;
}
