/*
 * Carries game requests over a socket using two worker threads. `NetReader` decodes incoming
 * requests and passes them through `incoming` into a blocking receipt queue, which callers drain
 * with the `dequeue` methods. `NetWriter` sends requests from its own queue and signals `ack`
 * waiters after each write. A lost connection is flagged by `setDisconnected`, which also queues
 * `POISON_PILL` to wake a blocked consumer. `shutdown` stops the reader, sends a disconnect
 * request, waits until it is written, then closes both socket halves and the socket.
 */
package com.ralretia.applet;

import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestLayer;
import com.ralretia.req.RequestReader;
import com.ralretia.req.RequestWriter;
import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkLayer implements RequestLayer {
	
	private static final Logger log = LoggerFactory.getLogger(NetworkLayer.class);
	
	private boolean fShutdowned = false;
	private NetReader fReader;
	private RequestWriter fWriter;
	private Socket fSocket;
	/**
	 * Holds incoming requests from the reader thread until a consumer takes them; pings never
	 * reach it.
	 */
	private BlockingQueue<GameRequest> fReceiptQueue = new LinkedBlockingQueue<GameRequest>();
	private boolean fAborted;

	/**
	 * Writer-only form: no socket and no reader, so `shutdown` skips the socket steps and
	 * `getReader` returns null.
	 */
	public NetworkLayer(RequestWriter writer) {
		fWriter = writer;
	}

	public NetworkLayer(Socket s) throws IOException {
	  log.info("NetworkLayer starting");
	  fSocket = s;
	  fReader = new NetReader(fSocket.getInputStream());
	  fWriter = new NetWriter(fSocket.getOutputStream());
	  
	  fReader.start();
	  ((NetWriter) fWriter).start();
	}
	
	@Override
	public GameRequest dequeue() throws InterruptedException {
		log.trace("NetworkLayer.dequeue");
		final GameRequest req = fReceiptQueue.take();
		// Reads as (real request) || still connected, so it throws only when a pill or null
		// arrives after disconnection. For example, `POISON_PILL` with `fDisconnected` true
		// throws, but the same pill while connected is returned.
		if (req != null && req != GameRequest.POISON_PILL || !isDisconnected()) {
			return req;
		} else {
			log.info("NetworkLayer.dequeue disconnection thrown");
			throw new DisconnectException("disconnection");
		}		
	}

	@Override
	public GameRequest dequeue(long timeout) throws InterruptedException {
		log.trace("NetworkLayer.dequeue: " + timeout);
		// The timeout is in microseconds, so a value of 1000 waits one millisecond; null is
		// returned if nothing arrives in time.
		return fReceiptQueue.poll(timeout, TimeUnit.MICROSECONDS);
	}

	@Override
	public List<GameRequest> dequeueAll() throws InterruptedException {
		final List<GameRequest> requests = Lists.newArrayList();
		// Blocks until at least one request exists, then moves any others already queued without
		// waiting.
		requests.add(fReceiptQueue.take());
		fReceiptQueue.drainTo(requests);
		return requests;
	}

	@Override
	public void enqueue(GameRequest r) throws InterruptedException {
		log.trace("NetworkLayer.enqueue: " + r);
		if (r == null || !r.isPing()) {
			fReceiptQueue.put(r);
		}
	}

	@Override
	public void flush() {}

	@Override
	public RequestWriter getWriter() {
		return fWriter;
	}
	
	@Override
	public RequestReader getReader() {
	  return fReader;
	}

	@Override
	public synchronized void abort() {
		fAborted = true;
	}

	@Override
	public synchronized boolean isAborted() {
		return fAborted;
	}

	@Override
	public synchronized void shutdown() {
	  log.info("Shutdown");
	  
	  // The flag makes `incoming` stop queuing requests, except for logging and notifying on a
	  // disconnect request.
	  fShutdowned = true;
	  if (fReader != null) {
	    fReader.shutdown();
	    try {
	      log.info("Shutdown input of socket");
        // Shutting the input down makes a read blocked in the reader thread end, so it can see its
        // stop flag.
        fSocket.shutdownInput();
      } catch (IOException e) {
        log.error("Exception caught", e);
      }
	  }
	  
	  if (fWriter != null && !isDisconnected()) {
	    log.info("Shutdown sending disconnect request");
	    fWriter.send(new ClientDisconnectRequest());
	    // Blocks until the writer thread reports a write, so the disconnect request goes out
	    // before the writer is interrupted below.
	    fWriter.ack();
	  }
	  
      if (fWriter != null) {
        // Interrupts the writer thread, ending its `take` or loop.
        fWriter.shutdown();
        if (fSocket != null) {
          try {
            log.info("Shutdown socket output");
            fSocket.shutdownOutput();
          } catch (IOException e) {
            log.error("Exception caught", e);
          }
        }
      }

	  log.info("Closing socket...");
	  if (fSocket != null) {
	    try {
	      fSocket.close();
	    } catch (IOException e) {
	      log.error("Exception caught", e);
	    }
	  }
	}
	
	public class NetReader extends Thread implements RequestReader {
		private boolean fContinue = true;
		private BufferedInputStream fIn;
		
		public NetReader(InputStream in) {
			fIn = new BufferedInputStream(in);
		}
		
		public synchronized void shutdown() {
		  log.debug("Reader thread asked for shutdown...");
		  fContinue = false;
		}
		
		public void run() {
		  reading:
		  while (!isShutdowned()) {
		    try {
		      GameRequest r = new GameRequest();
		      int code = 0;
		      // Keeps feeding the same request until `readFromStream` returns -2, which hands it
		      // on and starts a fresh request, or -1, which means end of stream.
		      do {
		        code = r.readFromStream(fIn);
		        // Once shut down, `continue reading` re-tests the outer loop and leaves it.
		        if (code == -2 || isShutdowned()) {
		          if (!isShutdowned()) {
  		          try {
  		            incoming(r);
  		          } catch (Exception e) {
  		            log.error("error:", e);
  		          }
  		          r = null;
  		          continue reading;
		          } else if (r instanceof ClientDisconnectRequest) {
		        	r = null;
		        	log.trace("NetworkLayer: disconnection from server");
		        	break reading;
		          }
		          continue reading;
		        }
		      } while (code != -1);
		      // end of stream: the server closed the connection
		      setDisconnected();
              log.debug("Connection to server is closed");
              return;
		    } catch (SocketTimeoutException se) {
		      log.error("SocketTimeOut I/O Exception", se);
		      log.info("got timeout from socke");
		      setDisconnected();
		      try {
                  // This is a second pill, because `setDisconnected` has already queued one.
                  NetworkLayer.this.enqueue(GameRequest.POISON_PILL);
              } catch (InterruptedException e) {
                  log.error("Exception caught", e);
              }
		      break;
		    } catch (SocketException se) {
		      // Returns straight away, skipping the notify below.
		      return;
            } catch (IOException ioe) {
              log.error("Unhandled I/O Exception", ioe);
              if (!isShutdowned()) {
                GameHelper.reportException("IOerror reading", ioe);
              }
              break;
            }
		  }
		  synchronized (NetworkLayer.this) {
		    // Wakes a thread waiting on the layer's monitor once reading stops.
		    NetworkLayer.this.notify();
		  }
		  log.info("NetworkLayer[Reader]: terminated");
		}

		public synchronized boolean isShutdowned() {
		  return !fContinue;
		}
	}
	
	public synchronized boolean isShutdown() {
      return fShutdowned;
    }
	
	public synchronized void incoming(final GameRequest r) throws IOException {
	  if (fShutdowned && r instanceof ClientDisconnectRequest) {
	    // This is ok, this is when a client disconnects from the server
	    log.info("NetworkLayer: got a disconnection from server");
	    notifyAll();
	  } else if (!fShutdowned) {
	    try {
	      if (!r.isPing()) {
	        // Requests of type 110 are queued like any other but are not logged.
	        if (r.getTypeNumber() != 110) {
	          log.debug("NetworkLayer: to game: {}", r);
	        }
	      }
	      enqueue(r);
	    } catch (InterruptedException e) {
	      log.error("Exception while queueing: " + r, e);	    
	    }
	  }

	}
	
	public class NetWriter extends Thread implements RequestWriter {
		private BufferedOutputStream fOut;
		private BlockingQueue<GameRequest> fWritingQueue = new LinkedBlockingQueue<GameRequest>();
		/**
		 * Counts threads blocked in `ack`, so `release` notifies only when someone waits.
		 */
		private int fWaitingThread;
		/**
		 * Cleared by `send` and set by `release` after the next completed write, whichever request
		 * that was.
		 */
		private boolean fRequestWritten;
		
		public NetWriter(OutputStream in) {
			fOut = new BufferedOutputStream(in);
		}
		
		public synchronized void shutdown() {
			this.interrupt();
		}
		
		/**
		 * Blocks until this particular request is marked written; an interrupt returns early
		 * without it.
		 */
		public void wait(GameRequest r) {
			synchronized (r) {
				while (!r.written()) {
					try {
						r.wait();
					} catch(InterruptedException ie) {
						return;
					}
				}
			}
		}
		
		public synchronized void ack() {
			fWaitingThread ++;
			while (!fRequestWritten) {
				try {
					wait();
				} catch (InterruptedException ie) {
					return;
				} finally {
					// Runs after every wake-up and also on interrupt, not only when the loop ends.
					fWaitingThread --;
				}
			}
		}
		
		public synchronized void release() {
			fRequestWritten = true;
			if (fWaitingThread > 0) {
				notifyAll();
			}
		}
		
		public synchronized void send(GameRequest r) {
			fRequestWritten = false;
			if (!r.isPing()) {
                log.debug("queueing: " + r);
            }
			try {
				fWritingQueue.put(r);
			} catch (InterruptedException e) {
			}
		}
		
		public void run() {
			GameRequest r = null;
			while (!isInterrupted()) {
				try {
					r = fWritingQueue.take();
				} catch (InterruptedException ie) {
					break;
				}
				
				try {
					if (!r.isPing()) {
					    log.debug("wrote: " + r);
					}
					r.prepareToWrite();
					r.writeToStream(fOut);
					r.setWritten();
					// The request is flagged on itself for `wait(GameRequest)` and on the writer
					// for `ack`.
					release();
				} catch (SocketException se) {
				  log.error("ex:", se);
				  log.info("Connection reset by peer!");
				  // Releasing before exiting keeps an `ack` caller from waiting for a write that
				  // will never happen.
				  release();
				  setDisconnected();
				  return;			  
				} catch (Exception ioe) {
				  log.error("Exception while writing: ", ioe);
				  release();
				  setDisconnected();
				  break;
				}
			}
			
            log.debug("Writer thread shutdowned succesfully");
		}
	}

    public synchronized boolean isDisconnected() {
        return fDisconnected;
    }

    /**
     * Set only by `setDisconnected` and never cleared, so disconnection is final for this layer.
     */
    private boolean fDisconnected;

    public final synchronized void setDisconnected() {
        fDisconnected = true;
        try {
            // Queues the pill so a consumer blocked in `dequeue` wakes and sees the disconnection.
            enqueue(GameRequest.POISON_PILL);
        } catch (InterruptedException e) {
            log.error("Interruption when disconnecting", e);
        } catch (Exception e) {
            log.error("Fatal exception in setDisconnect", e);
        }
    }
}
