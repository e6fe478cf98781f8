/*
 * Checks that an 8-byte ring buffer wraps writes across its end, refuses what does not fit, and
 * reads into a byte array or a ByteBuffer.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class RingBufferTest {

	@Test
	void wrapsAroundAndReadsPartially() {
		RingBuffer ring = new RingBuffer(8);
		assertEquals(6, ring.write(new byte[] { 1, 2, 3, 4, 5, 6 }, 0, 6));
		byte[] out = new byte[4];
		assertEquals(4, ring.read(out, 0, 4));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, out);
		// 6 bytes free, written across the end of the ring; what does not fit is refused
		assertEquals(6, ring.write(new byte[] { 7, 8, 9, 10, 11, 12, 13 }, 0, 7));
		assertEquals(0, ring.writeAvailable());
		ByteBuffer buf = ByteBuffer.allocate(16);
		buf.put((byte) 99);
		// The read starts after the byte already in the buffer and takes all 8 bytes held: 5 and 6
		// from the first write, then 7 to 12.
		assertEquals(8, ring.read(buf, 0, 16));
		assertEquals(9, buf.position());
		assertArrayEquals(new byte[] { 99, 5, 6, 7, 8, 9, 10, 11, 12 }, java.util.Arrays.copyOf(buf.array(), 9));
		assertEquals(0, ring.readAvailable());
		assertEquals(0, ring.read(out, 0, 4));
	}
}
