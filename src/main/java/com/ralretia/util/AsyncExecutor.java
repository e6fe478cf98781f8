/*
 * One shared instance runs each task on a pooled daemon thread. It then calls the handler on that
 * same thread with either the task's return value or whatever it threw.
 */
package com.ralretia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the calling thread and hands their result or exception to a handler.
 */
public class AsyncExecutor {

	public interface AsyncRunnable {
		public Object run(String method) throws Exception;
	}

	public interface AsyncHandler {
		public void handleResult(String method, Object result);

		public void handleException(String method, Throwable t);
	}

	private static final AsyncExecutor sInstance = new AsyncExecutor();

	/**
	 * Daemon threads do not keep the JVM alive, so tasks still running at exit are dropped.
	 */
	private final ExecutorService fExecutor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "AsyncExecutor");
		t.setDaemon(true);
		return t;
	});

	public static AsyncExecutor getInstance() {
		return sInstance;
	}

	public void execute(final String method, final AsyncRunnable task, final AsyncHandler handler) {
		fExecutor.execute(() -> {
			Object result;
			// Throwable is caught so that errors also reach handleException, and the return keeps
			// handleResult from also being called.
			try {
				result = task.run(method);
			} catch (Throwable t) {
				handler.handleException(method, t);
				return;
			}
			handler.handleResult(method, result);
		});
	}
}
