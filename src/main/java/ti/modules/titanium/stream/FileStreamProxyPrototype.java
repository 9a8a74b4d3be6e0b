/*
 * Makes the methods of a FileStreamProxy callable from Rhino JavaScript as write, read,
 * isWritable, isReadable and close, plus a constructor. A property name is resolved to an id by
 * findPrototypeId and registered with its arity by initPrototypeId. Calls then arrive at
 * execIdCall, which picks the wrapper for that id, and the wrapper unwraps the Java proxy from the
 * script object and forwards the call. A static field holds the one shared prototype, which is set
 * by the first exact-class instance and cleared by dispose.
 */
package ti.modules.titanium.stream;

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

public class FileStreamProxyPrototype extends KrollProxyPrototype {
	private static final long serialVersionUID = 9214518363004208014L;

	/**
	 * Gates the debug log line at the start of each method.
	 */
	private static final boolean DBG = TiConfig.LOGD;

	private static final String TAG = "FileStreamProxyPrototype";
	/**
	 * Shared by initPrototypeMethod, hasTag and getClassName, so a function is dispatched here
	 * only if it was registered under this same tag.
	 */
	private static final String CLASS_TAG = "FileStreamProxy";

	public static FileStreamProxyPrototype getProxyPrototype() {
		return fileStreamProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		fileStreamProxyPrototype = null;
	}

	private static FileStreamProxyPrototype fileStreamProxyPrototype;

	/**
	 * Becomes the shared prototype only when none is held and the instance is not a subclass; only
	 * that instance is registered with KrollGeneratedBindings.
	 */
	public FileStreamProxyPrototype() {
		if (fileStreamProxyPrototype == null
				&& getClass().equals(FileStreamProxyPrototype.class)) {
			fileStreamProxyPrototype = this;
			KrollGeneratedBindings
					.registerUsedPrototypeClass(getClass());
		}
	}

	/**
	 * Instances other than the shared one return it as their prototype, and the shared one returns
	 * the base Kroll proxy prototype, forming a two-step chain.
	 */
	public Scriptable getPrototype() {
		if (this == fileStreamProxyPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		} else {
			return fileStreamProxyPrototype;
		}
	}

	protected Class<? extends Proxy> getParent() {
		return KrollProxyPrototype.class;
	}

	/**
	 * Creates the FileStreamProxy for a new script object, handing over this prototype's Rhino
	 * object, the creation arguments and the creation URL.
	 */
	protected KrollProxySupport createProxy(String creationUrl,
			Object[] creationArguments) {
		return KrollProxy.createProxy(
				FileStreamProxy.class, 
				getRhinoObject(),
				creationArguments, creationUrl);
	}

	/**
	 * The ids must stay consecutive from 1, with MAX_PROTOTYPE_ID set to the highest (6), because
	 * that value bounds the ids the prototype sets up.
	 */
	private static final int Id_constructor = 1;
	private static final int Id_write = Id_constructor + 1;
	private static final int Id_isWritable = Id_write + 1;
	private static final int Id_read = Id_isWritable + 1;
	private static final int Id_isReadable = Id_read + 1;
	private static final int Id_close = Id_isReadable + 1;

	public static final int MAX_PROTOTYPE_ID = Id_close;
	public static final int MAX_INSTANCE_ID = -1;

