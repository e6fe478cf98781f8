package com.ralretia.gamelib;

import static org.junit.jupiter.api.Assertions.*;

import com.ralretia.gamelib.ogg.OggSoundClip;
import com.ralretia.util.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays clips through OpenAL Soft's wave-file output (ALSOFT_CONF = src/test/resources/alsoft.conf,
 * set by surefire: 44100 Hz stereo 16-bit into target/openal-wave.wav) and reads back the mix.
 */
class OpenALSoundEngineTest {

	static final String WAVE = "target/openal-wave.wav";
	static SoundEngine engine;
	static GameFrame frame;

	@BeforeAll
	static void start() throws Exception {
		OpenALSoundEngine.setup();
		engine = AbstractSoundEngine.getInstance();
		engine.init();
		// The program's JOGL frame, 30 frames a second: its render loop drives the engine.
		GraphicToolkit.setup(GraphicToolkit.JOGL);
		frame = GraphicToolkit.createGameFrame(false, 160, 120);
		frame.setConfig(new Config());
		frame.startRendering();
		frame.waitInit();
	}

	@AfterAll
	static void stop() throws Exception {
		frame.stopRendering();
		SwingUtilities.getWindowAncestor(frame.getPrimaryContainer()).dispose();
		// The frame is stopped before the engine is released, because its render loop drives the
		// engine.
		engine.release();
	}

	static File tone() throws Exception {
		return new File(OpenALSoundEngineTest.class.getResource("/sound/tone.ogg").toURI());
	}

	/** Size of the wave output so far, rounded down to a whole 4-byte frame. */
	static long mark() throws Exception {
		int start = dataStart();
		long len = new File(WAVE).length();
		// A frame is 4 bytes (stereo, 16-bit). For example, start 44 and length 1003 leave 959
		// data bytes; 959 % 4 = 3, so the mark is 1000.
		return len - (len - start) % 4;
	}

