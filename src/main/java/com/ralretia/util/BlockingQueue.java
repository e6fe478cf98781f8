package com.ralretia.util;

import java.util.LinkedList;

/**
 * A bounded queue between producer and consumer threads. With HARD_LIMIT, enqueueAndBlock
 * waits while the queue holds its capacity. Once closed, waiting and later calls throw
 * TBClosedQueueException.
 */
public class BlockingQueue {

	/** The capacity is a hard bound: producers wait for room. */
	public static final int HARD_LIMIT = 1;

	public static class TBClosedQueueException extends RuntimeException {
		public TBClosedQueueException() {
			super("queue closed");
		}
	}

	private final LinkedList<Object> fItems = new LinkedList<Object>();
	private final int fCapacity;
	private final int fPolicy;
	private boolean fClosed = false;

	public BlockingQueue(int capacity, int policy) {
		fCapacity = capacity;
		fPolicy = policy;
	}

	/** Adds o, waiting while the queue holds its capacity. */
	public synchronized void enqueueAndBlock(Object o) throws InterruptedException {
		// With any other policy, enqueue never waits and the queue can grow past its capacity.
		while (fPolicy == HARD_LIMIT && fItems.size() >= fCapacity && !fClosed)
			wait();
		checkOpen();
		fItems.addLast(o);
		// One monitor serves producers and consumers, so notifyAll is needed to be sure the right
		// side wakes.
		notifyAll();
	}

	/** The oldest element, waiting for one to come. */
	public synchronized Object dequeue() throws InterruptedException {
		while (fItems.isEmpty() && !fClosed)
			wait();
		// Checked after the wait: once closed, dequeue throws even when items remain.
		checkOpen();
		Object o = fItems.removeFirst();
		notifyAll();
		return o;
	}

	public synchronized boolean isEmpty() {
		return fItems.isEmpty();
	}

	public synchronized int size() {
		return fItems.size();
	}

	public synchronized void flush() {
		fItems.clear();
		// Wakes producers waiting for room.
		notifyAll();
	}

	/** Closes the queue: every waiting and later call throws TBClosedQueueException. */
	public synchronized void close() {
		fClosed = true;
		notifyAll();
	}

	private void checkOpen() {
		if (fClosed)
			throw new TBClosedQueueException();
	}
}
