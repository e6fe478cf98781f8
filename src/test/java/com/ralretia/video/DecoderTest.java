package com.ralretia.video;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** clip.ogv: 20 frames of 100x60 at 10 fps (coded 112x64) and 2 s of 22050 Hz mono Vorbis. */
class DecoderTest {

	/** Feeds each packet of the logical stream the decoder accepts to it; returns what it gave. */
	static List<DecodeBuffer> decodeClip(Decoder decoder) throws Exception {
		List<DecodeBuffer> out = new ArrayList<>();
		SyncState oy = new SyncState();
		Page og = new Page();
		Packet op = new Packet();
		StreamState os = null;
		int serial = 0;
		try (InputStream in = DecoderTest.class.getResourceAsStream("/clip.ogv")) {
			int n;
			do {
				int index = oy.buffer(4096);
				n = in.read(oy.data, index, 4096);
				oy.wrote(Math.max(n, 0));
				while (oy.pageout(og) == 1) {
					if (os == null && og.bos() != 0) {
						StreamState s = new StreamState();
						s.init(og.serialno());
						s.pagein(og);
						if (s.packetout(op) != 1 || !decoder.canDecode(op.packet_base, op.packet, op.bytes))
							continue;
						os = s;
						serial = og.serialno();
						decoder.init();
						feed(decoder, op, out);
						continue;
					}
					if (os == null || og.serialno() != serial)
						continue;
					os.pagein(og);
					while (os.packetout(op) == 1)
						feed(decoder, op, out);
				}
			} while (n >= 0);
		}
		return out;
	}

	private static void feed(Decoder decoder, Packet op, List<DecodeBuffer> out) {
		DecodeBuffer buf = DecodeBuffer.create();
		buf.copyData(op.packet_base, op.packet, op.bytes);
		buf.time_offset = op.granulepos;
		DecodeBuffer decoded = decoder.decode(buf);
		if (decoded != null)
			out.add(decoded);
	}

	@Test
	void theoraTrackDecodesToEveryFrameAtItsSize() throws Exception {
		TheoNativeDecoder theo = new TheoNativeDecoder();
		List<DecodeBuffer> frames = decodeClip(theo);
		assertEquals(20, frames.size());
		TheoNativeDecoder.YUVBuffer yuv = (TheoNativeDecoder.YUVBuffer) frames.get(19).object;
		assertEquals(112, yuv.width);
		assertEquals(64, yuv.height);
		assertEquals(100, theo.getFrameWidth());
		assertEquals(60, theo.getFrameHeight());
		assertEquals(2.0, theo.getFrameTime(), 1e-6); // end time of the last frame
		// opaque 0xAARRGGBB pixels, and the picture not all one colour
		int first = yuv.img.getInt(0);
		assertEquals(0xFF, first >>> 24);
		boolean differs = false;
		for (int i = 0; i < 100 * 60; i++)
			differs |= yuv.img.getInt(i * 4) != first;
		assertTrue(differs);
		theo.release();
	}

	@Test
	void vorbisTrackDecodesToPcm() throws Exception {
		VorbisDecoder vorbis = new VorbisDecoder();
		int bytes = 0, peak = 0;
		for (DecodeBuffer b : decodeClip(vorbis)) {
			java.nio.ShortBuffer pcm = java.nio.ByteBuffer.wrap(b.data, b.offset, b.length)
					.order(java.nio.ByteOrder.nativeOrder()).asShortBuffer();
			while (pcm.hasRemaining())
				peak = Math.max(peak, Math.abs(pcm.get()));
			bytes += b.length;
		}
		assertEquals(22050, vorbis.rate);
		assertEquals(1, vorbis.channels);
		assertEquals(2 * 44100, bytes, 2 * 2048);
		assertTrue(peak > 8000, "sine at full scale, got peak " + peak);
	}

	@Test
	void otherPacketsAreNotTakenForTheoraOrVorbis() {
		byte[] vorbisHeader = "\u0001vorbis".getBytes();
		byte[] theoraHeader = "\u0080theora".getBytes();
		assertFalse(new TheoNativeDecoder().canDecode(vorbisHeader, 0, vorbisHeader.length));
		assertFalse(new VorbisDecoder().canDecode(theoraHeader, 0, theoraHeader.length));
	}
}
