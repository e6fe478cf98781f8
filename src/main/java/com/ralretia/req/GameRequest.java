package com.ralretia.req;

import com.google.protobuf.MessageLite;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request exchanged with the game server. On the wire a request is a frame of three big-endian
 * int32 (the length of what follows, the type number, the id) followed by the protobuf payload of
 * its type (PBRequest). A reply carries the id of the request it answers.
 */
public class GameRequest {

	/** Queued on the receipt queue to wake a reader when the link is gone. */
	public static final GameRequest POISON_PILL = new GameRequest();

	/**
	 * Three int32 of four bytes each: length, type, id.
	 */
	private static final int HEADER = 12;
	/**
	 * Shared by every request type and starting at 1, so each new outgoing request gets its own id
	 * until the counter wraps.
	 */
	private static final AtomicInteger fNextId = new AtomicInteger(1);

	private int fType;
	private int fId;
	private byte[] fPayload = new byte[0];
	private MessageLite fMessage;
	private boolean fWritten;

	// reading state
	private final byte[] fHeader = new byte[HEADER];
	private int fRead;

	/** An empty request, to be filled by readFromStream. */
	public GameRequest() {
	}

	/**
	 * Each new outgoing request takes a fresh id; a reply then overwrites it with setId.
	 */
	protected GameRequest(int type, MessageLite message) {
		fType = type;
		fId = fNextId.getAndIncrement();
		fMessage = message;
	}

	/** Takes type and id of a raw request read from the stream, with its decoded payload. */
	protected GameRequest(GameRequest raw, MessageLite message) {
		// The payload array is shared with raw, not copied.
		fType = raw.fType;
		fId = raw.fId;
		fPayload = raw.fPayload;
		fMessage = message;
	}

	public int id() {
		return fId;
	}

	/** Makes this request a reply to the request with the given id. */
	public void setId(int id) {
		fId = id;
	}

	public int getTypeNumber() {
		return fType;
	}

	public boolean isPing() {
		return fType == NetworkPingRequest.TYPE;
	}

	protected byte[] getPayload() {
		return fPayload;
	}

	/**
	 * Reads as much of the request as one read of the stream gives.
	 * @return -2 once the whole request is read, -1 at the end of the stream, else the number of
	 *         bytes of the request read so far (call again on the same object)
	 */
	public int readFromStream(InputStream in) throws IOException {
		// fRead counts header and payload bytes together, so a partial read resumes at the right
		// spot on the next call.
		int n;
		if (fRead < HEADER) {
			n = in.read(fHeader, fRead, HEADER - fRead);
			if (n < 0) {
				return -1;
			}
			fRead += n;
			if (fRead < HEADER) {
				return fRead;
			}
			// The length field counts type and id plus payload. A 5-byte payload gives length 13
			// and a 17-byte frame.
			int length = readInt(0);
			// Anything under 8 cannot even hold type and id, so the frame is rejected before
			// allocating.
			if (length < HEADER - 4) {
				throw new IOException("bad request length " + length);
			}
			fType = readInt(4);
			fId = readInt(8);
			fPayload = new byte[length - 8];
		}
		// Also reached on later calls once the header is complete; with length 8 the payload is
		// empty and the call returns -2 without reading further.
		int done = fRead - HEADER;
		if (done < fPayload.length) {
			n = in.read(fPayload, done, fPayload.length - done);
			if (n < 0) {
				return -1;
			}
			fRead += n;
		}
		// Returns fRead (not -2) while payload bytes are missing; that can be 0 when the stream
		// gave nothing.
		return fRead - HEADER == fPayload.length ? -2 : fRead;
	}

	private int readInt(int off) {
		// Big-endian, matching DataOutputStream.writeInt in writeToStream.
		return ((fHeader[off] & 0xff) << 24) | ((fHeader[off + 1] & 0xff) << 16) | ((fHeader[off + 2] & 0xff) << 8) | (fHeader[off + 3] & 0xff);
	}

	/** Encodes the payload; called by the writer before writeToStream. */
	public void prepareToWrite() {
		// A raw request read from the stream has no message and keeps the bytes it was read with.
		if (fMessage != null) {
			fPayload = fMessage.toByteArray();
		}
	}

	/** Writes the whole frame and flushes the stream. */
	public void writeToStream(OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		// Must stay payload + 8 to match the check and allocation in readFromStream.
		data.writeInt(fPayload.length + 8);
		data.writeInt(fType);
		data.writeInt(fId);
		data.write(fPayload);
		// Flushed per frame so the request leaves at once and does not sit in a buffer.
		data.flush();
	}

	public void setWritten() {
		synchronized (this) {
			fWritten = true;
			// Wakes threads waiting on this request's monitor for the write to finish.
			notifyAll();
		}
	}

	/**
	 * Synchronized so a waiting thread sees the flag set by the writer thread.
	 */
	public synchronized boolean written() {
		return fWritten;
	}

	public String toString() {
		// Newlines in the protobuf text form are replaced to keep the request on one log line.
		return getClass().getSimpleName() + "[type=" + fType + ", id=" + fId + (fMessage != null ? ", " + fMessage.toString().replace('\n', ' ') : "") + "]";
	}
}
