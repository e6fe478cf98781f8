/*
 * Plays an Ogg input holding Theora video and Vorbis audio using three threads, and draws its
 * frames with OpenGL. The demuxer thread reads the input in 4096-byte chunks and splits it into
 * pages and then packets for each logical stream. It puts each packet on a video or audio queue,
 * according to which decoder claimed that stream. The video consumer decodes packets and sleeps
 * until each frame is due on a media clock. It then hands the frame to renderFrame, which runs on
 * the GL thread, through a one-slot queue and a two-party barrier. The audio consumer fills a ring
 * buffer, and once enough audio is buffered it registers this object with the sound engine, which
 * pulls samples through read.
 */
package com.ralretia.video;

import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.Platform;
import com.ralretia.gamelib.SoundClip;
import com.ralretia.gamelib.jogl.JOGLES2GraphicContext;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.gamelib.jogl.JOGLTextureCapabilities;
import javax.sound.sampled.AudioFormat;
import com.ralretia.util.BlockingQueue;
import com.ralretia.util.Log;
import com.ralretia.util.RingBuffer;
import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends SoundClip so the object registered with the sound engine is also the one serving the
 * movie's decoded audio.
 */
public class Theora extends SoundClip  {

	static final private Logger log = LoggerFactory.getLogger("Theora");
	static final private Logger logAudio = LoggerFactory.getLogger("Theora-audio");
	static final private Logger logVideo = LoggerFactory.getLogger("Theora-video");
	static final private Logger logDemux = LoggerFactory.getLogger("Theora-demux");
	
	// bounds
	// pos in windows for the movie
	private int fWindowWidth, fWindowHeight;
	/**
	 * Top-left corner of the area the movie is centred in; fWindowWidth and fWindowHeight give its
	 * size, and setBounds changes all four.
	 */
	private int fX, fY;
	
	// Sound clip number associated with movie
	private int fClip = -1;

	// Ogg packets waiting to be decoded
	private BlockingQueue fVideoQueue = new BlockingQueue(100, BlockingQueue.HARD_LIMIT);
	/**
	 * Packet queues filled by the demuxer and drained by the two consumer threads; video holds up
	 * to 100 packets, audio 20.
	 */
	private BlockingQueue fAudioQueue = new BlockingQueue(20, BlockingQueue.HARD_LIMIT);

	/**
	 * Set only when the file-name constructor opened the stream itself, so release closes only
	 * streams this object opened.
	 */
	private boolean fStreamOpen;
	
	/**
	 * One-slot handoff of a decoded frame from the video thread to renderFrame; both sides then
	 * await fFrameRendezVous once the frame is in the texture.
	 */
	private java.util.concurrent.BlockingQueue<TheoNativeDecoder.YUVBuffer> fFrameQueue = new ArrayBlockingQueue<TheoNativeDecoder.YUVBuffer>(1);
	private CyclicBarrier fFrameRendezVous = new CyclicBarrier(2); // 1 video + 1 for render
	/**
	 * Makes the end-of-input fade request happen once.
	 */
	private boolean fFaded = false;
	
	private Thread fVideoConsumer;
	private Thread fAudioConsumer;
	private Thread fDemuxer;
	
	/**
	 * Set by release; after it renderFrame returns false at once.
	 */
	private boolean fShutdowned = false;
	
	private double fLatency;
	private RingBuffer fRingBuffer;
	
	private boolean fPaused;
	
	private boolean fAllowedStream[] = null;
	
	static final private int BUFFSIZE = 4096;
	private InputStream inputStream;

	private TheoNativeDecoder theoDecoder;
	private VorbisDecoder vorbisDecoder;

	private SyncState oy; // sync and verify incomming physical bitstream
	private Vector<OggStream> streams; // take physical pages, weld into a logical
	// stream of packets

	private Page og; // one Ogg bitstream page. Vorbis packets are inside
	private Packet op; // one raw packet of data for decode

	private boolean stopping; // set when playback is stopping

	/**
	 * Set once the demuxer has stopped; each consumer then exits as soon as its queue is empty.
	 */
	protected boolean fDemuxFinished;
	
	/**
	 * Set when playback is over; the next renderFrame then tears everything down.
	 */
	protected boolean fMovieFinished;
	
	/**
	 * Pixel aspect ratio from the decoder, used for the drawn height; both become 1 when equal.
	 */
	private int ratioDen;
	private int ratioNum;
	/**
	 * Platform time at which the pause began, used by setPause to shift fStartTime.
	 */
	private long fPauseTime;
	
