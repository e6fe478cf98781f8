/*
 * Decodes the tone resource with OggSoundClip and MultipleOggSoundClip. The tests check the
 * reported format, the byte count up to end of stream, and that a multi-file clip returns one file
 * per read and wraps round to the first.
 */
package com.ralretia.gamelib.ogg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class OggSoundClipTest {

	/** tone.ogg: 10000 samples of a 440 Hz tone, mono, 22050 Hz (oggenc -q 0). */
	static File tone() throws Exception {
		return new File(OggSoundClipTest.class.getResource("/sound/tone.ogg").toURI());
	}

	@Test
	void decodesToTheSampleCountAndRate() throws Exception {
		OggSoundClip clip = new OggSoundClip(tone());
		clip.setRunning(true);
		assertEquals(22050f, clip.getFormat().getSampleRate());
		assertEquals(1, clip.getFormat().getChannels());
		assertEquals(16, clip.getFormat().getSampleSizeInBits());
		byte[] buf = new byte[3000];
		int total = 0, n;
		// Reads repeat until a negative count marks the end of the stream.
		while ((n = clip.read(buf, 0, buf.length)) >= 0) {
			total += n;
		}
		// 10000 mono 16-bit samples at 2 bytes each give 20000 bytes.
		assertEquals(10000 * 2, total);
		assertEquals(0, clip.available());
		clip.setRunning(false);
	}

	@Test
	void multipleClipRollsOverToTheNextFile() throws Exception {
		MultipleOggSoundClip clip = new MultipleOggSoundClip(new File[] { tone(), tone() });
		clip.setRunning(true);
		// 32768 bytes is more than one file's 20000 decoded bytes, so each read stopping at
		// exactly 20000 shows that it ends at the file boundary.
		ByteBuffer chunk = ByteBuffer.allocateDirect(32768);
		for (int file = 0; file < 3; file++) { // the third read wraps to the first file
			chunk.clear();
			assertEquals(20000, clip.read(chunk, 0, chunk.capacity()));
			assertEquals(20000, chunk.position());
		}
		clip.setRunning(false);
	}
}
