/*
 * Converts values that pass between scripts and native proxies. jsObjectToJavaObject recurses
 * through its input: undefined becomes null, a script proxy becomes its native proxy, a wrapped
 * Java value is unwrapped, strings become String, arrays become Object[] and other objects become
 * a Map keyed by property id. javaObjectToJsObject returns a native proxy's bound script object;
 * on first sight it creates and binds one from a prototype class found by naming convention. Any
 * other value goes through Context.javaToJS.
 */
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class TypeConverter {

	public static int jsObjectToJavaInt(final Object value, final Scriptable scope) {
		// ToInt32 wraps modulo 2^32, so 3.0 gives 3 and 4294967297 gives 1. The scope is not used.
		return ScriptRuntime.toInt32(value);
	}

	public static Object jsObjectToJavaObject(final Object value, final Scriptable scope) {
		// Inside objects an undefined property keeps its key and maps to null; for example {u:
		// undefined} becomes {u=null}.
		if (value == null || value instanceof Undefined) {
			return null;
		} else if (value instanceof Proxy) {
			return ((Proxy) value).getProxy();
		} else if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		} else if (value instanceof CharSequence) {
			return value.toString();
		} else if (value instanceof NativeArray) {
			final NativeArray array = (NativeArray) value;
			final Object[] result = new Object[(int) array.getLength()];
			for (int i = 0; i < result.length; i++) {
				result[i] = jsObjectToJavaObject(array.get(i, array), scope);
			}
			return result;
		} else if (value instanceof Scriptable) {
			final Scriptable object = (Scriptable) value;
			final Map<String, Object> result = new HashMap<>();
			for (final Object id : object.getIds()) {
				// getIds returns Integer for index keys and String for the rest. Both kinds are
				// stored under String keys, so index 0 becomes "0".
				final Object property = id instanceof Integer ? object.get((Integer) id, object) : object.get((String) id, object);
				result.put(String.valueOf(id), jsObjectToJavaObject(property, scope));
			}
			return result;
		}
		return value;
	}

	public static Object javaObjectToJsObject(final Object value, final Scriptable scope) {
		if (value instanceof KrollProxySupport) {
			final KrollProxySupport proxy = (KrollProxySupport) value;
			// Only the first conversion binds a new script object. Later conversions return that
			// same object.
			if (proxy.getRhinoObject() == null) {
				// This makes a new per-object instance, not the shared prototype. setProxy binds
				// both ways, so getRhinoObject is no longer null afterwards.
				Proxy.newInstance(prototypeClassOf(proxy.getClass()), scope).setProxy(proxy);
			}
			return proxy.getRhinoObject();
		}
		return Context.javaToJS(value, scope);
	}

	/** The prototype class of the native class, or else of its nearest superclass that has one. */
	private static Class<? extends Proxy> prototypeClassOf(final Class<?> nativeClass) {
		for (Class<?> c = nativeClass; c != null; c = c.getSuperclass()) {
			try {
				// The convention is the native class name plus "Prototype". NodeProxy has no
				// NodeProxyPrototype, so the loop moves to its superclass and finds
				// KrollProxyPrototype.
				return Class.forName(c.getName() + "Prototype").asSubclass(Proxy.class);
			} catch (final ClassNotFoundException e) {
				// try the superclass
			}
		}
		// Reached only when no class in the chain, up to Object, has a prototype class.
		throw new IllegalArgumentException("No prototype class for " + nativeClass.getName());
	}

}