	ByteBuffer imgBuffer;
	
	/**
	 * Texture coordinates of the picture region, set by createFrame: normalised to 0..1 for
	 * power-of-two textures, in pixels for rectangle targets.
	 */
	private float glwidth;
	private float glheight;

	private float gloffx;
	private float gloffy;

	/**
	 * Size of the decoded image buffer; framewidth and frameheight are the visible picture size
	 * reported by the decoder.
	 */
	private int width;
	private int height;

	private int framewidth;
	private int frameheight;


	/**
	 * Only stores the placement: no stream is set and no thread started, so this form needs
	 * setStream and then start.
	 */
	public Theora(int x, int y, int windowWidth, int windowHeight) {
		fX = x;
		fY = y;
		fWindowWidth = windowWidth;
		fWindowHeight = windowHeight;
	}
	
	/**
	 * Opens the file itself and starts playback at once.
	 */
	public Theora(String fileName, int x, int y, int windowWidth, int windowHeight) {
		this(x,y,windowWidth, windowHeight);
		try {
			inputStream = new BufferedInputStream(new FileInputStream(fileName));
			fStreamOpen = true;
		} catch (IOException ioe) {
			System.out.println("IOException:" + ioe);
			// A movie that can't be opened ends at once.
			fMovieFinished = true;
		}
		// Runs even if opening failed; the demuxer then finds a null stream and does nothing.
		start();
	}

	/**
	 * Takes a stream owned by the caller: fStreamOpen stays false, so release won't close it.
	 */
	public Theora(InputStream in, int x, int y, int windowWidth, int windowHeight) {
		this(x,y,windowWidth, windowHeight);
		inputStream = in;
		start();
	}

	/**
	 * Has to happen before start, since the demuxer thread reads inputStream.
	 */
	protected void setStream(InputStream in) {
		inputStream = in;
	}
	
	/**
	 * Builds the Ogg sync state and both decoders that all three threads share.
	 */
	protected void init() {
		oy = new SyncState();
		oy.init(); // Now we can read pages
		streams = new Vector<OggStream>();
		og = new Page();
		op = new Packet();
		theoDecoder = new TheoNativeDecoder();
		theoDecoder.init();
		vorbisDecoder = new VorbisDecoder();
		vorbisDecoder.init();

	}

	/**
	 * init runs before any thread starts, so every thread sees the sync state and decoders already
	 * built.
	 */
	protected void start() {
		init();
		fVideoConsumer = new Thread(new VideoConsumer(), "OggVideoConsumer");
		fVideoConsumer.start();

		fAudioConsumer = new Thread(new AudioConsumer(), "OggAudioConsumer");
		fAudioConsumer.start();

		fDemuxer = new Thread(new Demuxer(), "OggDemuxer");
		fDemuxer.start();
	}

	/**
	 * Each step sits in its own try so a failure doesn't skip the rest; interrupt wakes threads
	 * from sleeps and waits, and stopping makes their loops exit.
	 */
	public void stop() {
		log.debug("Theroa.stop");
		stopping = true;

		try {
			fDemuxer.interrupt();
			log.debug("Theroa.stop: demuxer interrupted");
		} catch (Exception e) {}
		try {
			log.debug("Theroa.stop: videoconsumer to be interrupted");
			fVideoConsumer.interrupt();
			log.debug("Theroa.stop: videoconsumer interrupted");
		} catch (Exception e) {}
		try {
			if (fClip != -1) {
				AbstractSoundEngine.getInstance().stop(fClip);
			}
			log.debug("Theroa.stop: audioconsumer to be interrupted");
			fAudioConsumer.interrupt();
			log.debug("Theroa.stop: audioconsumer interrupted");
			fClip = -1;
		} catch (Exception e) {}
		fDemuxFinished = true;
		fMovieFinished = true;
		log.debug("Theroa.stop:end");
	}
	
	/**
	 * Logical stream for one serial number: its StreamState rebuilds packets from pages, and bos
	 * stays true until the first packet has picked the decoder.
	 */
	class OggStream {

		public int serialno;
		public StreamState os;
		public boolean bos;

		Decoder decoder;

		public OggStream(int serial) {
			serialno = serial;
			os = new StreamState();
			os.init(serial);
			os.reset();
			bos = true;
		}
	}
	
	/**
	 * Calls demux until it returns false; any exception, including an unknown stream type, ends
	 * the movie.
	 */
	public class Demuxer implements Runnable {

