/*
 * Opens one file stream at creation, chosen by mode, so only one of input and output is set. read
 * and write go to the BlobStreamProxy helpers, which throw IOException for the direction that has
 * no stream. isReadable and isWritable report which one is open, and close closes whichever is
 * open and clears both.
 */
package ti.modules.titanium.stream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.appcelerator.kroll.KrollProxy;

/** A stream over a file: new FileStreamProxy(path, mode), mode "read", "write" or "append". */
public class FileStreamProxy extends KrollProxy {

	private InputStream input;
	private OutputStream output;

	@Override
	protected void handleCreationArguments(final Object[] args) throws IOException {
		// Both the path and the mode are required. A missing argument or one of the wrong type
		// fails here, and createProxy turns that failure into a script error.
		final String path = (String) args[0];
		final String mode = (String) args[1];
		switch (mode) {
			case "read":
				input = new FileInputStream(path);
				break;
			case "write":
				// "write" truncates an existing file; "append" keeps its contents and writes after
				// them.
				output = new FileOutputStream(path);
				break;
			case "append":
				output = new FileOutputStream(path, true);
				break;
			default:
				throw new IllegalArgumentException("Unknown mode: " + mode);
		}
	}

	public int read(final Object[] args) throws IOException {
		return BlobStreamProxy.read(input, args);
	}

	public int write(final Object[] args) throws IOException {
		return BlobStreamProxy.write(output, args);
	}

	public boolean isReadable() {
		return input != null;
	}

	public boolean isWritable() {
		return output != null;
	}

	public void close() throws IOException {
		if (input != null) {
			input.close();
		}
		if (output != null) {
			output.close();
		}
		// Clearing the fields makes later calls throw "not open" and report not readable or
		// writable, and a second close does nothing.
		input = null;
		output = null;
	}

}
