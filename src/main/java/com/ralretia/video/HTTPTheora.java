/*
 * Plays a Theora movie fetched over HTTP, using two threads joined by a blocking queue. Streamer
 * reads the connection into buffers of up to 4096 bytes and queues them. PreBufferer takes them in
 * order and passes each one to demux. fCapacity counts the queued bytes, and updateBufferingStatus
 * uses it to pause playback when the queue runs low and resume it when the queue refills, telling
 * listeners each time. stop relies on the stream and threads that play creates.
 */
package com.ralretia.video;

import com.ralretia.gamelib.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPTheora extends Theora
{
	private static final Logger log = LoggerFactory.getLogger(HTTPTheora.class);

	private static final int BUFFER_SIZE = 4096;

	private static final int DEFAULT_MAX_BUFFERS = 100;
	/**
	 * 100 × 4096 = 409600 bytes is the 100% buffer level.
	 */
	private static final int DEFAULT_MAX_SIZE = DEFAULT_MAX_BUFFERS * BUFFER_SIZE;
	/**
	 * Buffering starts below 20% (81920 bytes) and ends at 80% (327680 bytes).
	 */
	private static final int DEFAULT_LOW_PERCENT = 20;
	private static final int DEFAULT_HIGH_PERCENT = 80;

	private int fMaxBuffers = DEFAULT_MAX_BUFFERS;
	private int fLowPercent = DEFAULT_LOW_PERCENT; 
	private int fHighPercent = DEFAULT_HIGH_PERCENT;
	/**
	 * Starts true so that playback stays paused until the first fill reaches the high mark.
	 */
	private boolean fBuffering = true;

    private static final String USER_AGENT = "TT/1.0";

	private InputStream fStream;

	private long contentLength;

	private long demuxed;

	private long read;   

    private String mime;

	/**
	 * At most 1000 buffers; put blocks when the queue is full, stalling Streamer.
	 */
	private BlockingQueue<Buffer> fBufferQueue = new ArrayBlockingQueue<Buffer>(1000); 

	/**
	 * Streamer adds bytes to it and PreBufferer subtracts them, from separate threads.
	 */
	private int fCapacity = 0;

	private Thread fStreamer, fBufferer;
    
	private boolean fStreamEnd;
    
    private List<VideoListener> fVideoListeners = new ArrayList<VideoListener>();


	public HTTPTheora(int x, int y, int windowWidth, int windowHeight)
	{
		super(x, y, windowWidth, windowHeight);
	}

    public synchronized void addVideoListener(VideoListener l)
    {
    	fVideoListeners.add(l);
    }

    public synchronized void removeVideoListener(VideoListener l)
    {
    	fVideoListeners.remove(l);
    }

    public synchronized void fireStateChange(VideoEvent e)
    {
    	for(VideoListener vl : fVideoListeners)
    	{
    		vl.stateChanged(e);
    	}
    }

    public void play(URL content, int bufferSize) throws IOException
	{
		demuxed = 0;
		read = 0;
		
		// An offset of 0 sends no Range header; the call also records contentLength and mime.
		fStream = openWithConnection(content, 0);
		

		setPause(true);
		// Reported before the streaming threads start, so their own events come after these.
		fireStateChange(VideoEvent.PLAY_EVENT);
		fireStateChange(VideoEvent.BUFFERING_EVENT);

		start();

		fStreamer = new Thread(new Streamer());
		fStreamer.start();
		fBufferer = new Thread(new PreBufferer());
		fBufferer.start();
	}

    private InputStream openWithConnection(URL url, long offset) throws IOException
    {
            InputStream dis = null;
            URLConnection uc = url.openConnection();
            uc.setRequestProperty("Connection", "Keep-Alive");
            
            // By passing in a range of bytes, we can continue downloading the original response.
            // This response will have a different Content-Length and may have a different MIME type.
            String range;
            // For example, offset 1000 with contentLength 5000 requests "bytes=1000-4999".
            if (offset != 0 && contentLength != -1) // finite-length range
                range = "bytes=" + offset + "-" + (contentLength-1);
            else if (offset != 0)                   // range starting from the given offset
                range = "bytes=" + offset + "-";
            else                                    // no range
                range = null;
            if (range != null)
                uc.setRequestProperty("Range", range);
            uc.setRequestProperty("User-Agent", USER_AGENT);
            uc.setRequestProperty("Content-Type", "application/octet-stream");
            dis = uc.getInputStream();
            // A ranged response reports only the remaining bytes, so the offset is added back to
            // get the total size; a missing header gives just the offset.
            contentLength = uc.getHeaderFieldInt("Content-Length", 0) + offset;
            mime = uc.getContentType();
            return dis;
    }    
    
    /**
     * Stop Reading
     */
    public void stop()
    {
       	// Listeners hear the stop before the threads are interrupted.
       	fireStateChange(VideoEvent.STOPPED_EVENT);
       	
       	fStreamer.interrupt();
       	fBufferer.interrupt();
    	fDemuxFinished = true;
    	fMovieFinished = true;
       	
		super.stop();
        
		try
		{
			fStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }

    
    public class Streamer implements Runnable
    {

		@Override
		public void run()
		{
			while(true)
			{
	        	// interrupted() is static; it tests the current thread and clears its interrupt
	        	// flag.
	        	if (Thread.currentThread().interrupted())
	        	{
	        		break;
	        	}
	        	
				// A new Buffer is made on each pass because earlier ones may still wait in the
				// queue for demuxing.
				Buffer b = Buffer.newBuffer();
				b.setSize(BUFFER_SIZE);
				b.fOffset = 0;

				{
					// read until 512 bytes are gathered or 250 ms have elapsed
					int toRead = BUFFER_SIZE;
					long startReading = Platform.getTime();
					long waiting = 0;
					do
					{
						int readBytes = 0;
						try
						{
		        	     	long readStart = Platform.getTime();
							// toRead shrinks by each read, so the 4096-byte array is never
							// overrun.
							readBytes = fStream.read(b.fData, b.fOffset, toRead);
			           		log.trace("Streamer: {} reading during {} ms", readBytes, Platform.getTime() - readStart);

						}
						catch (IOException e)
						{
							log.error("exception while streaming", e);
							readBytes = -1;
						}
        				// A negative count marks end of stream, and a read error is treated the
        				// same way.
        				if (readBytes < 0)
        				{
        					// What this pass read before the end is queued first, so it is demuxed
        					// before PreBufferer sees the end.
        					b.fOffset = 0;
        					// fLength holds whatever this pass gathered, which may be 0.
        					fCapacity += b.fLength;
        					try
        					{
        						fBufferQueue.put(b);
        					}
        					catch (InterruptedException e)
        					{
        						Thread.currentThread().interrupt();
        						return ;
        					}
        					synchronized (HTTPTheora.this)
        					{
	        					fStreamEnd = true;
        					}
        					// With fStreamEnd set, buffering ends even below the high mark.
        					updateBufferingStatus();
        					log.info("end of stream");
							return ;
        				}
        				b.fOffset+= readBytes;
        				b.fLength+= readBytes;
        				toRead -= readBytes;

			           	// For example, 100 bytes after 300 ms ends the loop with a partial buffer;
			           	// a read that blocks can push this past 250 ms.
			           	waiting = Platform.getTime() - startReading;
			           	log.trace("Streamer: waiting {} read {}", waiting, b.fLength);
					}
					while(waiting <= 250 && b.fLength < 512);
				}

				// The offset was used as a write position; demux must read from the start.
				b.fOffset = 0;

				read += b.fLength;
	            try
	            {
	            	fCapacity += b.fLength;
					log.trace(new StringBuilder().append("Streamer Capacity: ").append(fCapacity).append(" MS ").append(DEFAULT_MAX_SIZE).append(" BQ: ").append(fBufferQueue.size()).append(" read: ").append(b.fLength).toString());
	            	// Status is updated before put, which can block while the queue is full.
	            	updateBufferingStatus();

	            	fBufferQueue.put(b);

					log.trace(new StringBuilder().append("Streamer Capacity After put: ").append(fCapacity).append(" MS ").append(DEFAULT_MAX_SIZE).append(" BQ: ").append(fBufferQueue.size()).append(" read: ").append(b.fLength).toString());
	            }
	            catch (InterruptedException e)
	            {
	            	Thread.currentThread().interrupt();
	            	break;
	            }
			}

		}
    	
    }

	public class PreBufferer implements Runnable
    {
		
		@Override
		public void run()
		{
			try
			{
				// initial delay before demuxing starts
				Thread.sleep(250);
			}
			catch (InterruptedException e1)
			{
			}
			
			while(true)
			{
	        	if (Thread.currentThread().interrupted())
	        	{
	        		break;
	        	}
				try
				{
					boolean endDemux = false;
					synchronized (HTTPTheora.this)
					{
						// Both values are read under the same lock, so the end is handled only
						// after every queued buffer has been demuxed.
						endDemux = fStreamEnd && (fBufferQueue.size() == 0);
					}
					if (endDemux)
					{
						// demux is called with no data until it returns true.
						while (!demux(null, 0, 0))
						{
						}
						synchronized (HTTPTheora.this)
						{
							fDemuxFinished = true;
							fMovieFinished = true;
						}
						fireStateChange(VideoEvent.ENDED_EVENT);
						log.debug("Exiting Demuxer");
						break;
					}

					Buffer b = (Buffer)fBufferQueue.take();
					fCapacity -= b.fLength;
					demuxed += b.fLength;

					log.trace(new StringBuilder().append("Bufferer Capacity: ").append(fCapacity).append(" MS ").append(DEFAULT_MAX_SIZE).append(" read: ").append(read).append(" dmux: ").append(demuxed).toString());

					updateBufferingStatus();
					{
	        			// A true result keeps feeding; false means the movie is over and takes the
	        			// same finish path as end of stream.
	        			if (demux(b.fData, b.fOffset, b.fLength))
	        			{
							continue ;
	        			}
						synchronized (HTTPTheora.this)
						{
							fDemuxFinished = true;
							fMovieFinished = true;
						}
						fireStateChange(VideoEvent.ENDED_EVENT);
						log.debug("Exiting Demuxer");
						break;
		            }
				}
				catch (InterruptedException e)
				{
	            	Thread.currentThread().interrupt();
					break;
				}
			}
		}
    }
  
    
    /**
     * fData holds the bytes, fOffset is the read or write position, and fLength counts the valid
     * bytes.
     */
    public static class Buffer
    {
    	byte[] fData;
    	int fOffset;
    	int fLength;
 
    	public static Buffer newBuffer()
    	{
    		return new Buffer();
    	}

    	public void setSize(int size)
    	{
    		// Reallocates only when the size differs.
    		if (fData == null || fData.length != size)
    			fData = new byte[size];
    	}
    	
    }

	public synchronized void updateBufferingStatus()
	{
		// Integer percent of 409600: 100000 queued bytes give 24, and 81919 give 19.
		int percent = (fCapacity * 100) / DEFAULT_MAX_SIZE;
		if (percent > 100)
			percent = 100;
		
		log.trace("updateBuffering: " + percent);

		// Once the stream has ended, buffering ends with what is queued, and playback is never
		// paused again to wait for data that will not come.
		if (!fStreamEnd || fBuffering)
		{
			if (fBuffering)
			{
				// The hysteresis works like this: playback resumes at 80% or more and pauses again
				// only below 20%.
				if (percent >= fHighPercent || fStreamEnd)
				{
					log.debug("updateBuffering: stop buffering");
					fBuffering = false;
					setPause(false);
					fireStateChange(VideoEvent.PLAY_EVENT);
				}
			}
			else
			{
				if (percent < fLowPercent)
				{
					log.debug("updateBuffering: start buffering");
					fBuffering = true;
					setPause(true);
					fireStateChange(VideoEvent.BUFFERING_EVENT);
				}
			}
		}
	}    


}
