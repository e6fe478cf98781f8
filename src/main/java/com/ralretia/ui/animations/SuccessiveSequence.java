/*
 * Chains animators and nested sequences so that each entry starts when the previous one stops. The
 * Builder collects entries in a private holder type: a single animator becomes a one-element
 * AnimatorHolder, and a nested sequence becomes a SequenceHolder. Merging another builder copies
 * its holders flat. The built sequence links neighbouring entries through STOP timing triggers,
 * once, on start or playAfter. start then launches only the first entry, and the triggers carry
 * the rest.
 */
package com.ralretia.ui.animations;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.triggers.TimingTrigger;
import org.jdesktop.core.animation.timing.triggers.TimingTriggerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A sequence is a collection of animations that have to be played successively and
 * not simultaneously.
 * <br/>The animation duration can be null or the sequence contain no animation. If all elements are
 * null or non-existents, the sequence is immediate.
 *
 */

public class SuccessiveSequence implements Sequence {
	static private Logger log = LoggerFactory.getLogger(SuccessiveSequence.class);

	/**
	 * Common interface for both kinds of entry, so the outer sequence can link, start and query
	 * them the same way.
	 */
	private interface SequenceOrAnimator {
		public long getDuration();
		public boolean isRunning();
		public Animator first();
		public Animator last();
		public void link();
		public void start();
		public void startAfter(SequenceOrAnimator sa);
		public boolean isEmpty();
		public void stop();
		public void cancel();
	}

	private static class SequenceHolder implements SequenceOrAnimator {
		private Sequence sequence;

		public SequenceHolder(Sequence s) {
			sequence = s;
		}

		public long getDuration() {
			return sequence.getDuration();
		}
		public boolean isRunning() {
			return sequence.isRunning();
		}
		public Animator first() {
			return sequence.first();
		}
		public Animator last() {
			return sequence.last();
		}

		/**
		 * Only successive sequences have inner triggers to set up; other Sequence implementations
		 * are left untouched.
		 */
		public void link() {
			if (sequence instanceof SuccessiveSequence)
				((SuccessiveSequence)sequence).link();
		}
		public void start() {
			sequence.start();
		}
		/**
		 * The nested sequence's first animator fires on the STOP of the previous entry's last
		 * animator.
		 */
		public void startAfter(SequenceOrAnimator sa) {
			sequence.playAfter(sa.last());
		}
		public boolean isEmpty() {
			return sequence.isEmpty();
		}
		public void stop() {
			sequence.stop();
		}
		public void cancel() {
			sequence.cancel();
		}
	}

	private static class AnimatorHolder implements SequenceOrAnimator {
		private List<Animator> animations;

		/**
		 * Copies the caller's list, so later changes to that list don't alter this entry.
		 */
		public AnimatorHolder(List<Animator> a) {
			animations = ImmutableList.copyOf(a);
		}

		/**
		 * Converts each animator's duration to milliseconds before adding, e.g. 2 seconds and 500
		 * ms give 2500.
		 */
		public long getDuration() {
			long duration = 0L;
			for (Animator a: animations)
				duration += a.getDurationTimeUnit().toMillis(a.getDuration());
			return duration;
		}

		public boolean isRunning() {
			return Iterables.any(animations , new Predicate<Animator>() {
                @Override
				public boolean apply(Animator input) {
					return input.isRunning();
				}});
		}

		public Animator first() {
			// Throws IndexOutOfBoundsException when the holder has no animators.
			Preconditions.checkElementIndex(0, animations.size());
			return animations.get(0);
		}

		public Animator last() {
			Preconditions.checkElementIndex(animations.size()-1, animations.size());
			return animations.get(animations.size()-1);
		}

		public void link() {
			// A list of animation needs to be started simultaneously so no
			// link needs. Start has to be called !
		}

		public void start() {
			for (Animator a: animations)
				a.start();
		}

		/**
		 * Every animator here is triggered by the same STOP event, so they all start together.
		 */
		public void startAfter(SequenceOrAnimator sa) {
			for (Animator a: animations) {
				TimingTrigger.addTrigger(sa.last(), a, TimingTriggerEvent.STOP);
			}
		}
		public boolean isEmpty() {
			return animations.isEmpty();
		}
		public void stop() {
			for (Animator a: animations)
				a.stop();
		}
		public void cancel() {
			for (Animator a: animations)
				a.cancel();
		}
	}

	/**
	 * Entries in play order; the list is immutable, so linking always works on a fixed list.
	 */
	private final ImmutableList<SequenceOrAnimator> animations;
	/**
	 * Makes link run at most once, however often start and playAfter are called.
	 */
	private boolean linked;
	/**
	 * Computed once in the constructor from the entries.
	 */
	private boolean empty;

	public static class Builder {
		List<SequenceOrAnimator> animations = Lists.newArrayList();

		public Builder() {}

		public Builder(Animator a) {
			animations.add(new AnimatorHolder(ImmutableList.of(a)));
		}

