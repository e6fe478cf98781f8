package com.ralretia.views;

/**
 * Paces a render loop: waitExpiration() sleeps until the next tick, one delay after the last.
 */
public class SleepTimer {

	private long fPeriod = 100000000L;
	private boolean fAutoCorrection;
	private long fNext;

	public SleepTimer() {
	}

	public void setDelay(int ms) {
		fPeriod = ms * 1000000L;
	}

	/**
	 * With auto correction the ticks follow the exact frame rate (not the whole-millisecond
	 * delay) and stay on schedule: a late wake-up shortens the next wait. A loop more than a tick
	 * behind starts afresh from now instead of rushing to catch up.
	 */
	public void setAutoCorrection(boolean on, int frameRate) {
		fAutoCorrection = on;
		if (on && frameRate > 0)
			fPeriod = 1000000000L / frameRate;
	}

	public void startTimer() {
		fNext = System.nanoTime() + fPeriod;
	}

	public void waitExpiration() throws InterruptedException {
		long wait = fNext - System.nanoTime();
		if (wait > 0)
			Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
		long now = System.nanoTime();
		if (!fAutoCorrection || now - fNext > fPeriod)
			fNext = now + fPeriod;
		else
			fNext += fPeriod;
	}
}
