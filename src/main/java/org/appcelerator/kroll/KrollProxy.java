package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/** The native base of every proxy: it holds the proxy's properties. */
public class KrollProxy implements KrollProxySupport {

	/**
	 * Values are stored as converted Java objects; a name never set reads as null.
	 */
	protected final Map<String, Object> properties = new HashMap<>();
	protected String creationUrl;
	private Scriptable rhinoObject;

	/**
	 * Makes a native proxy of the given class, binds it to the script object both ways and hands
	 * it the converted creation arguments.
	 */
	public static KrollProxySupport createProxy(final Class<? extends KrollProxy> proxyClass,
			final Scriptable rhinoObject, final Object[] args, final String creationUrl) {
		try {
			// The proxy class needs an accessible no-argument constructor; any failure here or in
			// handleCreationArguments reaches the script as a runtime error.
			final KrollProxy proxy = proxyClass.getDeclaredConstructor().newInstance();
			proxy.creationUrl = creationUrl;
			((Proxy) rhinoObject).setProxy(proxy);
			// One converted value per script argument, in order: dictionaries become Maps, arrays
			// Object[], script proxies their native proxies.
			final Object[] javaArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				javaArgs[i] = TypeConverter.jsObjectToJavaObject(args[i], rhinoObject);
			}
			proxy.handleCreationArguments(javaArgs);
			return proxy;
		} catch (final Exception e) {
			// throwAsScriptRuntimeEx always throws; the throw statement only satisfies the
			// compiler.
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	/** A dictionary in the first place becomes the proxy's properties. */
	@SuppressWarnings("unchecked")
	protected void handleCreationArguments(final Object[] args) throws Exception {
		// Only a Map in the first place counts; other arguments are ignored, and its keys
		// overwrite properties already set.
		if (args.length > 0 && args[0] instanceof Map) {
			properties.putAll((Map<String, Object>) args[0]);
		}
	}

	@Override
	public Scriptable getRhinoObject() {
		return rhinoObject;
	}

	@Override
	public void setRhinoObject(final Scriptable rhinoObject) {
		this.rhinoObject = rhinoObject;
	}

	@Override
	public Object getProperty(final String name) {
		return properties.get(name);
	}

	@Override
	public void setProperty(final String name, final Object value) {
		properties.put(name, value);
	}

	/** Called after a property value is stored. */
	@Override
	public void onPropertyChanged(final String name, final Object value) {
	}

}
