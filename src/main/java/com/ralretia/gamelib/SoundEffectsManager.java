/*
 * Contract for sound effects keyed by caller-chosen values of type T: register a file, optionally
 * with a gain, then play, wait on, stop or fade it by key.
 */
package com.ralretia.gamelib;

import java.io.IOException;

public interface SoundEffectsManager<T> {
    
    void register(T sound, String file) throws IOException;
    void register(T sound, String file, float gain) throws IOException;
    
    void play(T sound);
    void playAndWait(T sound) throws InterruptedException;
    void synchronize(T sound) throws InterruptedException;
    
    void stop(T sound);

    void fade(T sound, int fadeDuration, float volume, boolean stopWhenDone);

}