		@Override
		public void run() {
			if (inputStream != null) {
				try {
					while (demux(inputStream));
					fDemuxFinished = true;
				} catch (Exception ere) {
					System.out.println("error: " + ere);
					fDemuxFinished = true;
					fMovieFinished = true;
				}
				fMovieFinished = true;
				Log.logDebug("Exiting Demuxer");
			}
		}

	}

	/**
	 * Decodes video packets in order and paces them against the media clock.
	 */
	public class VideoConsumer implements Runnable {

		@Override
		public void run() {
			while (!stopping) {
				try {
					// Keeps going while the demuxer may still add packets or the queue holds some;
					// when neither holds, the movie is finished.
					if (!fDemuxFinished || !fVideoQueue.isEmpty()) {
						
						synchronized (Theora.this) {
							// Waits on the Theora monitor while paused; setPause's notifyAll wakes
							// it.
							while (isPaused()) {
								try {
									Theora.this.wait();
								} catch (InterruptedException ie) {
									break;
								}
							}
							// A stop during the pause wait exits without taking another packet.
							if (stopping) {
								break;
							}
						}
						
						DecodeBuffer buf = (DecodeBuffer) fVideoQueue.dequeue();
						
						logVideo.trace("Decoding: {}", buf);
						
						DecodeBuffer decodedBuf = theoDecoder.decode(buf);
						
						logVideo.trace("Decoded: {}", buf);
						
						double frametime = theoDecoder.getFrameTime();
						logVideo.trace("frame at: {} ", frametime);
						
						if (decodedBuf != null) {
							// Sleeps until the frame is due; a late frame is only logged.
							if (waitForMediaTime(frametime)) {
								logVideo.trace("sent to display frame {}", decodedBuf );

								// put waits while renderFrame hasn't yet taken the previous frame.
								fFrameQueue.put((TheoNativeDecoder.YUVBuffer)decodedBuf.object);

								logVideo.trace("other side took the frame");

								try {
									logVideo.trace("awaiting the frame creation");
									// Waits until renderFrame has uploaded the frame, so the next
									// packet is decoded only after that.
									fFrameRendezVous.await();
									logVideo.trace("awaiting the frame created");
								} catch (BrokenBarrierException bbe) {
									log.error("a bbe has been raised");
									break;
								} finally {
									// Reset leaves the barrier reusable for the next frame, even
									// after it broke.
									fFrameRendezVous.reset();
								}

								logVideo.trace("buf.free");
								buf.free();

								logVideo.trace("after frame sync");
								
							} else {
								log.debug("SKIPPING FRAME: {} too late: {}", framenr, frametime);
							}
						}
						// Counts every packet, including those yielding no frame.
						framenr++;
						
					} else {
						fMovieFinished = true;
						break;
					}
				} catch (InterruptedException ere) {
					log.warn("video consummer InterruptedException: "+ere);
					break;
				}
			}
			log.info("Exiting VideoConsumer");
		}

	}

	/**
	 * Decodes Vorbis packets into the ring buffer that read serves.
	 */
	public class AudioConsumer implements Runnable {
		
		/**
		 * True until the clip has been started, so registration happens once.
		 */
		private boolean fPreQueue = true;

