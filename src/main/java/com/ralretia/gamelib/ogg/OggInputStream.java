package com.ralretia.gamelib.ogg;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes an Ogg Vorbis stream (jorbis) into interleaved signed 16-bit PCM in the platform's
 * byte order. The headers are read by the constructor, so getRate and getFormat (the channel
 * count) are known at once.
 */
public class OggInputStream extends InputStream {

	/**
	 * Bytes asked of the input per read, and also the first size of the decoded buffer.
	 */
	private static final int CHUNK = 4096;

	private final InputStream fIn;
	private final SyncState fSync = new SyncState();
	private final StreamState fStream = new StreamState();
	private final Page fPage = new Page();
	private final Packet fPacket = new Packet();
	private final Info fInfo = new Info();
	private final Comment fComment = new Comment();
	private final DspState fDsp = new DspState();
	private Block fBlock;

	/**
	 * jorbis hands PCM back through this one-element array, laid out as [0][channel][sample].
	 */
	private final float[][][] fPcm = new float[1][][];
	private int[] fIndex;
	/**
	 * Decides which of the two bytes of each 16-bit sample goes first.
	 */
	private final boolean fBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

	/** Decoded bytes not yet handed out: fDecoded[fPos .. fEnd). */
	private byte[] fDecoded = new byte[CHUNK];
	private int fPos;
	private int fEnd;
	private boolean fEos;
	/**
	 * Samples per channel handed out so far, used to trim the last packet.
	 */
	private long fSamples;

	public OggInputStream(InputStream in) {
		fIn = in;
		fSync.init();
		fInfo.init();
		fComment.init();
		try {
			// A stream that is not Vorbis makes the constructor fail with an unchecked exception.
			readHeaders();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Synthesis needs all three headers, so it starts only after readHeaders.
		fDsp.synthesis_init(fInfo);
		fBlock = new Block(fDsp);
		// One read offset per channel, set by synthesis_pcmout.
		fIndex = new int[fInfo.channels];
	}

	public int getRate() {
		return fInfo.rate;
	}

	/** The channel count. */
	public int getFormat() {
		return fInfo.channels;
	}

	private void readHeaders() throws IOException {
		int headers = 0;
		// Vorbis has exactly three header packets. They may share or span pages, so pages are read
		// until all three are out.
		while (headers < 3) {
			if (!nextPage()) {
				throw new IOException("Not an Ogg Vorbis stream (headers incomplete)");
			}
			if (headers == 0) {
				// The stream takes its serial number from the first page read.
				fStream.init(fPage.serialno());
			}
			fStream.pagein(fPage);
			while (headers < 3 && fStream.packetout(fPacket) == 1) {
				if (fInfo.synthesis_headerin(fComment, fPacket) < 0) {
					throw new IOException("Not a Vorbis header");
				}
				headers++;
			}
		}
	}

	/** Fetches the next page into fPage; false at end of input. */
	private boolean nextPage() throws IOException {
		int res;
		// pageout returns 1 for a page, 0 when it needs more bytes, and -1 after skipping garbage;
		// on -1 it simply tries again.
		while ((res = fSync.pageout(fPage)) != 1) {
			if (res == 0) {
				int index = fSync.buffer(CHUNK);
				int n = fIn.read(fSync.data, index, CHUNK);
				// Both 0 and -1 from the input count as end of input.
				if (n <= 0) {
					return false;
				}
				fSync.wrote(n);
			}
		}
		return true;
	}

	/** Decodes until some bytes are pending or the stream ends. */
	private void decode() throws IOException {
		while (fPos == fEnd && !fEos) {
			int res = fStream.packetout(fPacket);
			if (res == 1) {
				// A packet that fails synthesis is not fed in, but PCM already pending is still
				// drained.
				if (fBlock.synthesis(fPacket) == 0) {
					fDsp.synthesis_blockin(fBlock);
				}
				int samples;
				while ((samples = fDsp.synthesis_pcmout(fPcm, fIndex)) > 0) {
					int keep = samples;
					// The last packet's granule position is the stream's length in samples.
					if (fPacket.e_o_s != 0 && fPacket.granulepos >= 0) {
						// For example, granulepos 1000 with 900 samples already out keeps 100 of a
						// 256-sample batch.
						keep = (int) Math.max(0, Math.min(samples, fPacket.granulepos - fSamples));
					}
					convert(keep);
					fSamples += keep;
					// All samples are consumed even when fewer are kept, so the trimmed tail is
					// dropped.
					fDsp.synthesis_read(samples);
				}
			} else if (res == 0) {
				// Decoding stops after the page marked end-of-stream, or when the input runs dry.
				if (fPage.eos() != 0 || !nextPage()) {
					fEos = true;
				} else {
					fStream.pagein(fPage);
				}
			}
		}
	}

	private void convert(int samples) {
		int channels = fInfo.channels;
		// Two bytes per sample per channel, e.g. 100 stereo samples need 400 bytes.
		int need = fEnd + samples * channels * 2;
		if (need > fDecoded.length) {
			// At least doubling keeps repeated appends cheap.
			byte[] bigger = new byte[Math.max(need, fDecoded.length * 2)];
			System.arraycopy(fDecoded, 0, bigger, 0, fEnd);
			fDecoded = bigger;
		}
		int out = fEnd;
		for (int i = 0; i < samples; i++) {
			for (int c = 0; c < channels; c++) {
				// Full scale ±1 maps to ±32767. Clamping catches decoded values that overshoot.
				int v = (int) (fPcm[0][c][fIndex[c] + i] * 32767f);
				v = Math.max(-32768, Math.min(32767, v));
				fDecoded[out + (fBigEndian ? 1 : 0)] = (byte) v;
				fDecoded[out + (fBigEndian ? 0 : 1)] = (byte) (v >> 8);
				out += 2;
			}
		}
		fEnd = out;
	}

	@Override
	public int read() throws IOException {
		// Returns the byte as 0 to 255, so a byte of 0xff is not mistaken for -1.
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	/** Fills up to len bytes, fewer only at the end of the stream; -1 once nothing is left. */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int done = 0;
		while (done < len) {
			decode();
			if (fPos == fEnd) {
				break;
			}
			int n = Math.min(len - done, fEnd - fPos);
			System.arraycopy(fDecoded, fPos, b, off + done, n);
			fPos += n;
			done += n;
			if (fPos == fEnd) {
				// Once drained, appends start from 0 again so the buffer does not grow with total
				// output.
				fPos = fEnd = 0;
			}
		}
		// A request for 0 bytes returns 0, not -1.
		return done == 0 && len > 0 ? -1 : done;
	}

	/**
	 * Puts up to len - off bytes (len is an end index, as in SoundClip) at the buffer's position,
	 * which advances only by the bytes read.
	 */
	public int read(ByteBuffer buffer, int off, int len) throws IOException {
		// Reads no more than fits in both the given range and the buffer's remaining space.
		byte[] temp = new byte[Math.min(len - off, buffer.remaining())];
		int read = read(temp, 0, temp.length);
		if (read > 0) {
			buffer.put(temp, 0, read);
		}
		return read;
	}

	/** Bytes decoded and ready; 0 only at the end of the stream. */
	@Override
	public int available() throws IOException {
		decode();
		return fEnd - fPos;
	}

	@Override
	public void close() throws IOException {
		// The decoder state is released before the input is closed.
		fStream.clear();
		fBlock.clear();
		fDsp.clear();
		fInfo.clear();
		fSync.clear();
		fIn.close();
	}
}
