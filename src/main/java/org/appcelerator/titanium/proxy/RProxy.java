package org.appcelerator.titanium.proxy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.appcelerator.kroll.KrollProxy;

/**
 * Resource ids by name, read by reflection from an app's R class: its nested classes are the
 * resource types, holding static int ids.
 */
public class RProxy extends KrollProxy {

	/**
	 * Null until a constructor or creation argument sets it.
	 */
	private Class<?> rClass;

	public RProxy() {
	}

	public RProxy(final Class<?> rClass) {
		this.rClass = rClass;
	}

	@Override
	protected void handleCreationArguments(final Object[] args) {
		if (args.length > 0) {
			// The first argument must be a Class, as a script Java class unwraps to.
			rClass = (Class<?>) args[0];
		}
	}

	/**
	 * An RProxy over the nested class named key, else the static int named key, else
	 * -2147483647, which RProxyPrototype reads as "no such key".
	 */
	public Object get(final String key) {
		// Nested classes are checked first, so one shadows a field of the same name.
		for (final Class<?> type : rClass.getClasses()) {
			if (type.getSimpleName().equals(key)) {
				return new RProxy(type);
			}
		}
		try {
			final Field field = rClass.getField(key);
			// Only static int fields count; anything else falls through.
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
				return field.getInt(null);
			}
		} catch (final NoSuchFieldException | IllegalAccessException e) {
			// not an id
		}
		return -2147483647;
	}

}