	static int dataStart() throws Exception {
		ByteBuffer b;
		// This spins until the file holds at least 100 bytes, enough to walk the header chunks.
		while ((b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(WAVE)))).limit() < 100) {
			Thread.sleep(10); // the device writes the header when it starts
		}
		b.order(ByteOrder.LITTLE_ENDIAN);
		// The walk starts past the 12-byte RIFF header and moves chunk by chunk (8 bytes plus the
		// chunk's size) until it reaches "data"; it returns where the samples begin.
		int pos = 12;
		while (b.getInt(pos) != 0x61746164) { // "data"
			pos += 8 + b.getInt(pos + 4);
		}
		return pos + 8;
	}

	/** {first, last} frame (from mark) whose left sample is not silent, and the peak. */
	static int[] heard(long from) throws Exception {
		Thread.sleep(150); // the wave writer runs a period behind the mixer
		byte[] all = Files.readAllBytes(Paths.get(WAVE));
		ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
		int first = -1, last = -1, peak = 0;
		// Only the left sample of each 4-byte frame is read. A value of 64 or less counts as
		// silence.
		for (int i = 0; from + 4 * i + 4 <= all.length; i++) {
			int s = Math.abs(b.getShort((int) from + 4 * i));
			if (s > 64) {
				if (first < 0) first = i;
				last = i;
			}
			peak = Math.max(peak, s);
		}
		return new int[] { first, last, peak };
	}

	@Test
	void playsAnOggClipToTheWaveOutput() throws Exception {
		int id = engine.register(new OggSoundClip(tone()));
		long from = mark();
		engine.playAndWait(id);
		int[] h = heard(from);
		// 10000 samples at 22050 Hz last 20000 frames at 44100 Hz.
		assertEquals(20000, h[1] - h[0] + 1, 400);
		assertTrue(h[2] > 1000, "peak " + h[2]);
	}

	@Test
	void streamsAClipLongerThanOneChunkToItsEnd() throws Exception {
		// 40000 bytes: one full 32 KB chunk and a short last one.
		byte[] pcm = new byte[40000];
		for (int i = 0; i < pcm.length / 2; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050.0));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		SoundClip clip = new SoundClip(pcm, new AudioFormat(22050, 16, 1, true, false));
		int id = engine.register(clip);
		long from = mark();
		engine.playAndWait(id);
		assertFalse(clip.isRunning());
		int[] h = heard(from);
		// 20000 samples at 22050 Hz become 40000 frames at 44100 Hz.
		assertEquals(40000, h[1] - h[0] + 1, 400);
	}

	@Test
	void effectsManagerPlaysAtTheRegisteredGainAndMutes() throws Exception {
		// The class is abstract, so an empty subclass is made. Names resolve against the directory
		// that holds tone.ogg.
		SoundEffectsManager<String> sfx = new AbstractSoundEffectsManager<String>(tone().getParentFile(), engine) {};
		sfx.register("full", "tone.ogg");
		sfx.register("half", "tone.ogg", 0.5f);
		long from = mark();
		sfx.playAndWait("full");
		int full = heard(from)[2];
		from = mark();
		sfx.playAndWait("half");
		// The half-gain effect peaks at half the full one, within 5 %.
		assertEquals(0.5, (double) heard(from)[2] / full, 0.05);

		// Mute is switched on for one play and back off at once, so later tests play unmuted.
		// While muted, no frame is above 64, so first is -1.
		engine.changeMuteSFX();
		from = mark();
		sfx.playAndWait("full");
		engine.changeMuteSFX();
		assertEquals(-1, heard(from)[0]);
	}

	@Test
	void musicSequencerLoopsItsClipUntilStopped() throws Exception {
		MusicSequencer music = new MusicSequencer();
		music.setSoundEngine(engine);
		music.register("theme", tone().getPath());
		long from = mark();
		music.play("theme");
		Thread.sleep(1200); // the clip lasts 0.45 s
		music.stop(5);
		Thread.sleep(300);
		int[] h = heard(from);
		// The clip is 20000 frames long, so more than 40000 audible frames means it looped at
		// least twice.
		assertTrue(h[1] - h[0] > 2 * 20000, "heard " + (h[1] - h[0]) + " frames");
		from = mark();
		// After stop and the 300 ms wait, nothing new reaches the file.
		assertEquals(-1, heard(from)[0]);
	}

	@Test
	void theRenderLoopFadesMusicInAndStopFadesItOut() throws Exception {
		MusicSequencer music = new MusicSequencer();
		music.setSoundEngine(engine);
		music.register("theme", tone().getPath());
		long from = mark();
		music.play("theme", 15); // half a second at 30 frames a second, across a loop; the loops keep its gain
		Thread.sleep(1500);
		music.stop(15);
		Thread.sleep(1150); // the fade, and the wave writer's period
		// the peak of each tenth of a second
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(WAVE))).order(ByteOrder.LITTLE_ENDIAN);
		// 4410 frames are a tenth of a second at 44100 Hz. Only whole tenths since the mark are
		// counted.
		int[] p = new int[(int) (b.limit() - from) / 4 / 4410];
		for (int i = 0; i < p.length * 4410; i++)
			p[i / 4410] = Math.max(p[i / 4410], Math.abs(b.getShort((int) from + 4 * i)));
		int full = Arrays.stream(p).max().getAsInt(), first = -1, last = -1;
		for (int i = 0; i < p.length; i++) {
			if (p[i] > 64) {
				if (first < 0) first = i;
				last = i;
			}
		}
		assertTrue(full > 1000, "peak " + full);
		// The first and last audible tenths peak below half of the loudest, which shows the fade
		// in and the fade out.
		assertTrue(p[first] < full / 2 && p[last] < full / 2, Arrays.toString(p));
		// More than 15 audible tenths (over 1.5 s), ending at least 3 tenths before the end of the
		// file, so the sound really stopped.
		assertTrue(last - first > 15 && last < p.length - 3, Arrays.toString(p));
	}

	@Test
	void musicPlaysAgainAfterItWasStopped() throws Exception {
		MusicSequencer music = new MusicSequencer();
		music.setSoundEngine(engine);
		music.register("theme", tone().getPath());
		music.play("theme");
		Thread.sleep(300);
		music.stop(5);
		Thread.sleep(500);
		long from = mark();
		music.play("theme");
		Thread.sleep(600);
		music.stop(5);
		Thread.sleep(300);
		assertTrue(heard(from)[2] > 1000, "peak " + heard(from)[2]);
	}

	@Test
	void aDamagedClipIsSkippedAndTheNextOnePlays() throws Exception {
		File damaged = File.createTempFile("damaged", ".ogg");
		damaged.deleteOnExit();
		// 100 zero bytes are not a readable Ogg stream.
		Files.write(damaged.toPath(), new byte[100]);
		SoundClip clip = new OggSoundClip(damaged);
		engine.playAndWait(engine.register(clip));
		assertFalse(clip.isRunning());
		long from = mark();
		engine.playAndWait(engine.register(new OggSoundClip(tone())));
		assertTrue(heard(from)[2] > 1000, "peak " + heard(from)[2]);
	}

	@Test
	void aMissingMusicFileIsRefused() {
		MusicSequencer music = new MusicSequencer();
		music.setSoundEngine(engine);
		RuntimeException e = assertThrows(RuntimeException.class, () -> music.register("theme", "sounds/missing.ogg"));
		// The file error is kept as the cause, and the name is left unregistered.
		assertInstanceOf(FileNotFoundException.class, e.getCause());
		assertFalse(music.isRegistered("theme"));
	}
}