		/**
		 * Empty sequences are skipped, so they never become an entry.
		 */
		public Builder(Sequence s)
		{
			if (s.isEmpty()) return;
			animations.add(new SequenceHolder(s));
		}

		/**
		 * Builds the other builder and copies its holders flat, rather than nesting them as one
		 * sequence.
		 */
		public Builder(Builder s) {
			SuccessiveSequence seq = s.build();
			if (seq.isEmpty()) return;
			Iterables.addAll(animations, seq.animations);
		}

		public Builder with(Animator a) {
			animations.add(new AnimatorHolder(ImmutableList.of(a)));
			return this;
		}

		public Builder with(Animator.Builder a) {
			animations.add(new AnimatorHolder(ImmutableList.of(a.build())));
			return this;
		}

		public Builder with(Sequence s) {
			if (s.isEmpty()) return this;
			animations.add(new SequenceHolder(s));
			return this;
		}

		public Builder with(Builder s) {
			SuccessiveSequence seq = s.build();
			if (seq.isEmpty()) return this;
			Iterables.addAll(animations, seq.animations);
			return this;
		}

		/**
		 * A pause is an animator given only a duration, so it just delays the next entry.
		 */
		public Builder withPause(long duration, TimeUnit unit)
		{
			return with(new Animator.Builder().setDuration(duration,unit));
		}

		public SuccessiveSequence build() {
			return new SuccessiveSequence(animations);
		}
	}

	private SuccessiveSequence(List<SequenceOrAnimator> animations) {
		this.animations = ImmutableList.copyOf(animations);
		// Iterables.all is true for an empty list, so a sequence with no entries is empty, as is
		// one whose entries are all empty.
		empty = Iterables.all(animations , new Predicate<SequenceOrAnimator>() {
			public boolean apply(SequenceOrAnimator input) {
				return input.isEmpty();
			}});
	}

	/* (non-Javadoc)
	 * @see com.ralretia.ui.animations.Sequence#isRunning()
	 */
	@Override
	public boolean isRunning() {
		return Iterables.any(animations , new Predicate<SequenceOrAnimator>() {
			@Override
			public boolean apply(SequenceOrAnimator input) {
				return input.isRunning();
			}});
	}

	/* (non-Javadoc)
	 * @see com.ralretia.ui.animations.Sequence#first()
	 */
	@Override
	public Animator first() {
		// Throws on a sequence with no entries, so playAfter on an empty sequence fails here after
		// linking.
		Preconditions.checkElementIndex(0, animations.size());
		return animations.get(0).first();
	}

	/* (non-Javadoc)
	 * @see com.ralretia.ui.animations.Sequence#last()
	 */
	@Override
	public Animator last() {
		Preconditions.checkElementIndex(animations.size()-1, animations.size());
		return animations.get(animations.size()-1).last();
	}

	@Override
	public void playAfter(Animator a) {
		link();
		// The first animator starts when a stops; the later entries follow through the triggers
		// link just added.
		TimingTrigger.addTrigger(a, first(), TimingTriggerEvent.STOP);
	}

	@Override
	public void playBefore(Animator a) {
		// Uses only the last animator; linking of the inner entries happens in start or playAfter.
		TimingTrigger.addTrigger(last(), a, TimingTriggerEvent.STOP);
	}

	/* (non-Javadoc)
	 * @see com.ralretia.ui.animations.Sequence#start()
	 */
	@Override
	public void start() {
		// link already calls link on each holder, so the loop below repeats it for nested
		// sequences; a SuccessiveSequence skips the repeat once its flag is set.
		link();
		// Also link every inner sequence
		for (SequenceOrAnimator a: animations)
			if (a instanceof SequenceHolder) a.link();
		// Only the first entry is started, and the rest run when triggered; an empty sequence
		// starts nothing.
		if (animations.size()>0) animations.get(0).start();
	}

	protected void link() {
		if (!linked) {
			linked = true;
			// For entries A, B and C this makes B start after A and C after B; the first entry
			// gets no trigger.
			for (int i=0;i<animations.size();i++) {
				SequenceOrAnimator h = animations.get(i);
				h.link();
				if (i+1 < animations.size()) {
					animations.get(i+1).startAfter(animations.get(i));
				}
			}
		}
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static Builder newBuilder(Animator a) {
		return new Builder(a);
	}

	public static Builder newBuilder(Sequence s) {
		return new Builder(s);
	}

	public static Builder newBuilder(Builder s) {
		return new Builder(s);
	}

	@Override
    public long getDuration() {
	    // SequenceHolder delegates its duration, so a nested sequence counts its full length.
	    long duration = 0L;
	    for (SequenceOrAnimator a: animations)
	        duration += a.getDuration();
        return duration;
    }

	/* (non-Javadoc)
	 * @see com.ralretia.ui.animations.Sequence#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
	    return empty;
    }

	@Override
	public void stop() {
		// Stops every entry, including those whose trigger has not fired yet.
		for (SequenceOrAnimator a: animations)
			a.stop();
    }

	@Override
	public void cancel() {
		for (SequenceOrAnimator a: animations)
			a.cancel();
    }
}
