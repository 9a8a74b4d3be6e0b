/*
 * Tests the bindings end to end. Scripts run through Main.run or in a scope from Main.setup, and
 * the tests check that properties and change callbacks reach the native proxies, that prototype
 * chains are correct, that each run gets fresh shared prototypes and that TypeConverter works in
 * both directions. Other tests start a child JVM to check exit status and output. Tests that call
 * setup directly dispose in finally as run does, so shared prototypes do not leak into the next
 * test.
 */
package org.appcelerator.kroll.runtime.rhino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.titanium.proxy.TiActivityWindowProxy;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import ti.modules.titanium.ui.ActivityIndicatorProxy;
import ti.modules.titanium.ui.ButtonBarProxy;
import ti.modules.titanium.ui.ButtonBarProxyPrototype;
import ti.modules.titanium.ui.DatePickerProxy;
import ti.modules.titanium.xml.NodeProxy;

public class MainTest {

	/**
	 * The argument must be a script proxy bound to a KrollProxy; otherwise a cast fails.
	 */
	static KrollProxy nativeOf(final Object scriptObject) {
		return (KrollProxy) ((Proxy) scriptObject).getProxy();
	}

	@Test
	public void activityIndicatorPropertiesReachTheNativeProxy() {
		// The script ends with an array literal. Rhino returns a NativeArray, which is a List:
		// [indicator, joined results].
		final List<?> result = (List<?>) Main.run(
			"var ind = new ActivityIndicatorProxy({message: 'Loading', min: 0});\n"
			+ "var out = [ind.getMessage(), ind.min];\n"
			+ "['Message', 'Value', 'Location', 'Min', 'Max', 'Messageid', 'Type'].forEach(function (n, i) {\n"
			+ "  ind['set' + n]('s' + i); out.push(ind[n.toLowerCase()]);\n"
			+ "  ind[n.toLowerCase()] = 'p' + i; out.push(ind['get' + n]());\n"
			+ "});\n"
			+ "out.push(typeof ind.setMix);\n"
			+ "[ind, out.join()]", "indicator.js");
		// "Loading,0" comes from the creation dictionary. Then, for each name, the setter's value
		// is read back through the lowercase property (s0), and the property write is read back
		// through the getter (p0). setMix is not defined, so its typeof is "undefined".
		assertEquals("Loading,0,s0,p0,s1,p1,s2,p2,s3,p3,s4,p4,s5,p5,s6,p6,undefined", result.get(1));
		final KrollProxy indicator = nativeOf(result.get(0));
		assertTrue(indicator instanceof ActivityIndicatorProxy);
		// The last write to each property was the assignment, so the native map holds p0 through
		// p6.
		assertEquals("p0", indicator.getProperty("message"));
		assertEquals("p6", indicator.getProperty("type"));
	}

	/**
	 * Records each callback together with the value already stored at that moment, which shows the
	 * order of store and callback.
	 */
	public static class RecordingIndicator extends ActivityIndicatorProxy {
		final List<String> changes = new ArrayList<>();

		@Override
		public void onPropertyChanged(final String name, final Object value) {
			changes.add(name + "=" + value + " stored " + getProperty(name));
		}
	}

	@Test
	public void onPropertyChangedReachesTheNativeProxyAfterTheStore() {
		final RecordingIndicator indicator = new RecordingIndicator();
		final Context cx = Context.enter();
		try {
			final Scriptable scope = Main.setup(cx);
			// The native object is converted directly. MainTest$RecordingIndicatorPrototype does
			// not exist, so the superclass walk picks ActivityIndicatorProxyPrototype.
			ScriptableObject.putProperty(scope, "ind", TypeConverter.javaObjectToJsObject(indicator, scope));
			cx.evaluateString(scope, "ind.setMin('a'); ind.max = 'b';", "changes.js", 1, null);
		} finally {
			KrollGeneratedBindings.dispose();
			Context.exit();
		}
		// "stored a" shows that the store came before the callback. The setter call and the plain
		// assignment each trigger one callback.
		assertEquals(List.of("min=a stored a", "max=b stored b"), indicator.changes);
	}

	@Test
	public void viewProxiesChainThroughTheirParentsToObjectPrototype() {
		final List<?> result = (List<?>) Main.run(
			"var b = new ButtonBarProxy(), d = new DatePickerProxy({}), w = new TiActivityWindowProxy({title: 'w'});\n"
			+ "var p = Object.getPrototypeOf;\n"
			+ "[b, d, w, [b instanceof ButtonBarProxy, d instanceof DatePickerProxy, w instanceof TiActivityWindowProxy,\n"
			+ "  p(b) === ButtonBarProxy.prototype, p(ButtonBarProxy.prototype) === TiViewProxy.prototype,\n"
			+ "  p(DatePickerProxy.prototype) === TiViewProxy.prototype,\n"
			+ "  p(w) === TiActivityWindowProxy.prototype, p(TiActivityWindowProxy.prototype) === TiWindowProxy.prototype,\n"
			+ "  p(TiWindowProxy.prototype) === TiViewProxy.prototype,\n"
			+ "  p(ActivityIndicatorProxy.prototype) === TiDialogProxy.prototype, p(TiDialogProxy.prototype) === TiViewProxy.prototype,\n"
			+ "  p(TiViewProxy.prototype) === KrollProxy.prototype, p(KrollProxy.prototype) === Object.prototype,\n"
			+ "  String(b), String(w)].join()]", "views.js");
		// Thirteen instanceof and prototype-chain checks are expected true, then String() shows
		// each getClassName.
		assertEquals("true,true,true,true,true,true,true,true,true,true,true,true,true,"
			+ "[object ButtonBarProxy],[object TiActivityWindowProxy]", result.get(3));
		assertTrue(nativeOf(result.get(0)) instanceof ButtonBarProxy);
		assertTrue(nativeOf(result.get(1)) instanceof DatePickerProxy);
		assertTrue(nativeOf(result.get(2)) instanceof TiActivityWindowProxy);
		assertEquals("w", nativeOf(result.get(2)).getProperty("title"));
	}

