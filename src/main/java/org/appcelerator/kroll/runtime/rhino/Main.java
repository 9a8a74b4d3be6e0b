/*
 * Runs a script file, given as the first argument, in a Rhino scope that holds the proxy bindings.
 * setup builds a Global scope, which supplies print(), and exports a script constructor for each
 * listed prototype class, walking up getParent so that every parent is exported before its child.
 * run evaluates the script and then, in a finally block, disposes the shared prototypes and leaves
 * the Context, so a script that throws still resets the statics. main prints the message of a
 * script error and exits with status 1.
 */
package org.appcelerator.kroll.runtime.rhino;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.appcelerator.titanium.proxy.InstrumentationProxyPrototype;
import org.appcelerator.titanium.proxy.RProxyPrototype;
import org.appcelerator.titanium.proxy.TiActivityWindowProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.tools.shell.Global;

import ti.modules.titanium.stream.BlobStreamProxyPrototype;
import ti.modules.titanium.stream.FileStreamProxyPrototype;
import ti.modules.titanium.ui.ActivityIndicatorProxyPrototype;
import ti.modules.titanium.ui.ButtonBarProxyPrototype;
import ti.modules.titanium.ui.DatePickerProxyPrototype;
import ti.modules.titanium.xml.XPathNodeListProxyPrototype;

/** Runs a script file with the bindings: java ...Main script.js */
public class Main {

	/**
	 * Only these classes are listed. Their parents, for example TiViewProxyPrototype and
	 * KrollProxyPrototype, are exported by the getParent walk in define.
	 */
	private static final List<Class<? extends Proxy>> BINDINGS = List.of(
		ActivityIndicatorProxyPrototype.class, ButtonBarProxyPrototype.class, DatePickerProxyPrototype.class,
		BlobStreamProxyPrototype.class, FileStreamProxyPrototype.class, XPathNodeListProxyPrototype.class,
		InstrumentationProxyPrototype.class, RProxyPrototype.class, TiActivityWindowProxyPrototype.class);

	public static void main(final String[] args) throws IOException {
		// args[0] must be present. The path also becomes the source name, which shows up as
		// file#line in error messages.
		final String source = Files.readString(Path.of(args[0]));
		try {
			run(source, args[0]);
		} catch (final RhinoException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/** Runs a script in a new scope with the bindings, then cleans the bindings up. */
	public static Object run(final String source, final String sourceName) {
		final Context cx = Context.enter();
		try {
			// Line numbering starts at 1, and null is passed as the security domain.
			return cx.evaluateString(setup(cx), source, sourceName, 1, null);
		} finally {
			// dispose must run while the Context is still entered and before exit. Because it sits
			// in finally, a failing script still clears the shared prototypes for the next run.
			KrollGeneratedBindings.dispose();
			Context.exit();
		}
	}

	/**
	 * A scope with print() and the constructor of every binding class and its parents, each
	 * parent defined before its child.
	 */
	public static Scriptable setup(final Context cx) {
		final Global scope = new Global(cx);
		// A parent shared by several bindings, such as TiViewProxyPrototype for both ButtonBar and
		// DatePicker, is recorded here so it is exported only once.
		final Set<Class<?>> defined = new HashSet<>();
		for (final Class<? extends Proxy> binding : BINDINGS) {
			define(binding, scope, defined);
		}
		return scope;
	}

	private static void define(final Class<? extends Proxy> prototypeClass, final Scriptable scope, final Set<Class<?>> defined) {
		// The root's getParent returns null. add returns false for a class that is already
		// defined, which ends the walk.
		if (prototypeClass == null || !defined.add(prototypeClass)) {
			return;
		}
		// In a fresh run this is the first instance of its class. For the prototype classes shown,
		// the constructor therefore makes it the shared prototype.
		final Proxy prototype = Proxy.newInstance(prototypeClass, scope);
		// The parent is exported before this class, so when the child's getPrototype returns the
		// parent's shared prototype, that prototype is already set.
		define(prototype.getParent(), scope, defined);
		// The false means the exported class is not sealed.
		prototype.exportAsJSClass(prototype.getMaxPrototypeId(), scope, false);
	}

}
