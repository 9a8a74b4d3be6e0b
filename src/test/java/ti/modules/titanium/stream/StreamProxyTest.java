/*
 * Drives FileStreamProxy and BlobStreamProxy from JavaScript run by the Rhino runner. The tests
 * cover write, append and chunked read on a temp file, and chunked read on a blob. They also check
 * that a read or write in the wrong mode, or after close, throws. Each script starts with shared
 * byte-array helpers and returns one joined string of results.
 */
package ti.modules.titanium.stream;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.appcelerator.kroll.runtime.rhino.Main;
import org.junit.Test;

public class StreamProxyTest {

	/**
	 * Prefix for every script: buffer makes an empty Java byte array of the given size, and bytes
	 * encodes text as UTF-8.
	 */
	private static final String BUFFER =
		"function buffer(size) { return java.lang.reflect.Array.newInstance(java.lang.Byte.TYPE, size); }\n"
		+ "function bytes(text) { return new java.lang.String(text).getBytes('UTF-8'); }\n";

	/**
	 * Gives each test its own empty file path, deleted when the JVM exits, so tests never see each
	 * other's contents.
	 */
	private static String tempPath() throws Exception {
		final File file = File.createTempFile("stream", ".txt");
		file.deleteOnExit();
		return file.getPath();
	}

	@Test
	public void fileStreamWritesAppendsAndReadsBack() throws Exception {
		// The 12 bytes read back through a 5-byte buffer come as 5, 5 and 2, then -1 at end of
		// stream; the write and append counts come first.
		assertEquals("11,1,5,5,2,-1,hello world!", Main.run(BUFFER
			+ "var path = '" + tempPath() + "', out = [];\n"
			+ "var w = new FileStreamProxy(path, 'write'); out.push(w.write(bytes('hello world'))); w.close();\n"
			+ "var a = new FileStreamProxy(path, 'append'); out.push(a.write(bytes('!'))); a.close();\n"
			+ "var r = new FileStreamProxy(path, 'read'), b = buffer(5), all = new java.io.ByteArrayOutputStream(), n;\n"
			+ "do { n = r.read(b); out.push(n); if (n > 0) all.write(b, 0, n); } while (n != -1);\n"
			+ "r.close(); out.push(new java.lang.String(all.toByteArray(), 'UTF-8')); out.join()", "file.js"));
	}

	@Test
	public void blobStreamReadsItsBytesInChunks() {
		assertEquals("4,abcd,2,-1,true,false", Main.run(BUFFER
			+ "var s = new BlobStreamProxy('abcdef'), b = buffer(4);\n"
			+ "[s.read(b), new java.lang.String(b, 'UTF-8'), s.read(b), s.read(b), s.isReadable(), s.isWritable()].join()",
			"blob.js"));
	}

	@Test
	public void streamsRefuseTheWrongDirectionAndUseAfterClose() throws Exception {
		assertEquals("blob write,blob closed read,file write on read,file read on write,file closed read", Main.run(BUFFER
			+ "var refused = [];\n"
			+ "function tryIt(name, f) { try { f(); } catch (e) { refused.push(name); } }\n"
			+ "var path = '" + tempPath() + "';\n"
			+ "var s = new BlobStreamProxy(bytes('abc'));\n"
			+ "tryIt('blob write', function () { s.write(buffer(1)); });\n"
			+ "s.close(); tryIt('blob closed read', function () { s.read(buffer(1)); });\n"
			+ "var r = new FileStreamProxy(path, 'read');\n"
			+ "tryIt('file write on read', function () { r.write(buffer(1)); });\n"
			+ "var w = new FileStreamProxy(path, 'write');\n"
			+ "tryIt('file read on write', function () { w.read(buffer(1)); });\n"
			+ "r.close(); tryIt('file closed read', function () { r.read(buffer(1)); });\n"
			+ "refused.join()", "refused.js"));
	}

}
