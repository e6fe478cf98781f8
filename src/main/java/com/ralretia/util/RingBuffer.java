package com.ralretia.util;

import java.nio.ByteBuffer;

/**
 * A thread-safe ring of bytes between one writer and one reader. A write stores what fits
 * and returns that count; a read takes what is there, up to the length asked.
 */
public class RingBuffer {

	private final byte[] fData;
	private int fReadPos = 0;
	private int fAvailable = 0;

	public RingBuffer(int size) {
		fData = new byte[size];
	}

	public synchronized int readAvailable() {
		return fAvailable;
	}

	public synchronized int writeAvailable() {
		return fData.length - fAvailable;
	}

	public synchronized int write(byte[] data, int off, int len) {
		int n = Math.min(len, writeAvailable());
		// Example: size 8, read position 6, 1 byte held: writing starts at 7.
		int writePos = (fReadPos + fAvailable) % fData.length;
		// Continuing: writing 3 bytes puts 1 at index 7 and 2 at indices 0 and 1.
		int first = Math.min(n, fData.length - writePos);
		System.arraycopy(data, off, fData, writePos, first);
		// Copies zero bytes when the data did not wrap.
		System.arraycopy(data, off + first, fData, 0, n - first);
		fAvailable += n;
		return n;
	}

	public synchronized int read(byte[] b, int off, int len) {
		int n = Math.min(len, fAvailable);
		// Bytes up to the end of the array come first, the rest from index 0.
		int first = Math.min(n, fData.length - fReadPos);
		System.arraycopy(fData, fReadPos, b, off, first);
		System.arraycopy(fData, 0, b, off + first, n - first);
		consume(n);
		return n;
	}

	/** Puts up to len bytes at the buffer's position (off is where the caller's chunk starts). */
	public synchronized int read(ByteBuffer buf, int off, int len) {
		// Also bounded by the room left in buf, so put never overflows it.
		int n = Math.min(Math.min(len, fAvailable), buf.remaining());
		int first = Math.min(n, fData.length - fReadPos);
		buf.put(fData, fReadPos, first);
		buf.put(fData, 0, n - first);
		consume(n);
		return n;
	}

	private void consume(int n) {
		// Empty and full are told apart by fAvailable, since the read position alone cannot show
		// it.
		fReadPos = (fReadPos + n) % fData.length;
		fAvailable -= n;
	}
}
