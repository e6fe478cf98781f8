/*
 * Defines an image surface: drawing contexts, size queries with or without an observer, alpha and
 * mipmap flags, readiness, access to the backing AWT Image, and a scale factor that defaults to 1.
 */
package com.ralretia.gamelib;

import java.awt.Image;

public interface Pixmap
{
  public GraphicContext getGraphics();
  
  public GraphicContext createGraphics();
  
  public int getWidth();
  
  public int getHeight();
  
  public int getWidth(Object anObserver);
  
  public int getHeight(Object anObserver);
  
  public void flush();

  public Image getInternalImage();
  
  public void setHasAlpha(boolean alpha);
  
  public boolean hasAlpha();
  
  public boolean isReady();
  
  public boolean isMipmap();
  
  public void setMipmap(boolean isMipmap);

  /** Texel size over logical size; only scaled pixmaps differ from 1. */
  public default double getScale() { return 1.0; }
}
