/*
 * Gives scripts the prototype for TiDialogProxy. The first exact-class instance becomes shared and
 * is registered for dispose. Its prototype is TiViewProxyPrototype's shared prototype, and every
 * other instance chains to this one, so dialogs sit between view proxies and subclasses such as
 * the activity indicator. New script objects get a native TiDialogProxy through the inherited
 * constructor.
 */
package ti.modules.titanium.ui;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.titanium.proxy.TiViewProxyPrototype;
import org.mozilla.javascript.Scriptable;

public class TiDialogProxyPrototype extends TiViewProxyPrototype {

	private static final long serialVersionUID = 1L;

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "TiDialogProxyPrototype";

	private static final String CLASS_TAG = "TiDialogProxy";

	private static TiDialogProxyPrototype tiDialogProxyPrototype;

	public static TiDialogProxyPrototype getProxyPrototype() {
		return tiDialogProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		tiDialogProxyPrototype = null;
	}

	public TiDialogProxyPrototype() {
		super();

		// Subclass prototypes run this through super(). The exact-class check keeps them from
		// claiming this field, and the null check keeps later per-object instances out of it.
		if (tiDialogProxyPrototype == null && getClass().equals(TiDialogProxyPrototype.class)) {
			tiDialogProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		if (this == tiDialogProxyPrototype) {
			// This chain link depends on TiViewProxyPrototype having been defined first, which
			// Main.define guarantees.
			return TiViewProxyPrototype.getProxyPrototype();
		} else {
			return tiDialogProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		// Main.define follows this up to TiViewProxyPrototype and then to KrollProxyPrototype.
		return TiViewProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] jsArgs) {
		// Binds a new TiDialogProxy to the per-object instance that jsConstructor made.
		return KrollProxy.createProxy(TiDialogProxy.class, getRhinoObject(), jsArgs, creationUrl);
	}

	// The constructor id and its call are the KrollProxy prototype's, which build an instance of
	// this class.

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
