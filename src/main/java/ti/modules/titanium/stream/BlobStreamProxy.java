/*
 * A read-only byte stream whose bytes come from the creation argument. The static read and write
 * helpers parse the (buffer, offset, length) arguments and are shared with FileStreamProxy. They
 * throw IOException when their stream is null, which is how a closed or write-only stream is
 * refused.
 */
package ti.modules.titanium.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.appcelerator.kroll.KrollProxy;

/** A read-only stream over the bytes of a blob: a byte[], or a string's UTF-8 bytes. */
public class BlobStreamProxy extends KrollProxy {

	/**
	 * Until a creation argument arrives, the stream is empty, so read returns -1 at once.
	 */
	private InputStream input = InputStream.nullInputStream();

	@Override
	protected void handleCreationArguments(final Object[] args) {
		if (args.length > 0) {
			// Values other than a byte[] are turned into a string first. For example "héllo" gives
			// six bytes, because é takes two in UTF-8.
			input = new ByteArrayInputStream(args[0] instanceof byte[]
				? (byte[]) args[0] : String.valueOf(args[0]).getBytes(StandardCharsets.UTF_8));
		}
	}

	public int read(final Object[] args) throws IOException {
		return read(input, args);
	}

	public int write(final Object[] args) throws IOException {
		// There is no output stream, so this call throws "not open for writing".
		return write(null, args);
	}

	public boolean isReadable() {
		return true;
	}

	public boolean isWritable() {
		return false;
	}

	public void close() {
		// After close, read throws instead of returning -1.
		input = null;
	}

	/** read(buffer[, offset[, length]]): the count of bytes read, or -1 at the end. */
	static int read(final InputStream in, final Object[] args) throws IOException {
		if (in == null) {
			throw new IOException("Stream is not open for reading");
		}
		final byte[] buffer = (byte[]) args[0];
		final int offset = offset(args);
		// With a 10-byte buffer and offset 4, the default length is 6. The call returns at most
		// that many bytes, or -1 at the end of the stream.
		return in.read(buffer, offset, length(args, buffer, offset));
	}

	/** write(buffer[, offset[, length]]): the count of bytes written. */
	static int write(final OutputStream out, final Object[] args) throws IOException {
		if (out == null) {
			throw new IOException("Stream is not open for writing");
		}
		final byte[] buffer = (byte[]) args[0];
		final int offset = offset(args);
		final int length = length(args, buffer, offset);
		out.write(buffer, offset, length);
		// It returns the requested length, because OutputStream.write either writes all of it or
		// throws.
		return length;
	}

	private static int offset(final Object[] args) {
		// Script numbers arrive as Number and intValue truncates them, so 2.9 becomes 2.
		return args.length > 1 ? ((Number) args[1]).intValue() : 0;
	}

	private static int length(final Object[] args, final byte[] buffer, final int offset) {
		// By default the length covers the rest of the buffer after offset.
		return args.length > 2 ? ((Number) args[2]).intValue() : buffer.length - offset;
	}

}
