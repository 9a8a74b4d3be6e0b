/*
 * Binds a date picker proxy class into the Rhino JavaScript runtime as a prototype object. The
 * first instance of exactly this class becomes a shared static singleton. The singleton's own
 * prototype is the view prototype singleton, and every other instance points at this singleton.
 * Name lookup maps "constructor" to one id, which initPrototypeId installs as a method, and
 * execIdCall routes calls carrying this class tag to jsConstructor and hands all others to the
 * parent. Calling dispose clears the singleton so that a later construction can register again.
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

public class DatePickerProxyPrototype extends TiViewProxyPrototype
{
	private static final long serialVersionUID = -827477485613305266L;
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "DatePickerProxyPrototype"; 
	private static final String CLASS_TAG = "DatePickerProxy";
	/**
	 * Set by the constructor on first creation and read by getProxyPrototype and getPrototype; it
	 * stays null until then and again after dispose.
	 */
	private static DatePickerProxyPrototype datePickerProxyPrototype;
	
	public static DatePickerProxyPrototype getProxyPrototype()
	{
		return datePickerProxyPrototype;
	}
	public static void dispose() 
	{
		if(DBG){ Log.d(TAG,"dispose()");}
		datePickerProxyPrototype = null; 
	}
	public DatePickerProxyPrototype()
	{
		super();
		// The exact-class check keeps subclass instances from claiming the shared slot.
		if(datePickerProxyPrototype == null && getClass().equals(DatePickerProxyPrototype.class))
		{	
			datePickerProxyPrototype = this;
			//Track our prototype (generated) classes so we can clean them up
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
 	}
	public Scriptable getPrototype()
	{
		// Chaining the singleton to the view prototype lets these objects inherit the view
		// members.
		if(this == datePickerProxyPrototype)
		{
			return TiViewProxyPrototype.getProxyPrototype();
		} else {
			return datePickerProxyPrototype;
		}
	}
	protected Class<? extends Proxy> getParent() {
		return TiViewProxyPrototype.class;
	}
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) 
	{
		return KrollProxy.createProxy(DatePickerProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}
	private static final int ID_CONSTRUCTOR = 1;

	/**
	 * A value of -1 declares that there are no instance ids.
	 */
	public static final int MAX_INSTANCE_ID = -1;

	public static final int MAX_PROTOTYPE_ID = ID_CONSTRUCTOR;

	@Override
	protected int getMaxPrototypeId() 
	{
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(String name) 
	{
		int id = 0;
		String s = null;
		// Only 11-character names reach a comparison; a same-length name such as "constructer"
		// fails the equals check below and yields 0.
		switch (name.length()) {
		case 11: 
			s = "constructor";
			id = ID_CONSTRUCTOR;
			break;
	
		}
		// The reference comparison is a shortcut before the full string comparison.
		if (s != null && s != name && !s.equals(name))
			id = 0;
		return id;
	}

	@Override
	protected void initPrototypeId(int id) {
		String functionName = null; 
		int arity = 0;
		switch (id) {
		case ID_CONSTRUCTOR:
			arity = 0; 
			functionName = "constructor";
			initPrototypeMethod(CLASS_TAG, id, functionName, arity);
			return ;

		}
		super.initPrototypeId(id); 
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) 
	{
		// Functions without this tag were installed by parent prototypes.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		for (; ; ) {
			// Walks up from thisObj until it reaches a DatePickerProxyPrototype or runs out of
			// prototypes, in which case thisObj is null.
			if (thisObj == null || thisObj instanceof DatePickerProxyPrototype) {
				break;
			}
			// Walk up the prototype chain
			thisObj = thisObj.getPrototype(); 
		}
		int id = f.methodId();
		switch (id) {
			case ID_CONSTRUCTOR:
				return jsConstructor(scope, args);
		}
		// id didn't match any of the cases above.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	public String getClassName() 
	{
		return CLASS_TAG;
	}
}
