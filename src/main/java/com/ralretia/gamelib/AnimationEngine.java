/*
 * Plays frame-by-frame animations from two queues. Index 0 holds exclusive animations, and only
 * its head is drawn each frame; index 1 holds the rest, all drawn every frame. register queues an
 * animation and can block the caller on that animation's monitor until it is finished. stop,
 * setView, shutdown and the render path each mark animations finished and call notifyAll on them
 * to wake those waiters. renderAnimationFrame prepares an animation on its first pass, then
 * displays and advances it each frame, and drops it when nextFrame returns false or the view
 * aborts.
 */
package com.ralretia.gamelib;

import com.ralretia.applet.Animation;
import com.ralretia.applet.Game;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimationEngine {
	private static final Logger log = LoggerFactory
			.getLogger(AnimationEngine.class);

	/**
	 * Queue 0 is exclusive and queue 1 is concurrent; register and the interrupt path pick between
	 * them with the same exclusive flag.
	 */
	private static final int QUEUESIZE = 2;
	private final List<List<Animation>> fAnimationQueues = new ArrayList<List<Animation>>(
			QUEUESIZE);
	private static final AnimationEngine fInstance = new AnimationEngine();

	/**
	 * Time of the previous rendered frame; it stays 0 until the first one.
	 */
	private long fLastRun;

	private View view;
	private Game game;
	private boolean paused;
	
	private AnimationEngine() {
		for (int i = 0; i < QUEUESIZE; i++) {
			fAnimationQueues.add(new ArrayList<Animation>());
		}

	}

	public static AnimationEngine getInstance() {
		return fInstance;
	}

	/**
	 * The engine lock is held only while queueing and is released before waiting, so the render
	 * thread can take it, finish the animation and notify.
	 */
	public void register(Animation clip, int nbframe, View v,
			boolean exclusive, boolean wait) throws InterruptedException {
		synchronized (this) {
			log.debug("Queueing {} in {}", clip, wait);
			clip.setNbFrame(nbframe);
			fAnimationQueues.get(exclusive ? 0 : 1).add(clip);
		}

		if (wait) {
			try {
				synchronized (clip) {
					// finished() is checked under the animation's own lock, which is the lock
					// setFinished and notifyAll run under. A finish that happens before wait() is
					// therefore seen, and the loop also absorbs spurious wakeups.
					while (!clip.finished()) {
						log.debug("Waiting {} to finish", clip);
						clip.wait();
						log.debug("End wait {}, finished? {}", clip, clip.finished());
					}
					log.debug("Clip is finished {}", clip);
				}
			} catch (InterruptedException ie) {
				log.debug("Interrupted Exception for {}", clip);
				// This removal takes the engine lock, like every other change to the
				// queues.
				synchronized (this) {
					fAnimationQueues.get(exclusive ? 0 : 1).remove(clip);
				}
				throw ie;
			}
		}
	}

	/**
	 * For an animation that is in no queue, the removals do nothing but waiters are still
	 * released.
	 */
	public synchronized void stop(Animation clip) {
		log.debug("Stopping {}", clip);
		for (int i = 0; i < fAnimationQueues.size(); i++) {
			fAnimationQueues.get(i).remove(clip);
		}
		log.debug("clip {} removed", clip);

		synchronized (clip) {
			log.debug("finishing {}", clip);
			clip.setFinished();
			log.debug("notifying all {}", clip);
			clip.notifyAll();
		}
	}

	public synchronized void shutdown() {
		for (List<Animation> animations : fAnimationQueues) {
			// A copy is iterated because stop removes from the live list, which would otherwise
			// throw ConcurrentModificationException.
			List<Animation> animations2 = Lists.newArrayList(animations);
			for(Animation animation : animations2) {
				stop(animation);
			}
		}
	}

	public synchronized void renderAnimationFrame(GraphicContext graph, View v) {
		if (v.animate()) {
			GraphicDevice g = new EnhancedGraphicDevice(graph, v, false);

			long now = System.currentTimeMillis();

			if (fLastRun == 0) {
				fLastRun = System.currentTimeMillis();
			}
			// With now 1000 and fLastRun 967, diff is 33 ms; on the first frame fLastRun is set to
			// the current time, so diff is about 0.
			int diff = (int) (now - fLastRun);

			if (log.isTraceEnabled()) {
				log.trace("AnimationInstance.renderAnimationFrame(): timediff {}", diff);
			}

			// only the first exclusive animation is rendered per frame
			Iterator<Animation> it = fAnimationQueues.get(0).iterator();
			// Later exclusive animations wait until the head is removed.
			if (it.hasNext()) {
				renderFrame(g, v, it);
			}

			it = fAnimationQueues.get(1).iterator();
			// Each renderFrame call consumes exactly one element through next().
			while (it.hasNext()) {
				renderFrame(g, v, it);
			}

			fLastRun = now;

			if (log.isTraceEnabled()) {
				log.trace("SoundEngine.render():  end frame");
			}

		}
	}

	/**
	 * The caller must check hasNext first. The first pass only prepares the animation and sets
	 * frame 0; later passes display the current frame with the arguments 0 and then 1, and advance
	 * the frame.
	 */
	public void renderFrame(GraphicDevice g, View v, Iterator<Animation> it) {
		Animation a = it.next();
		try {
			if (log.isTraceEnabled()) {
				log.trace("playing: {}", a);
			}
			if (a.neverPlayed()) {
				a.prepare(g, a.getNbFrame());
				if (log.isTraceEnabled()) {
					log.trace("preparing: {} for frame: {}", a, a.getNbFrame());
				}
				a.setPlayed();
				a.setFrame(0);
				return;
			}

			a.display(g, a.getFrame(), 0);
			
			if (log.isTraceEnabled()) {
				log.trace("displaying: {}", a);
			}
				a.display(g, a.getFrame(), 1);
			
			
			// After frame 0 is displayed, f becomes 1 and nextFrame(g, 1) decides whether the
			// animation continues.
			int f = a.getFrame();
			f++;
			a.setFrame(f);
			if (!a.nextFrame(g, f) || v.animationAborted()) {
				log.debug("clip {} finished normally", a);
				a.end(g);
				// Removal goes through the iterator so the list being iterated is not modified
				// behind it.
				it.remove();
				synchronized (a) {
					log.debug("clip {} setfinished", a);
					try {
						a.setFinished();
					} catch (Exception e2) {
						// Ignore
					}
					log.debug("clip {} notifyAll", a);
					a.notifyAll();
				}
			}
		} catch (Exception e) {
			// Any exception drops the animation and wakes its waiters without calling end, so a
			// blocked register call returns instead of hanging.
			log.error("Crash in animation: {}", e);
			it.remove();
			synchronized (a) {
				try {
					a.setFinished();
				} catch (Exception e2) {
					// Ignore
				}
				a.notifyAll();
			}
		}
	}

	public static void main(String[] args) throws Exception {
	}

	public View getView() {
		return view;
	}

	/**
	 * Every queued animation is finished and its waiters are woken before the queues are cleared.
	 * Blocked register calls therefore return normally and are not interrupted.
	 */
	public synchronized void setView(View view) {
		log.debug("setting view {}", view);
		for (int i = 0; i < fAnimationQueues.size(); i++) {
			for (Animation a : fAnimationQueues.get(i)) {
				synchronized (a) {
					log.debug("clip {} set finished", a);
					a.setFinished();
					log.debug("clip {} notify", a);
					a.notifyAll();
				}
			}
		}

		for (int i = 0; i < fAnimationQueues.size(); i++) {
			fAnimationQueues.get(i).clear();
		}

		this.view = view;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		log.debug("pausing {}", paused);
		this.paused = paused;
	}
}