		@Override
		public void run() {
			while (!stopping) {
				try {
					if (!fDemuxFinished || !fAudioQueue.isEmpty()) {

						synchronized (Theora.this) {
							while (isPaused()) {
								try {
									Theora.this.wait();
								} catch (InterruptedException ie) {
									break;
								}
							}
							if (stopping) {
								break;
							}
						}

						DecodeBuffer buf = (DecodeBuffer) fAudioQueue.dequeue();
						// A null dequeue is skipped; the loop then re-checks stopping and the
						// queue state.
						if (buf == null) {
							continue;
						}

						logAudio.trace("AUDIO Decoding: {}", buf);

						DecodeBuffer decodedBuf = vorbisDecoder.decode(buf);

						logAudio.trace("AUDIO Decoded: {}", buf);
						
						if (decodedBuf != null) {
							// Allocated on the first decoded output because it needs the decoder's
							// channels and rate. For stereo: 64 * 4096 = 262144 frames (already a
							// power of two), times 4 bytes gives 1048576 bytes, and fLatency at
							// 44100 Hz is 262144 / 44100 / 2, about 2.97.
							if (fRingBuffer == null) {
								logAudio.trace("AUDIO allocating RingBuffer");
								int samplesPerFrame = vorbisDecoder.channels;
								int bytesPerFrame = 2 * samplesPerFrame;
								int minNumBuffers = 64; /* we need at least two pa buffers */
								
								int numFrames = minNumBuffers * 4096;
								numFrames = get2Fold(numFrames);
								
								fLatency = ((double) numFrames) / vorbisDecoder.rate / vorbisDecoder.channels;
								
								log.debug("AUDIO RingBuffer size: " + "samplesPerFrame: " + samplesPerFrame + ", bytesPerFrame: " + bytesPerFrame
										+ " numFrames " + numFrames + " latency: " + fLatency);
								fRingBuffer = new RingBuffer(numFrames * bytesPerFrame);
								// 16-bit signed PCM in native byte order, matching the 2 bytes per
								// sample counted above.
								fFormat = new AudioFormat(vorbisDecoder.rate, 16, vorbisDecoder.channels, true, (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN));
							}
							
							int maxBytesToWrite = 0;
							// Keeps the granule position of the first packet that carries one.
							if ((buf.time_offset != -1) && (fAudioTimeStamp == -1)) {
								fAudioTimeStamp = buf.time_offset;
							}
							int loop = 0;
							int nwritten = 0;
							// Writes the whole packet, waiting in 60 ms steps while the buffer is
							// full until the sound engine has read from it.
							while (nwritten < buf.length) {
								while ((maxBytesToWrite = fRingBuffer.writeAvailable()) == 0) {
									Log.logDebug("AUDIO RingBuffer no avail entering busy loop: " + loop);
									Thread.sleep(60);
									loop++;
								}
								logAudio.trace("AUDIO RingBuffer write avail: {}", maxBytesToWrite);
								if (maxBytesToWrite > 0) {
									nwritten += fRingBuffer.write(buf.data, buf.offset + nwritten, buf.length - nwritten);
									logAudio.trace("AUDIO RingBuffer written: {}", nwritten);
								}
							}

							// Starts the clip once, after more than 64000 bytes are buffered and
							// the current packet has a granule position, so playback begins with
							// audio in reserve.
							if ( (fClip == -1) && (fPreQueue) && 
									(buf.time_offset != -1) && (fRingBuffer.readAvailable() > 64000)){ 
								fPreQueue = false;
								
								logAudio.trace("AUDIO clip not started ");
		
								fClip = AbstractSoundEngine.getInstance().register(Theora.this);
								try {
									AbstractSoundEngine.getInstance().play(fClip, false);
									logAudio.trace("AUDIO clip STARTED ");
								} catch (Exception e) {
									Log.logDebug(e);
								}
							}
							logAudio.trace("AUDIO buf free");
							buf.free();
						}
					} else {
						fMovieFinished = true;
						break;
					}
				} catch (InterruptedException ere) {
					log.warn("InterruptedException: "+ere);
					break;
				}
			}
			log.info("Exiting AudioConsumer");
		}
	}

	/**
	 * Deletes the texture, so it runs on the GL thread; it also stops the clip, drops queued
	 * packets, releases the video decoder and closes the stream only if it was opened here.
	 */
	public void release(GL gl) {
		if (fClip != -1) {
			AbstractSoundEngine.getInstance().stop(fClip);
		}
		log.info("release...");
		log.info("releasing texture");
		int[] tmp=new int[1];
		tmp[0]=fTextureID;
		gl.glDeleteTextures(1, tmp, 0);			
		log.info("flush queues...");
		fVideoQueue.flush();
		fAudioQueue.flush();
		log.info("release decoders...");
		if (theoDecoder != null) {
			theoDecoder.release();
		}
		if (fStreamOpen) {
			try {
				inputStream.close();
			} catch (IOException ioe) {
				Log.logDebug(ioe);
			}
		}
		inputStream = null;
		fShutdowned = true;
	}
	
