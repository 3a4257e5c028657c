/*
 * Servlet input stream that passes every read to a wrapped stream and records whether the last
 * read reached its end. isFinished reports that record and isReady is always true. A registered
 * read listener is told at once that data is available and that all of it has been read.
 */
package com.telteno.fspms.filters;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * Servlet input stream over request content that a filter has already read into memory.
 */
public class ServletInputStreamWrapper extends ServletInputStream {

	/**
	 * Closed by close; the other methods pass their calls straight to it.
	 */
	private final InputStream in;

	/**
	 * Becomes true only when a read returns -1; until then it stays false even if nothing is left
	 * to read.
	 */
	private boolean finished = false;

	public ServletInputStreamWrapper(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		int b = in.read();
		finished = b == -1;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int count = in.read(b, off, len);
		// A zero-length read returns 0 and so clears the flag.
		finished = count == -1;
		return count;
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * The content is in memory, so a read never blocks.
	 */
	public boolean isReady() {
		return true;
	}

	/**
	 * All content is available at once: the listener is told so immediately.
	 */
	public void setReadListener(ReadListener readListener) {
		try {
			// Both callbacks run at once in the calling thread, before this method returns.
			readListener.onDataAvailable();
			readListener.onAllDataRead();
		} catch (IOException ex) {
			// An IOException from either callback goes to onError; other exceptions pass on to the
			// caller.
			readListener.onError(ex);
		}
	}
}
