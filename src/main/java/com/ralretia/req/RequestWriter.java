package com.ralretia.req;

/**
 * Writes requests to the link.
 */
public interface RequestWriter {

	/** Queues a request for writing. */
	public void send(GameRequest r);

	/** Waits until the last request sent has been written. */
	public void ack();

	public void shutdown();
}