	/**
	 * Runs on the GL thread once per display frame; returns false once shut down, finished or when
	 * the frame handoff fails, true otherwise.
	 */
	public boolean renderFrame(JOGLGraphicContext gc) {
		GL2 gl = gc.getGL().getGL2();
		JOGLTextureCapabilities caps = gc.getTextureCapabilities();
		gc.resetOperationState();

		if (fShutdowned) {
			log.debug("Theora shutdowned");
			return false;
		}
		if (fMovieFinished) {
			log.debug("Theora movie finished");
			// Setting stopping first makes the video loop exit instead of taking another packet
			// after the interrupt.
			stopping = true;
			// The video thread may still decode or hand over a frame: it is woken from the barrier
			// and waited for, so it neither stays there nor uses the decoder released below.
			fVideoConsumer.interrupt();
			try {
				fVideoConsumer.join();
			} catch (InterruptedException ie) {
				log.warn("render thread ie");
			}
			// Drops a frame the video thread may have handed over before it exited.
			fFrameQueue.clear();
			release(gl);
			return false;
		}

		// for debug
		if (!firstProfiledFrame) {
			// Logs frames per second every 30 calls: 30 calls in 1.2 s logs 25.
			if (++profiledFrameCount == 30) { // each 30 frames
				long endTimeMillis = System.currentTimeMillis();
				double secs = ((endTimeMillis - startTimeMillis) / 1000.0);
				double fps = 30 / secs;
				Log.logDebug("fps: " + fps);
				profiledFrameCount = 0;
				startTimeMillis = System.currentTimeMillis();
			}
		}
		else {
			startTimeMillis = System.currentTimeMillis();
			firstProfiledFrame = false;
		}
		
		TheoNativeDecoder.YUVBuffer newframe = null;
		// poll doesn't block, so a call with no new frame redraws the last texture.
		if ((newframe = fFrameQueue.poll()) != null) {
			logVideo.trace("frame has been decoded and sent to render thread");
			createFrame(gl, newframe, caps);
			logVideo.trace("frame in texture");
			try {
				logVideo.trace("triggering cyclic barrier");
				// Second party of the barrier: lets the video thread go on once the frame is in
				// the texture.
				fFrameRendezVous.await();
				logVideo.trace("cyclic barrier triggered");
			} catch (BrokenBarrierException bbe) {
				log.warn("redner thread bbe");
				return false;
			} catch (InterruptedException ie) {
				log.warn("render thread ie");
				return false;
			}
		}

		// Draws only after createFrame made the texture, so the size and aspect fields are set.
		if (fTextureID != -1) {
			int target = caps.getTarget();

			int w = fWindowWidth;
			// Width is the window width capped at 1.5 times the picture width, height follows the
			// aspect ratio, and the quad is centred. Example: window 1280x720, picture 640x360 at
			// 1:1 gives w 960, h 540, x fX + 160, y fY + 90.
			if (w > 1.5 * framewidth) {
				w = (int)(1.5 * framewidth);
			}
			int h = ((frameheight * w * ratioDen) / (framewidth * ratioNum));
			int x = fX  + ((fWindowWidth - w) >> 1);
			int y = fY	+ ((fWindowHeight - h) >> 1);

			// handle OpenGL ES differently here
			if (gc instanceof JOGLES2GraphicContext) {
				JOGLES2GraphicContext gces2 = (JOGLES2GraphicContext)gc;
				gces2.drawImage(fTextureID, x, y, w, h);
			} else {
				// @todo: remove old glbegin/end
				gl.glEnable(target);	 
				gl.glBindTexture(target,fTextureID);
				gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
				gl.glColor4f(1f, 1f, 1f, 1f);
				gl.glEnable(target);
				gl.glBegin(GL2.GL_QUADS);	
				// Corners come from createFrame, so only the picture region is drawn, not the
				// texture padding.
				gl.glTexCoord2f(gloffx, gloffy);
				gl.glVertex2f(x, y);
				gl.glTexCoord2f(gloffx, glheight);
				gl.glVertex2f(x, y + h);
				gl.glTexCoord2f(glwidth, glheight);
				gl.glVertex2f(x+w, y + h);
				gl.glTexCoord2f(glwidth, gloffy);
				gl.glVertex2f(x+w, y);
				gl.glEnd();
				gl.glDisable(target);
				gl.glFlush();
			}
		}
		return true;
	}

	/**
	 * Feeds raw bytes to the Ogg sync layer; null data signals end of input.
	 */
	protected boolean demux(byte[] data, int off, int len) throws InterruptedException {
		// With null data nothing is fed; it sleeps 10 ms per queued video packet (at least 10 ms)
		// and returns true once both queues are empty.
		if (data == null) {
			int size = fVideoQueue.size();
			Thread.sleep(size >= 1 ? size * 10 : 10);
			return (fAudioQueue.isEmpty() && fVideoQueue.isEmpty());
		}
		// Reserves BUFFSIZE bytes in the sync buffer, so len has to stay within BUFFSIZE.
		int index = oy.buffer(BUFFSIZE);
		System.arraycopy(data, off, oy.data, index, len);
		oy.wrote(len);
		return demux();
	}

