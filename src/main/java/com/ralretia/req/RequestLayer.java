package com.ralretia.req;

import java.util.List;

/**
 * A two-way link carrying requests: received requests are dequeued, outgoing ones go through the
 * writer.
 */
public interface RequestLayer {

	/**
	 * All dequeue forms can be interrupted while waiting for a request.
	 */
	public GameRequest dequeue() throws InterruptedException;

	public GameRequest dequeue(long timeout) throws InterruptedException;

	public List<GameRequest> dequeueAll() throws InterruptedException;

	public void enqueue(GameRequest r) throws InterruptedException;

	public void flush();

	public RequestWriter getWriter();

	public RequestReader getReader();

	public void abort();

	public boolean isAborted();

	public void shutdown();

	public boolean isShutdown();

	public boolean isDisconnected();
}
