/*
 * Brightens or darkens an image by multiplying each pixel's red, green and blue by fFactor,
 * truncating and capping at 255 while alpha is kept; for example, 200 at factor 1.5 gives 255.
 */
package com.ralretia.applet;

import java.awt.image.RGBImageFilter;

/**
 * RGB Filter that multiply color values by a constant
 */

public class HiliteFilter extends RGBImageFilter 
{
	double	fFactor;
	
	public int filterRGB(int x, int y, int rgb)
	{
		int red = (rgb>>16)&0xFF;
		int green = (rgb>>8)&0xFF;
		int blue = (rgb)&0xFF;
		red = (int) (red * fFactor);
		green = (int) (green * fFactor);
		blue = (int) (blue * fFactor);
		if (red > 255)
			red = 255;
		if (green > 255)
			green = 255;
		if (blue > 255)
			blue = 255;
		
		return (rgb&0xFF000000) | (red<<16) | (green<<8) | blue;
	}
	
	public	HiliteFilter(double z)
	{
		fFactor = z;
	}
}