	protected boolean demux(InputStream in) throws IOException, InterruptedException {

		int index;

		// With no stream it returns true without reading.
		if (inputStream == null) {
			return true;
		}

		index = oy.buffer(BUFFSIZE);
		logDemux.trace("reading {} {}", index, BUFFSIZE);
		// Reads at most BUFFSIZE bytes into the reserved space; wrote then tells the sync state
		// how many are valid.
		int read = in.read(oy.data, index, BUFFSIZE);
		// End of input: the first time, asks the sound engine to fade the clip, passing the video
		// queue length. It then sleeps 10 ms per queued video packet (30 packets, 300 ms) and
		// returns true while either queue holds packets, so the demuxer thread waits for the
		// consumers to drain them.
		if (read < 0) {
			Log.logDebug("Vqueue: "+fVideoQueue.size());
			int size = fVideoQueue.size();
			if (!fFaded) {
				fFaded = true;
				if (fClip != -1) {
					AbstractSoundEngine.getInstance().setFade(fClip,  size, 0,  true);	
				}
			}
			Thread.sleep(size >= 1 ? size * 10 : 10);
			return (!fAudioQueue.isEmpty() || !fVideoQueue.isEmpty());
		}
		logDemux.trace("read {}", read);
		oy.wrote(read);
				
		return demux();
	}

	/**
	 * Pulls each complete page from the sync state and each packet from its stream, routing
	 * packets by the decoder that claimed the stream; returns false when the stream rejects a page
	 * or when stopping.
	 */
	protected boolean demux() throws InterruptedException {
		// : stream <->page <-> packet
		while (!stopping) {
			int result = oy.pageout(og);
			// 0 means the buffered bytes hold no complete page yet, so the caller reads more.
			if (result == 0) {
				break; /*
				 * need more data. of course it's better if you
				 * start a new read--we'll just spin...
				 */
			}
			// A page result of -1 is skipped and the loop asks for the next page.
			if (result == -1) {
				// missing or corrupt data at this page position
			} else {

				// can safely ignore errors at
				// this point

				int serial = og.serialno();
				OggStream stream = null;
				// Finds the stream with this page's serial number, leaving stream null if none
				// matches.
				for (int i = 0; i < streams.size(); i++) { // should be unrolled
					// in a switch for >2.
					// loops
					stream = (OggStream) streams.elementAt(i);
					if (stream.serialno == serial) {
						break;
					}
					stream = null;
				}

				// An unseen serial number starts a new logical stream.
				if (stream == null) {
					System.out.println("new stream " + serial);
					stream = new OggStream(serial);
					streams.addElement(stream);
				}

				result = stream.os.pagein(og);
				if (result < 0) {
					// error; stream
					// version mismatch
					// perhaps
					System.err
					.println("Error reading first page of Ogg bitstream data.");
					return false;
				}

				while (!stopping) {
					result = stream.os.packetout(op);

					if (result == 0) {
						break; /*
						 * need more data; will fall through if the page is
						 * finished
						 */
					}
					if (result == -1) {

						System.out.println("ogg error: packetout gave " + result);
						// missing or corrupt data at this page position
						continue;

					}

					// The first packet of a stream picks its decoder: Theora is tried first, then
					// Vorbis; any other codec throws, which ends the demuxer.
					if (stream.bos) {
						// identify the codec

						if (theoDecoder.canDecode(op.packet_base, op.packet, op.bytes)) {
							stream.decoder = theoDecoder;
						} else 	if (vorbisDecoder.canDecode(op.packet_base, op.packet, op.bytes)) {
							stream.decoder = vorbisDecoder;
						} else {
							throw new RuntimeException("unkown stream type");
						}
						// initialize the codec
						stream.decoder.init();
						stream.bos = false;
					}

					logDemux.trace("granulepos {} decoder {}",op.granulepos, stream.decoder );

					// decode packet
					if (stream.decoder != null) {
						// Copies the bytes because op is reused by the next packetout; granulepos
						// goes into time_offset and timestamp stays -1.
						DecodeBuffer data = DecodeBuffer.create();
						data.copyData(op.packet_base, op.packet, op.bytes);
						data.time_offset = op.granulepos;
						data.timestamp = -1;

						if (stream.decoder instanceof TheoNativeDecoder) {

							logVideo.trace("Enqueueing Video: {} QZ: {}",
									data, fVideoQueue.size());

							fVideoQueue.enqueueAndBlock(data);

						} else if (stream.decoder  instanceof  VorbisDecoder) {

							logAudio.trace("Enqueueing Audio: {} QZ: {}",
									data, fAudioQueue.size());

							fAudioQueue.enqueueAndBlock(data);
						}
					}
				}
			}
		}
		// False only when stopping, which ends the demuxer loop.
		return !stopping;
	}

