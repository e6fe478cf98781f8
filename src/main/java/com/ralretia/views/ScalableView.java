package com.ralretia.views;

/**
 * This interface is to be implemented by View that are scalable.
 * This is especially useful for View that are embedded in other views
 * and use a completely different scale than the actual grid (ie a news View)
 *
 */
public interface ScalableView {
	
	/**
	 * Factor mapping this view's layout units to screen pixels.
	 */
	public float getScaleRatio();

}
