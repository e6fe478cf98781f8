package com.ralretia.views;

/**
 * Paces a loop: waitExpiration() sleeps until the current period ends. With auto correction the
 * periods follow each other at the frame rate whatever each frame took, so a slow frame is made
 * up by shorter waits; without it each period starts when the wait ends.
 */
public class SleepTimer
{
	private long fDelayNanos;
	private boolean fAutoCorrection;
	private long fNext;

	public void setDelay(int millis)
	{
		fDelayNanos = millis * 1000000L;
	}

	/**
	 * With a positive frame rate, auto correction keeps the exact period of that rate.
	 */
	public void setAutoCorrection(boolean on, int frameRate)
	{
		fAutoCorrection = on;
		if (on && frameRate > 0) {
			fDelayNanos = 1000000000L / frameRate;
		}
	}

	public void startTimer()
	{
		fNext = System.nanoTime() + fDelayNanos;
	}

	/**
	 * An interrupt ends the wait early and stays set on the thread.
	 */
	public void waitExpiration()
	{
		long wait = fNext - System.nanoTime();
		if (wait > 0) {
			try {
				// Here wait is positive, so the remainder falls in 0..999999, the nano range sleep
				// accepts; 16666666 ns sleeps 16 ms plus 666666 ns.
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		long now = System.nanoTime();
		// A period that ended before now restarts from now, so one long stall never brings a run
		// of zero waits.
		fNext = (fAutoCorrection && fNext + fDelayNanos > now) ? fNext + fDelayNanos : now + fDelayNanos;
	}
}