	@Test
	public void secondRunGetsFreshSharedPrototypes() {
		// This run's dispose clears the statics, so the next setup makes new shared prototypes.
		final Object first = Main.run("ButtonBarProxy.prototype", "first.js");
		final List<?> second = (List<?>) Main.run("[ButtonBarProxy.prototype, String(new ButtonBarProxy())]", "second.js");
		assertNotSame(first, second.get(0));
		assertEquals("[object ButtonBarProxy]", second.get(1));
		// After the second run, dispose has left the static null again.
		assertNull(ButtonBarProxyPrototype.getProxyPrototype());
	}

	@Test
	public void typeConverterConvertsBothWays() {
		final Context cx = Context.enter();
		try {
			final Scriptable scope = Main.setup(cx);
			final Object value = cx.evaluateString(scope,
				"({s: 'x' + 1, list: ['a', null], nested: {u: undefined}, bar: new ButtonBarProxy(), cls: java.lang.String})",
				"convert.js", 1, null);
			final Map<?, ?> map = (Map<?, ?>) TypeConverter.jsObjectToJavaObject(value, scope);
			assertEquals("x1", map.get("s"));
			assertArrayEquals(new Object[] {"a", null}, (Object[]) map.get("list"));
			assertTrue(((Map<?, ?>) map.get("nested")).containsKey("u"));
			assertNull(((Map<?, ?>) map.get("nested")).get("u"));
			assertTrue(map.get("bar") instanceof ButtonBarProxy);
			// java.lang.String reaches the converter as a Rhino Wrapper and unwraps to the Class
			// itself.
			assertSame(String.class, map.get("cls"));
			assertEquals(3, TypeConverter.jsObjectToJavaInt(3.0, scope));

			// NodeProxy has no prototype class of its own, so the conversion falls back to
			// KrollProxyPrototype through KrollProxy.
			final NodeProxy node = new NodeProxy(null);
			final Object scriptNode = TypeConverter.javaObjectToJsObject(node, scope);
			assertTrue(scriptNode instanceof KrollProxyPrototype);
			assertSame(node, ((Proxy) scriptNode).getProxy());
			// A second conversion returns the script object that was bound the first time.
			assertSame(scriptNode, TypeConverter.javaObjectToJsObject(node, scope));
			assertNull(TypeConverter.javaObjectToJsObject(null, scope));
		} finally {
			KrollGeneratedBindings.dispose();
			Context.exit();
		}
	}

	/** Runs the start in a child JVM on the script: the exit status, stdout and stderr. */
	static String[] start(final String script, final String... jvmArgs) throws Exception {
		// The temporary files are deleted when the test JVM exits.
		final File file = File.createTempFile("script", ".js");
		final File err = File.createTempFile("stderr", ".txt");
		file.deleteOnExit();
		err.deleteOnExit();
		Files.writeString(file.toPath(), script);
		final List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		command.addAll(List.of(jvmArgs));
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName(), file.getPath()));
		// stderr goes to a file and stdout is read in full before waitFor, so the child cannot
		// stall on a full pipe.
		final Process process = new ProcessBuilder(command).redirectError(err).start();
		final String out = new String(process.getInputStream().readAllBytes());
		// Returns the exit status, stdout, stderr and the script path, which the error test looks
		// for.
		return new String[] {String.valueOf(process.waitFor()), out, Files.readString(err.toPath()), file.getPath()};
	}

	@Test
	public void scriptErrorPrintsFileAndLineAndExitsWithOne() throws Exception {
		final String[] run = start("print('ok');\nfoo.bar;\n");
		assertEquals("1", run[0]);
		// The message is expected to hold the script path with "#2", the line of the undefined
		// name.
		assertTrue(run[2], run[2].contains("\"foo\" is not defined") && run[2].contains(run[3] + "#2"));
	}

	@Test
	public void instrumentationFinishExitsWithItsResultCode() throws Exception {
		final String[] run = start("print('before');\nnew InstrumentationProxy().finish(3);\nprint('after');\n");
		assertEquals("3", run[0]);
		// "after" must never print, because finish ends the JVM first.
		assertEquals("before\n", run[1]);
	}

	@Test
	public void debugSwitchLogsTheBindingsCalls() throws Exception {
		// Calling finish without an argument fails inside the binding. The script catches the
		// error and prints its message, so the child exits with 0.
		final String script = "try { new InstrumentationProxy().finish(); } catch (e) { print(e.message); }\n";
		final String[] on = start(script, "-Dti.debug=true");
		assertEquals("0", on[0]);
		assertTrue(on[1], on[1].contains("finish: Invalid number of arguments. Expected 1 but got 0"));
		// With ti.debug set, the test expects the prototype to log both the finish call and its
		// dispose on stderr.
		assertTrue(on[2], on[2].contains("InstrumentationProxyPrototype: finish()\n"));
		assertTrue(on[2], on[2].contains("InstrumentationProxyPrototype: dispose()\n"));
		final String[] off = start(script);
		// The debug switch must change only stderr, never the script's stdout.
		assertEquals(on[1], off[1]);
		assertFalse(off[2], off[2].contains("Prototype: "));
	}

}
