/*
 * Plays sound clips through javax.sound.sampled by giving each started clip its own SourceDataLine
 * and pushing the clip's bytes into that line a frame at a time. play opens the line and applies
 * the current gain and mute. It also records the line and its gain and mute controls in three maps
 * keyed by the clip. renderSoundFrame then writes an amount of audio matching the time since the
 * previous frame. A clip counts as finished once its entry leaves fLines, which stop or a drained
 * line in renderSoundFrame causes, and both then notify threads blocked in synchronize.
 */
package com.ralretia.gamelib;

import com.ralretia.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaSampledSoundEngine extends AbstractSoundEngine implements SoundEngine {

  private static final Logger log = LoggerFactory.getLogger(JavaSampledSoundEngine.class);

  /**
   * Clip to its open line; a clip keeps its entry until stop or renderSoundFrame closes the line,
   * and synchronize waits on exactly this presence.
   */
  protected HashMap fLines = new HashMap();
  /**
   * Mute and gain controls captured in play and removed alongside the fLines entry, so the setters
   * can adjust a running clip directly.
   */
  protected HashMap fMuteControl = new HashMap();
  protected HashMap fVolumeControl = new HashMap();
  
  /**
   * Private, so setup is the way to create the engine.
   */
  private JavaSampledSoundEngine() {
    
  }
  
  public static void setup() {
    
      // Installs the engine as the shared instance held in the base class's fInstance.
      fInstance = new JavaSampledSoundEngine();
  }
  
  public void setMusicGain(float gain) {
      fMusicGain = gain;
      
      for(int i=0;i<fClips.length;i++) {
          // Only running music clips are touched here; clips started later pick up fMusicGain in
          // play.
          if(fClips[i] != null && fClips[i].isRunning() && fClips[i].isMusic()) {
              FloatControl control = (FloatControl) fVolumeControl.get(fClips[i]);
              // Converts linear gain to decibels as 20 * log10(master gain * clip gain): 0.5 * 1.0
              // gives about -6.02 dB, while a product of 0 gives negative infinity, which the max
              // below clamps to the control's minimum.
              float dB     = (float) (Math.log(gain * fClips[i].getGain()) / Math.log(10.0) * 20.0);
              control.setValue(Math.max(dB, control.getMinimum()));
          }
      }
  }
  
  public void setSFXGain(float gain) {
      fSFXGain = gain;
      for(int i=0;i<fClips.length;i++) {
          // Same conversion as setMusicGain, restricted to running non-music clips that still have
          // a line.
          if(fClips[i] != null && fClips[i].isRunning() && !fClips[i].isMusic()) {
              SourceDataLine line = (SourceDataLine) fLines.get(fClips[i]);
              if(line != null) {
                  FloatControl control = (FloatControl) fVolumeControl.get(fClips[i]);
                  float dB     = (float) (Math.log(gain * fClips[i].getGain()) / Math.log(10.0) * 20.0);
                  control.setValue(Math.max(dB, control.getMinimum()));
              }
          }
      }
  }
  
  public void muteMusic(boolean on) {
      // The stored flag is what play applies to music clips started later; running ones are
      // switched at once below.
      fMuteMusic = on;
      for(int i=0;i<fClips.length;i++) {
          if(fClips[i] != null && fClips[i].isRunning() && fClips[i].isMusic()) {
              BooleanControl control = (BooleanControl) fMuteControl.get(fClips[i]);
              control.setValue(on);
          }
      }
  }
  
  public void muteSFX(boolean on) {
      fMuteSFX = on;
      for(int i=0;i<fClips.length;i++) {
          if(fClips[i] != null && fClips[i].isRunning() && !fClips[i].isMusic()) {
              SourceDataLine line = (SourceDataLine) fLines.get(fClips[i]);
              if(line != null) {
                  BooleanControl control = (BooleanControl) fMuteControl.get(fClips[i]);
                  control.setValue(on);
              }
          }
      }
  }
  
  public void release() {
    
  }

  public void init() {

  }
  
  public void playAndWait(int clip) throws InterruptedException {
    play(clip, false);
    // Blocks until the clip's line has been removed, whether by stop or by renderSoundFrame after
    // the clip's audio has drained.
    synchronize(clip);
  }
  
  public void synchronize(int clip) throws InterruptedException {
    // Waiting on the clip's own monitor matches the notifyAll calls in stop and renderSoundFrame,
    // which are also made while holding that monitor.
    synchronized (fClips[clip]) {
        /* if it is still in the map, that means the sound is still not done playing */
        while (fLines.get(fClips[clip]) != null) {
          fClips[clip].wait(); // wait releases the intrinsic lock on the clip
        }
      }    
  }

  public synchronized void play(int clip, boolean loop) {
    
      if(fClips[clip] == null) return;
      if(fClips[clip].isRunning()) return;
     
      try {
	// Marks the clip running before opening the line so a second play call returns early; the
	// recheck returns if the clip did not keep the running state.
	fClips[clip].setRunning(true);
	if(!fClips[clip].isRunning()) return;
      fClips[clip].setLoop(loop);

      DataLine.Info info = new DataLine.Info(SourceDataLine.class, 
          toJavaXSound(fClips[clip].getFormat()), -1);
     
      // An unsupported line is only logged; getLine below then decides whether the call fails.
      if(!AudioSystem.isLineSupported(info)) {
	
	Log.logDebug("Line is not supported: " + info);
	
      }
   
      SourceDataLine line = null;
	  line = (SourceDataLine) AudioSystem
		  .getLine(info);
      line.open(toJavaXSound(fClips[clip].getFormat()));
      
      FloatControl gainControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
      
      // The starting gain combines the music or effects master with the clip's own gain, e.g.
      // fSFXGain 0.8 and clip gain 0.5 give 0.4, about -7.96 dB.
      float gain = (fClips[clip].isMusic() ? fMusicGain : fSFXGain) * fClips[clip].getGain();
      float dB     = (float) (Math.log(gain) / Math.log(10.0) * 20.0);
      gainControl.setValue(Math.max(dB, gainControl.getMinimum()));
      
      BooleanControl muteControl = (BooleanControl) line.getControl(BooleanControl.Type.MUTE);
      muteControl.setValue(fClips[clip].isMusic() ? fMuteMusic : fMuteSFX);
      
      // The line is started empty; renderSoundFrame fills it on later frames.
      line.start();
      // The three entries are added together so the setters and synchronize see the clip's line
      // and controls at the same time.
      fLines.put(fClips[clip], line);
      fVolumeControl.put(fClips[clip], gainControl);
      fMuteControl.put(fClips[clip], muteControl);

      fClips[clip].setFirst(true); /* latency stats */
      Log.logDebug("SOUND LATENCY: " + clip + " Selected at " + System.currentTimeMillis());
    	
      } catch (LineUnavailableException lue) {
	// Clearing the running flag on failure lets a later play retry instead of leaving the clip
	// marked running with no line.
	fClips[clip].setRunning(false);
	throw new RuntimeException("play sound failed", lue);
      } catch (RuntimeException e) {
	fClips[clip].setRunning(false);
	throw e;
      }
  }

  public synchronized void stop(int clip) {
      if(fClips[clip] == null) return;
      if(!fClips[clip].isRunning()) return;
      fClips[clip].setRunning(false);
      // Removing the line before notifying is what lets threads waiting in synchronize see null
      // and return.
      SourceDataLine line = (SourceDataLine) fLines.remove(fClips[clip]);
      line.stop();
      fVolumeControl.remove(fClips[clip]);
      fMuteControl.remove(fClips[clip]);
      fLines.remove(fClips[clip]);
      synchronized (fClips[clip]) {
        fClips[clip].notifyAll();
      }
      line.close();
  }

  public synchronized void pause(int clip) {

  }

  public synchronized void unpause(int clip) {

  }

  public synchronized void shutdown() {
      // Stops every clip through stop, then stops any lines still in fLines, such as lines of
      // clips that finished but have not yet drained.
      for(int i=0;i<fClips.length;i++) {
          if(fClips[i] != null) stop(i);
      }
      Iterator it = fLines.values().iterator();
      while(it.hasNext()) {
          SourceDataLine line = (SourceDataLine) it.next();
          line.stop();
      }
      fLastClip = 0;
  }

  /**
   * Scratch buffer reused for every clip's read; renderSoundFrame is synchronized, so only one
   * frame uses it at a time.
   */
  private byte[] fBuffer = new byte[ 128 * 1024 ];
  
  public synchronized void renderSoundFrame() {
    long now = System.currentTimeMillis();
    // On the first frame fLastRun is taken after now, so diff is zero or negative and no bytes are
    // written.
    if (fLastRun == 0) {
      fLastRun = System.currentTimeMillis();
    }
   
    
    int diff = (int) (now - fLastRun);
    log.debug("SoundEngine.render(): timediff " + diff);
    for(int i=0;i<fClips.length;i++) {
        SoundClip clip = fClips[i];
        // A clip that is no longer running keeps its line until the line's buffer is empty
        // (available equals buffer size); only then is the line closed and waiters released, so
        // the tail of the sound is heard.
        if(clip != null && !clip.isRunning()) {
            SourceDataLine line = (SourceDataLine) fLines.get(clip);
            if(line != null && line.available() == line.getBufferSize()) {
                line.close();
                fVolumeControl.remove(clip);
                fMuteControl.remove(clip);
                fLines.remove(clip);
                synchronized (clip) {
                    clip.notifyAll();
                }
            }
        }
        
        if(clip!= null && clip.isRunning()) { 
            if (clip.isFirst()) {
              clip.setFirst(false);
              Log.logDebug("SOUND LATENCY: " + i + " begin fill at " + System.currentTimeMillis());
            }
            
            log.debug("SoundEngine.render():  clip running " + i);
            SourceDataLine line = (SourceDataLine) fLines.get(clip);
            
            
            if(line != null) {
                log.debug("SoundEngine.render():  line open & active: " + line);
                try {
                    AudioFormat audioFormat = toJavaXSound(clip.getFormat());
        	  log.debug("SoundEngine.render(): audio format: " + audioFormat);
        	  log.debug("SoundEngine.render(): line: " + line.getFormat());
        	  log.debug("SoundEngine.render(): line: " + line.getFramePosition());
        	  log.debug("SoundEngine.render(): line: " + line.getMicrosecondPosition());
        	  if(!line.isRunning()) line.start();
        	  
        	  // Bytes needed for the elapsed time: diff ms times frame size times samples per ms;
        	  // 16 ms with 4-byte frames at 44100 Hz gives 16 * 4 * 44.1 = 2822.4.
        	  float rateBytes = diff * (audioFormat.getFrameSize() * audioFormat.getSampleRate() / (1000f));
        	  if(line.available() == line.getBufferSize()) {
        		  Log.logDebug("WARNING: underrun for clip: " + i + " line: " + line.getFormat() + " rateBytes:" + rateBytes);
        	  }
                    // Rounded to the nearest byte, 2822 in that example.
                    int rate = (int)(rateBytes+0.5f);
                    int available = line.available();
                    log.debug("SoundEngine.render():  rate " + rate + " ratefloat: " + rateBytes);
                 
                    log.debug("SoundEngine.render():  line avail " + available);
                    
                    // Capped by the free space in the line so the write below does not block.
                    int bytes = Math.min(available, rate);
               	  bytes = Math.min(bytes, available);
               	  
               	// hack to avoid partial samples
               	  bytes -= bytes % audioFormat.getFrameSize();
               	  
               	 // In the example 2822 % 4 = 2, so 2820 bytes, 705 whole frames, are requested.
               	 log.debug("SoundEngine.render():  bytes " + bytes);
               	  
                if (available > 0 && bytes > 0) {
		  long t1 = System.currentTimeMillis();
                    int numBytesRead = clip.read(fBuffer, 0, bytes);
		  long t2 = System.currentTimeMillis();
                    log.debug("SoundEngine.render():  numread " + numBytesRead + " in " + (t2-t1));

                    // Only a non-negative read count is written to the line.
                    if(numBytesRead >= 0) {
             	     	   line.write(fBuffer, 0, numBytesRead);
             	   	   log.debug("SoundEngine.render():  write " + numBytesRead);
                    }
                }
                
                log.debug("SoundEngine.render():  clip availa " + clip.available());
                	// When the clip has no data left it is rewound; a looping clip is marked
                	// running again and continues next frame, otherwise the drain check above
                	// closes its line once the line empties.
                	if(clip.available() == 0) {
                      clip.setRunning(false);
                      clip.reset();
                      if(clip.isLoop()) clip.setRunning(true);
                	}
                } catch (Exception e) {
                    // An error for one clip is logged and the loop goes on to the remaining clips.
                    Log.logDebug( e);
                }
            }
        }
    }
    // fLastRun advances even when no clip ran, so the next diff covers one frame only.
    fLastRun = now;
    log.debug("SoundEngine.render():  end frame");
  }

  private AudioFormat toJavaXSound(AudioFormat format) {
    return format;
  }
  /**
   * Same decibel formula as play, applied to a clip that already has a gain control stored by
   * play.
   */
  protected void setClipGain(int clip) {
      FloatControl control = (FloatControl) fVolumeControl.get(fClips[clip]);
      
      float gain = (fClips[clip].getGain()) *  (fClips[clip].isMusic() ? fMusicGain : fSFXGain);
      float dB     = (float) (Math.log(gain) / Math.log(10.0) * 20.0);
      control.setValue(Math.max(dB, control.getMinimum()));
  }
  
  protected void setClipPitch(int clip) {
      // not supported
  }
  
}
