/*
 * Writes a chat request and a ping request to bytes, then feeds them back one byte per read to
 * check that readFromStream resumes across calls. It returns a non-negative code while a request
 * is incomplete, -2 once a request is whole, and -1 when the stream ends partway through a
 * request.
 */
package com.ralretia.req;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class GameRequestTest {

	private static byte[] frame(GameRequest r) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		r.prepareToWrite();
		r.writeToStream(out);
		return out.toByteArray();
	}

	/** Gives one byte a read, as a slow socket may. */
	private static InputStream trickle(byte[] bytes) {
		return new ByteArrayInputStream(bytes) {
			// Only the bulk read is capped at one byte, so each readFromStream call sees a single
			// byte at a time.
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	void partialReadsCompleteOneRequestAndLeaveTheNext() throws IOException {
		ChatRequest sent = new ChatRequest("ann", "hello", 7);
		byte[] one = frame(sent);
		byte[] ping = frame(new NetworkPingRequest(5));
		// The ping frame loses its last 2 bytes, so the stream holds one whole request followed by
		// a cut-off one.
		byte[] two = Arrays.copyOf(one, one.length + ping.length - 2);
		System.arraycopy(ping, 0, two, one.length, ping.length - 2);
		InputStream in = trickle(two);

		GameRequest raw = new GameRequest();
		int code, calls = 0;
		while ((code = raw.readFromStream(in)) != -2) {
			assertTrue(code >= 0);
			calls++;
		}
		// At one byte per read the chat frame takes many calls, which shows that a partly read
		// request is kept between them.
		assertTrue(calls > 12);
		// RequestFactory turns the raw frame into its typed request, here a ChatRequest.
		ChatRequest got = (ChatRequest) RequestFactory.makeRequest(raw);
		assertEquals(sent.id(), got.id());
		assertEquals("ann", got.getName());
		assertEquals("hello", got.getChatMsgString());
		assertEquals(7, got.getWhisperID());
		assertEquals(-1, got.getChatMsg());

		// the second frame is cut short: end of stream
		GameRequest next = new GameRequest();
		while ((code = next.readFromStream(in)) >= 0) {
		}
		assertEquals(-1, code);
	}
}
