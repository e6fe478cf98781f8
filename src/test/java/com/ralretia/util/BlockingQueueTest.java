/*
 * Checks the blocking queue's hard limit and closing from two threads. One test fills a queue of
 * capacity 2 and shows a third producer stays blocked until a dequeue frees room; the other shows
 * close wakes a consumer waiting on an empty queue with the closed-queue exception, and that
 * enqueuing afterwards throws it too.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BlockingQueueTest {

	@Test
	void producerWaitsAtTheLimitUntilTheConsumerTakes() throws Exception {
		BlockingQueue queue = new BlockingQueue(2, BlockingQueue.HARD_LIMIT);
		queue.enqueueAndBlock("a");
		queue.enqueueAndBlock("b");
		CountDownLatch done = new CountDownLatch(1);
		Thread producer = new Thread(() -> {
			try {
				queue.enqueueAndBlock("c");
				done.countDown();
			} catch (InterruptedException e) {
			}
		});
		producer.start();
		// Still blocked after 200 ms because the queue already holds two items.
		assertFalse(done.await(200, TimeUnit.MILLISECONDS));
		assertEquals("a", queue.dequeue());
		assertTrue(done.await(2, TimeUnit.SECONDS));
		// The queue now holds "b" and "c".
		assertEquals(2, queue.size());
		queue.flush();
		assertTrue(queue.isEmpty());
	}

	@Test
	void closingWakesAWaitingConsumer() throws Exception {
		BlockingQueue queue = new BlockingQueue(2, BlockingQueue.HARD_LIMIT);
		Throwable[] thrown = new Throwable[1];
		Thread consumer = new Thread(() -> {
			try {
				queue.dequeue();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		consumer.start();
		// Gives the consumer time to block on the empty queue before it is closed.
		Thread.sleep(100);
		queue.close();
		consumer.join(2000);
		assertTrue(thrown[0] instanceof BlockingQueue.TBClosedQueueException);
		assertThrows(BlockingQueue.TBClosedQueueException.class, () -> queue.enqueueAndBlock("x"));
	}
}
