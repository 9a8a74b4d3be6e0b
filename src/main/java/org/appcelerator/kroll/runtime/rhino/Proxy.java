package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base of every prototype class: a Rhino object bound to the native proxy that it exposes to
 * scripts.
 */
public abstract class Proxy extends IdScriptableObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The native proxy; must be set before getProperty, setProperty or onPropertyChanged is used.
	 */
	private KrollProxySupport proxy;

	public KrollProxySupport getProxy() {
		return proxy;
	}

	/** Binds this script object and the native proxy to each other. */
	public void setProxy(final KrollProxySupport proxy) {
		this.proxy = proxy;
		// Both directions are set here, so the native proxy's getRhinoObject() returns this
		// object.
		proxy.setRhinoObject(this);
	}

	/** The script object that a new native proxy is bound to. */
	protected Scriptable getRhinoObject() {
		return this;
	}

	protected abstract Class<? extends Proxy> getParent();

	protected abstract KrollProxySupport createProxy(String creationUrl, Object[] args);

	protected abstract int getMaxPrototypeId();

	/** Script "new X(...)": a new instance of this prototype class bound to a new native proxy. */
	protected Object jsConstructor(final Scriptable scope, final Object[] args) {
		// The new object finds its shared prototype through getPrototype(), so none is set here.
		final Proxy object = newInstance(getClass(), scope);
		// A throwaway exception just to read the script stack: the innermost frame's file becomes
		// the creation URL, null outside script code.
		final ScriptStackElement[] stack = new EvaluatorException("").getScriptStack();
		object.createProxy(stack.length > 0 ? stack[0].fileName : null, args);
		return object;
	}

	/** A new, not shared, instance of the prototype class in the scope's top-level scope. */
	static Proxy newInstance(final Class<? extends Proxy> prototypeClass, final Scriptable scope) {
		try {
			final Proxy object = prototypeClass.getDeclaredConstructor().newInstance();
			// The top-level scope, so lookups from the object reach the globals.
			object.setParentScope(ScriptableObject.getTopLevelScope(scope));
			return object;
		} catch (final ReflectiveOperationException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	protected Object getProperty(final String name) {
		// Native values go back to script form; a native proxy returns its bound script object.
		return TypeConverter.javaObjectToJsObject(proxy.getProperty(name), this);
	}

	protected void setProperty(final String name, final Object value) {
		proxy.setProperty(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	protected void onPropertyChanged(final String name, final Object value) {
		// Converted the same way as setProperty, so the native side sees the form it stored.
		proxy.onPropertyChanged(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	// Rhino reads and writes instance ids without the start object; the prototype classes take it.

	@Override
	protected Object getInstanceIdValue(final int id) {
		// Passes this object as the start.
		return getInstanceIdValue(id, this);
	}

	protected Object getInstanceIdValue(final int id, final Scriptable start) {
		return super.getInstanceIdValue(id);
	}

	@Override
	protected void setInstanceIdValue(final int id, final Object value) {
		setInstanceIdValue(id, this, value);
	}

	protected void setInstanceIdValue(final int id, final Scriptable start, final Object value) {
		super.setInstanceIdValue(id, value);
	}

}
