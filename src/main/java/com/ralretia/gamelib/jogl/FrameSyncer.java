package com.ralretia.gamelib.jogl;

/**
 * Paces the render loop at a frame rate: sync() sleeps what is left of the current frame's
 * period. A late frame starts the next period at once, so lateness does not pile up.
 */
public class FrameSyncer
{
	private final long fPeriodNanos;
	private long fNextFrame;

	/**
	 * A frame rate of 0 or less does not pace at all.
	 */
	public FrameSyncer(int frameRate)
	{
		// E.g. 60 frames per second gives 16,666,666 ns.
		fPeriodNanos = frameRate > 0 ? 1000000000L / frameRate : 0;
	}

	public void sync()
	{
		long now = System.nanoTime();
		if (fNextFrame > now) {
			try {
				// Millis plus the nanos remainder, e.g. 5,300,000 ns is 5 ms and 300,000 ns.
				Thread.sleep((fNextFrame - now) / 1000000L, (int) ((fNextFrame - now) % 1000000L));
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for whoever runs the render thread.
				Thread.currentThread().interrupt();
			}
			// Advances from the planned time, not from now, so sleep overshoot does not slow the
			// rate.
			fNextFrame += fPeriodNanos;
		} else {
			fNextFrame = now + fPeriodNanos;
		}
	}
}
