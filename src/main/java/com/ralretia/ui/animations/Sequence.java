package com.ralretia.ui.animations;

import org.jdesktop.core.animation.timing.Animator;

/**
 * A group of animators chained by timing triggers. It can be started on its own or linked before
 * or after another animator.
 */
public interface Sequence {

  boolean isRunning();

  /**
   * Returns the first {@link Animator} in the sequence.
   * 
   * @return The first {@link Animator} in the sequence.
   */
  Animator first();

  /**
   * Returns the last {@link Animator} in the sequence.
   * 
   * @return The last {@link Animator} in the sequence.
   */
  Animator last();

  /**
   * Causes this sequence to be started once the specified <tt>animator</tt>
   * completes (i.e., performs a <tt>STOP</tt> event).
   * 
   * @param animator
   *          the <tt>Animator</tt> after which this sequence plays.
   */
  void playAfter(Animator animator);

  /**
   * Causes the given animator to start once this sequence's last animator performs a STOP event.
   */
  void playBefore(Animator animator);

  void start();

  long getDuration();

  boolean isEmpty();

  void stop();

  void cancel();

}
