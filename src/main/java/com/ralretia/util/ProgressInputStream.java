package com.ralretia.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {

	/**
	 * Told of the progress of a long load, as a current step out of a maximum.
	 */
	public interface ProgressCallback {

		public void update(int value, int max);

	}

	/**
	 * Called after each read or skip that moves the position, with the running byte count and the
	 * size passed to the constructor.
	 */
	public interface ReadCallback {
		
		public void read(int bytesRead,int totalSize);
		
	}
	
	private int fRead = 0; 
	
	
	
	private int fSize = 0;
	
	private ReadCallback fReadCallback;
	
	public ProgressInputStream(InputStream in, int size, ReadCallback cb) {
		super(in);
		fSize = size;
		fReadCallback = cb;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read()
	 */
	@Override
	public int read() throws IOException {
		int c = in.read();
		// read() returns -1 at end of stream, so the callback fires only for a real byte.
		if (c>=0) {
			fReadCallback.read(++fRead,fSize);
		}
		return c;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	@Override
	public int read(byte[] b) throws IOException {
		int nb = in.read(b);
		if (nb>0) {
			fRead += nb;
			fReadCallback.read(fRead,fSize);
		}
		return nb;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int nb = in.read(b,off,len);
		if (nb>0) {
			fRead += nb;
			fReadCallback.read(fRead,fSize);
		}
		return nb;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		// skip() returns a long but fRead is an int, so the compound assignment narrows the sum
		// silently.
		long nb = in.skip(n);
		if (nb>0) {
			fRead += nb;
			fReadCallback.read(fRead,fSize);
		}
		return nb;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#close()
	 */
	@Override
	public void close() throws IOException {
		in.close();
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		// After reset() the count is rebuilt as fSize minus the bytes still available, which
		// assumes available() reports everything left up to fSize. If it reports less, fRead
		// overshoots.
		fRead = fSize - in.available();
		fReadCallback.read(fRead,fSize);
	}

}