	/**
	 * Converts every script argument to its Java form, with this prototype as the scope, then
	 * passes the array to the proxy; with no arguments, the proxy gets an empty array.
	 */
	public Object write(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "write()");
		}

		try {
			FileStreamProxy proxy = (FileStreamProxy) ((Proxy) thisObj).getProxy();
			Object[] javaArguments = new Object[args.length];
			for (int argumentIndex = 0; argumentIndex < args.length; argumentIndex++) {
				javaArguments[argumentIndex] = TypeConverter.jsObjectToJavaObject(args[argumentIndex], this);
			}
			return proxy.write(javaArguments);
		} catch (Throwable t) {
			// The call throws a script runtime exception wrapping t, so the Undefined return after
			// it is never reached.
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	public Object isWritable(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "isWritable()");
		}

		try {
			FileStreamProxy proxy = (FileStreamProxy) ((Proxy) thisObj).getProxy();
			return proxy.isWritable();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	public Object read(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "read()");
		}

		try {
			FileStreamProxy proxy = (FileStreamProxy) ((Proxy) thisObj).getProxy();
			Object[] javaArguments = new Object[args.length];
			for (int argumentIndex = 0; argumentIndex < args.length; argumentIndex++) {
				javaArguments[argumentIndex] = TypeConverter.jsObjectToJavaObject(args[argumentIndex], this);
			}
			return proxy.read(javaArguments);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	public Object isReadable(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "isReadable()");
		}

		try {
			FileStreamProxy proxy = (FileStreamProxy) ((Proxy) thisObj).getProxy();
			return proxy.isReadable();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	/**
	 * Has no result; the close case in execIdCall returns Undefined on its behalf.
	 */
	public void close(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "close()");
		}

		try {
			FileStreamProxy proxy = (FileStreamProxy) ((Proxy) thisObj).getProxy();
			proxy.close();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	/**
	 * Narrows by length, then by the first character for length 5 ('c' or 'w') or the third for
	 * length 10 ('R' or 'W'). The final check rejects any name that only shares the length and
	 * that character: "isRunnable" has length 10 with 'R' at index 2, so X becomes "isReadable",
	 * equals fails, and the result is 0.
	 */
	protected int findPrototypeId(String s) {
		int id = 0;
		String X = null;
		int c;
		switch (s.length()) {
		case 4:
			X = "read";
			id = Id_read;
			break;
		case 5:
			c = s.charAt(0);
			if (c == 'c') {
				X = "close";
				id = Id_close;
			} else if (c == 'w') {
				X = "write";
				id = Id_write;
			}
			break;
		case 10:
			c = s.charAt(2);
			if (c == 'R') {
				X = "isReadable";
				id = Id_isReadable;
			} else if (c == 'W') {
				X = "isWritable";
				id = Id_isWritable;
			}
			break;
		case 11:
			X = "constructor";
			id = Id_constructor;
			break;
		}
		if (X != null && X != s && !X.equals(s)) {
			id = 0;
		}
		return id;
	}

	/**
	 * Registers the name and parameter count for each of this class's ids; write and read take one
	 * argument and the rest take none, while other ids go to the superclass.
	 */
	protected void initPrototypeId(int id) {
		String s;
		int arity;
		switch (id) {
		case Id_constructor:
			arity = 0;
			s = "constructor";
			break;
		case Id_write:
			arity = 1;
			s = "write";
			break;
		case Id_isWritable:
			arity = 0;
			s = "isWritable";
			break;
		case Id_read:
			arity = 1;
			s = "read";
			break;
		case Id_isReadable:
			arity = 0;
			s = "isReadable";
			break;
		case Id_close:
			arity = 0;
			s = "close";
			break;
		default:
			super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	/**
	 * Untagged functions are handled by the superclass. For this class's functions, the prototype
	 * chain of thisObj is followed until an instance of this prototype class is reached, which is
	 * the object the wrappers cast to Proxy; if none is reached, null is passed on.
	 */
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		while (thisObj != null && !(thisObj instanceof FileStreamProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}
		int id = f.methodId();
		switch (id) {
		case Id_constructor: {
			return jsConstructor(scope, args);
		}
		case Id_write:
			return write(cx, thisObj, args);
		case Id_isWritable:
			return isWritable(cx, thisObj, args);
		case Id_read:
			return read(cx, thisObj, args);
		case Id_isReadable:
			return isReadable(cx, thisObj, args);
		case Id_close: {
			close(cx, thisObj, args);
			return Undefined.instance;
		}
		}
		// Thrown for a tagged function whose id matches none of the six cases.
		throw new IllegalArgumentException(String.valueOf(id));
	}
	public String getClassName() {
		return CLASS_TAG;
	}
}
