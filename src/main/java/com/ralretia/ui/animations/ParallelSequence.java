/*
 * Runs several Sequence children side by side, each shifted by its own start delay. Each child is
 * wrapped in a DelayedSequence, where a positive delay becomes an empty leading animator, so
 * starting all children at once yields the offsets. The Builder collects children, and build()
 * freezes them into an immutable list. start, stop, cancel and playAfter go to every child, while
 * first and last pick one child's animator; playBefore hooks onto the child with the longest
 * duration.
 */
package com.ralretia.ui.animations;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.triggers.TimingTrigger;
import org.jdesktop.core.animation.timing.triggers.TimingTriggerEvent;

public class ParallelSequence implements Sequence {

  /**
   * Pairs a child with its start offset, built into one SuccessiveSequence so the offset is part
   * of the child's own timeline.
   */
  private static class DelayedSequence {
    private final Sequence sequence;
    private final TimeUnit delayUnit;
    private final int delay;

    private DelayedSequence(Sequence sequence, int delay, TimeUnit unit) {
      this.delay = delay;
      this.delayUnit = unit;

      // A zero or negative delay adds no timer, but the child is still wrapped in a
      // SuccessiveSequence.
      if (delay > 0) {
        this.sequence = SuccessiveSequence.newBuilder(new Animator.Builder().setDuration(delay, unit)
                                    .build())
           .with(sequence).build();
      } else {
        this.sequence = SuccessiveSequence.newBuilder(sequence).build();
      }
    }

    public void start() {
      this.sequence.start();
    }

    public void stop() {
      this.sequence.stop();
    }

    public void cancel() {
      this.sequence.cancel();
    }

    public boolean isRunning() {
      return sequence.isRunning();
    }

    public long getDuration() {
      // The delay is already counted: it is the leading animator of sequence.
      return sequence.getDuration();
    }

    /**
     * delay and delayUnit are read only by first(), which compares offsets in milliseconds.
     */
    public int getDelay() {
      return delay;
    }

    public TimeUnit getDelayUnit() {
      return delayUnit;
    }

    public boolean isEmpty() {
      return sequence.isEmpty();
    }
  }

  private final ImmutableList<DelayedSequence> animations;

  private Object empty;

  public static class Builder {
    private List<DelayedSequence> animations = Lists.newArrayList();

    public Builder with(final int delay, final TimeUnit unit, Animator animator) {
      // The animator is wrapped into a one-step SuccessiveSequence here and again inside
      // DelayedSequence.
      animations.add(new DelayedSequence(SuccessiveSequence.newBuilder(animator).build(), delay, unit));
      return this;
    }

    public Builder with(int delay, TimeUnit unit, Animator.Builder animator) {
      // The builder is built at once, so later changes to it do not reach this child.
      animations.add(new DelayedSequence(SuccessiveSequence.newBuilder(animator.build()).build(),
                                          delay,
                                          unit));
      return this;
    }

    public Builder with(final int delay, final TimeUnit unit, final Sequence s) {
      animations.add(new DelayedSequence(s, delay, unit));
      return this;
    }

    public Builder with(Sequence s) {
      // Zero delay: the child starts at the same moment as the group.
      animations.add(new DelayedSequence(s, 0, TimeUnit.MILLISECONDS));
      return this;
    }

    public ParallelSequence build() {
      return new ParallelSequence(animations);
    }
  }

  private ParallelSequence(List<DelayedSequence> animations) {
    // Copying freezes the children, so adding to the Builder after build() leaves this instance
    // unchanged.
    this.animations = ImmutableList.copyOf(animations);
    empty = Iterables.all(animations, new Predicate<DelayedSequence>() {
      @Override
      public boolean apply(DelayedSequence input) {
        return input.isEmpty();
      }
    });
  }

  @Override
  public boolean isRunning() {
    // True while at least one child reports running.
    return Iterables.any(animations, new Predicate<DelayedSequence>() {
      @Override
      public boolean apply(DelayedSequence input) {
        return input.isRunning();
      }
    });
  }

  @Override
  public Animator first() {
    // Picks the child with the smallest delay in milliseconds; strict < keeps the earliest-added
    // on ties, so delays 1 s, 200 ms, 200 ms pick the second. At least one child is required,
    // since target starts null.
    long delay = Long.MAX_VALUE;
    DelayedSequence target = null;
    for (DelayedSequence s : animations) {
      if (s.getDelayUnit().toMillis(s.getDelay()) < delay) {
        target = s;
        delay = s.getDelayUnit().toMillis(s.getDelay());
      }
    }
    return target.sequence.first();
  }

  @Override
  public Animator last() {
    // Picks the child with the largest duration, delay included; ties go to the earliest-added.
    long delay = Long.MIN_VALUE;
    DelayedSequence target = null;
    for (DelayedSequence s : animations) {
      if (s.getDuration() > delay) {
        target = s;
        delay = s.getDuration();
      }
    }
    return target.sequence.last();
  }

  @Override
  public void start() {
    // All children start in the same pass; their leading delay timers provide the offsets.
    for (DelayedSequence s : animations) {
      s.start();
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public void playAfter(Animator animator) {
    // Every child is triggered by the same animator, so the whole group starts together once it
    // stops.
    for (DelayedSequence s : animations) {
      s.sequence.playAfter(animator);
    }
  }

  @Override
  public void playBefore(Animator animator) {
    // "animator" gets one trigger, on the child that finishes last.
    if (!animations.isEmpty()) {
      // This relies on the longest child ending last, which holds when every child starts at the
      // same moment.
      TimingTrigger.addTrigger(last(), animator, TimingTriggerEvent.STOP);
    }
  }

  @Override
  public long getDuration() {
    // The largest child duration wins, e.g. children of 500 and 700 give 700; with no children the
    // result stays Long.MIN_VALUE.
    long duration = Long.MIN_VALUE;
    for (DelayedSequence a : animations) {
      duration = Math.max(duration, a.getDuration());
    }
    return duration;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public void stop() {
    // stop and cancel both pass to each child in the order added.
    for (DelayedSequence s : animations) {
      s.stop();
    }
  }

  @Override
  public void cancel() {
    for (DelayedSequence s : animations) {
      s.cancel();
    }
  }

}
