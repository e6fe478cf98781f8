/*
 * An image filter that blends each pixel's red, green and blue toward one fixed color by weight
 * fAlpha, with the mix scaled down by 256. Each pixel's alpha byte is kept.
 */
package com.ralretia.applet;

import java.awt.image.RGBImageFilter;

public class ColorizeFilter extends RGBImageFilter {

    @Override
    public int filterRGB(int x,int y,int col)
    {
        int r = (col >> 16) & 0x000000ff;
        int g = (col >> 8) & 0x000000ff;
        int b = col & 0x000000ff;
        
        // Example: alpha 128 pulling red 200 toward 0 gives (127*200 + 128*0)>>8 = 99.
        r = ((255 - fAlpha)*r + fAlpha*fR)>>8; 
        g = ((255 - fAlpha)*g + fAlpha*fG)>>8; 
        b = ((255 - fAlpha)*b + fAlpha*fB)>>8; 
        
        // Clamps results, since alpha or tint values above 255 could push a channel past one byte.
        if (r>255) r=255;
        if (g>255) g=255;
        if (b>255) b=255;
        
        return (col & 0xff000000) | (r<<16) | (g<<8) | b;
    }
    
    int fR;
    int fG;
    int fB;
    int fAlpha;
    
    public ColorizeFilter(int alpha,int r,int g,int b)
    {
        fR = r;
        fG = g;
        fB = b;
        fAlpha = alpha;
    }
}
