package com.ralretia.gamelib;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

/**
 * The other engine the code offers, on javax.sound.sampled. Surefire points ALSA's default device
 * at a raw file (src/test/resources/asound.conf), which the test reads back.
 */
class JavaSampledSoundEngineTest {

	@Test
	void playsAClipThroughJavaSound() throws Exception {
		JavaSampledSoundEngine.setup();
		SoundEngine engine = AbstractSoundEngine.getInstance();
		engine.init();
		byte[] pcm = new byte[20000];
		for (int i = 0; i < pcm.length / 2; i++) {
			// This is a 440 Hz sine with amplitude 8000, stored as 16-bit signed little-endian
			// mono at 22050 Hz. The 10000 samples last about 0.45 s.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050.0));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		SoundClip clip = new SoundClip(pcm, new AudioFormat(22050, 16, 1, true, false));
		int id = engine.register(clip);
		// This thread calls renderSoundFrame about every 10 ms, as a render loop would, until it
		// is interrupted.
		Thread frames = new Thread(() -> {
			while (!Thread.interrupted()) {
				engine.renderSoundFrame();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		frames.start();
		engine.playAndWait(id);
		frames.interrupt();
		frames.join();
		assertFalse(clip.isRunning());

		byte[] out = Files.readAllBytes(Paths.get("target/alsa-out.raw"));
		ByteBuffer b = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
		int peak = 0;
		for (int i = 0; i + 1 < out.length; i += 2) {
			peak = Math.max(peak, Math.abs(b.getShort(i)));
		}
		// The raw output holds at least as many bytes as the clip. The expected peak is 8000 × 0.5
		// = 4000, give or take 200.
		assertTrue(out.length >= pcm.length, "wrote " + out.length);
		// The effects gain (0.5) is applied by the line's gain control.
		assertEquals(4000, peak, 200);
	}
}
