package org.appcelerator.kroll.runtime.rhino;

import java.util.LinkedHashSet;
import java.util.Set;

public class KrollGeneratedBindings {

	/**
	 * Insertion order, no duplicates: each class is disposed once, in order of first registration.
	 */
	private static final Set<Class<?>> usedPrototypeClasses = new LinkedHashSet<>();

	public static void registerUsedPrototypeClass(final Class<?> prototypeClass) {
		usedPrototypeClasses.add(prototypeClass);
	}

	/**
	 * Runs the static dispose() of every prototype class registered since the last clean-up, so
	 * that the next run creates fresh shared prototypes, and forgets them.
	 */
	public static void dispose() {
		try {
			for (final Class<?> prototypeClass : usedPrototypeClasses) {
				// Each registered class needs a public static no-argument dispose().
				prototypeClass.getMethod("dispose").invoke(null);
			}
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// Forgotten even when a dispose() throws; the classes after it are then not disposed.
			usedPrototypeClasses.clear();
		}
	}

}