	@Override
	public synchronized boolean isPaused() {
		return fPaused;
	}
	
	/**
	 * Pauses or resumes the clip and keeps paused time out of the media clock. Example: paused at
	 * 10000 ms and resumed at 12000 ms adds 2000 to fStartTime, so getTime carries on from where
	 * it stopped.
	 */
	public synchronized void setPause(boolean pause) {
		if (pause) {
			AbstractSoundEngine.getInstance().pause(getClipIndex());
			fPauseTime = Platform.getTime();
		} else {
			AbstractSoundEngine.getInstance().unpause(getClipIndex());
			if (fStartTime == 0) {
				fStartTime = 0;
			} else {
				fStartTime += (Platform.getTime() - fPauseTime);
			}
		}

		fPaused = pause;
		
		// Wakes consumer threads waiting in their pause loops.
		notifyAll();
	}

	/**
	 * Copies a decoded frame into the texture, creating it on first use, and records the picture
	 * region and aspect for renderFrame.
	 */
	public void createFrame(GL gl, TheoNativeDecoder.YUVBuffer yuv, JOGLTextureCapabilities caps) {
		if ((yuv == null) || (yuv.img == null)) {
			logVideo.trace("buf is null");
			return;
		}

		boolean first = false;

		if ( fTextureID == -1) {
			int[] tmp=new int[1];
			gl.glGenTextures(1, tmp, 0);
			fTextureID= tmp[0];
			first = true;
			logVideo.trace("Creating texutre: {}", fTextureID);
		}
		
		ByteBuffer img = yuv.img;
		IntBuffer intBuf = img.asIntBuffer();
		intBuf.rewind();

		width = yuv.width;
		height = yuv.height;

		// Non-rectangle textures are padded to powers of two: a 640x360 image uses a 1024x512
		// texture.
		int texwidth = caps.isRectangle() ? width : get2Fold(width);
		int texheight = caps.isRectangle() ? height : get2Fold(height);

		framewidth = theoDecoder.getFrameWidth();
		frameheight = theoDecoder.getFrameHeight();

		ratioDen = theoDecoder.getAspectDen();
		ratioNum = theoDecoder.getAspectNum();

		// Equal values, including both zero, become 1:1, so renderFrame's height formula never
		// divides by zero for them.
		if (ratioDen == ratioNum) {
			ratioDen = ratioNum = 1;
		}

		int target = caps.getTarget();
		// Mac OSX work around @todo: look if it's still needed?
		boolean useRectangle = caps.isRectangle() && (target != GL2.GL_TEXTURE_2D);

		gl.glBindTexture(target, fTextureID);
		gl.glTexParameteri(target, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR);
		gl.glTexParameteri(target, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR);
		// Rows in the buffer are width pixels long, even when only the picture region is uploaded.
		gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, width);
		gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 4);

		if (Platform.isMacOSX() && useRectangle) {
			gl.glTexParameteri(target, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(target, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_EDGE);
			// Apple texture storage hint and client storage
			gl.glTexParameteri(target, GL2.GL_TEXTURE_STORAGE_HINT_APPLE, GL2.GL_STORAGE_SHARED_APPLE);
			gl.glPixelStorei(GL2.GL_UNPACK_CLIENT_STORAGE_APPLE, 1);
		}
		// The first upload allocates storage at the padded size, passing pixels only on macOS or
		// for rectangle targets; later frames replace just the picture region with
		// glTexSubImage2D.
		if (first) {
			if (Platform.isMacOSX()){
				gl.glTexImage2D(target, 0, GL2.GL_RGB, texwidth, texheight, 0,
						GL2.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, intBuf);
			} else {
				gl.glTexImage2D(target, 0, GL2.GL_RGB, texwidth,	texheight, 0,
						GL2.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, caps.isRectangle()?intBuf:null);
			}
		} else {
			// Skip values move the read start to the picture region's offset inside the image
			// buffer.
			gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, theoDecoder.getOffsetY());
			gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, theoDecoder.getOffsetX());

			gl.glTexSubImage2D(target, 0, theoDecoder.getOffsetX(), theoDecoder.getOffsetY(), theoDecoder.getFrameWidth(), theoDecoder.getFrameHeight(), 
					GL2.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, intBuf);
		}
		// Reset so other uploads don't read with this frame's row length and offsets.
		gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, 0);
		gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, 0);
		gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, 0);
		gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);

		// Mac OSX work around
		if (Platform.isMacOSX() && useRectangle) {
			gl.glPixelStorei(GL2.GL_UNPACK_CLIENT_STORAGE_APPLE, 0);
		}

		// Example: offset 0 and picture width 640 in a 1024-wide texture gives gloffx 0 and
		// glwidth 0.625; rectangle targets keep 0 and 640.
		gloffx = useRectangle ? theoDecoder.getOffsetX() : (float)theoDecoder.getOffsetX() / texwidth;
		gloffy = useRectangle ? theoDecoder.getOffsetY() : (float)theoDecoder.getOffsetY() / texheight;
		glwidth = useRectangle ? theoDecoder.getFrameWidth() : (float)theoDecoder.getFrameWidth() / texwidth;
		glheight = useRectangle ? theoDecoder.getFrameHeight() : (float)theoDecoder.getFrameHeight() / texheight;

		logVideo.trace("GLImage: {},{}", glwidth, glheight);
	}

	/**
	 * Smallest power of two at least fold, never below 2: 640 gives 1024, 480 gives 512, 0 gives
	 * 2.
	 */
	private static final int get2Fold(int fold) {
		int ret = 2;
		while (ret < fold) {
			ret *= 2;
		}
		return ret;
	}

	/**
	 * -1 until createFrame generates the texture.
	 */
	private int fTextureID = -1;
	private boolean firstProfiledFrame;
	private int profiledFrameCount;
	private long startTimeMillis;

	/**
	 * Platform time when the media clock started; 0 means not yet started, and getTime starts it
	 * on its first call.
	 */
	private long fStartTime = 0;
	private long fAdjustTime = 0;

	/**
	 * Granule position of the first audio packet that has one, -1 until set.
	 */
	private long fAudioTimeStamp = -1;

	private int framenr;


	/**
	 * Seconds since the clock started, minus fAdjustTime: start 5000 ms and now 6500 ms gives 1.5.
	 */
	private double getTime() {
		double curtime = 0;
		if (fStartTime == 0) {
			fStartTime = Platform.getTime();
		}
		curtime = (0.001 * (Platform.getTime() - fStartTime - fAdjustTime));
		return curtime;
	}

	/**
	 * Sleeps until 5 ms before the frame is due, at most 500 ms per call: frametime 2.0 with clock
	 * 1.9 sleeps 95 ms.
	 */
	private boolean waitForMediaTime(double frametime) throws InterruptedException {
		logVideo.trace("waitForMediaTime: at {} getTime(): {}", Platform.getTime(), getTime());
		if (frametime < getTime()) {
			Log.logDebug("Frame ready too late: "+frametime+" - "+getTime());
		} else {
			long milliseconds = ((long) ((frametime - getTime()) * 1000)) - 5;
			if (milliseconds > 500) { // @todo: handle this case
				milliseconds = 500;
			}
			if (milliseconds > 0) {
				logVideo.trace("Hum, WAITING for : {}", milliseconds);
				Thread.sleep(milliseconds);
			}
		}
		return true;
	}


	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		logAudio.trace("reading ringBuffer...");		
		return fRingBuffer.read(buffer, off, len);
	}


	public int read(ByteBuffer buffer, int off, int len) throws IOException {
		int n = fRingBuffer.read(buffer, off, len);
		logAudio.trace("reading ringBuffer: "+len+" / "+n+ " at: "+Platform.getTime());
		return n;
	}

	@Override
	public int available() throws IOException {
		return fRingBuffer.readAvailable();
	}



	@Override
	public void reset() {
	}

	public boolean[] getAllowedStream() {
		return fAllowedStream;
	}

	public void setAllowedStream(boolean[] allowedStream) {
		fAllowedStream = allowedStream;
	}

	/**
	 * Synchronized on the same monitor as the pause state; renderFrame uses the new values on its
	 * next call.
	 */
	public synchronized void setBounds(int x, int y, int width, int height) {
		fX = x;
		fY = y;
		fWindowWidth = width;
		fWindowHeight = height;
	}

}
