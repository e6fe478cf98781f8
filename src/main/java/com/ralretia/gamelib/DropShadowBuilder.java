package com.ralretia.gamelib;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a drop shadow image from the shape of an original image.
 * 
 * The blur uses a two pass 1d convolution. 
 * 
 */
public class DropShadowBuilder {
	private static final Logger log = LoggerFactory.getLogger(DropShadowBuilder.class);
	
	/**
	 * The result is a grayscale image the same size as the original. Its shape is shifted down and
	 * right by shadowSize, and the top and left shadowSize bands start black.
	 */
	public BufferedImage build(BufferedImage original, int shadowSize, float shadowOpacity) {
		
		System.nanoTime();
		int shadowWidth = original.getWidth();
		int shadowHeight = original.getHeight();
		
		/*
		 * Get solid shadow shape. Use original image shape directly as shadow. If
		 * image has transparent elements, they are taken into account as well.
		 */
		BufferedImage temp = new BufferedImage(shadowWidth, shadowHeight,
				BufferedImage.TYPE_INT_ARGB);
		/*
		 * Now paint white shadow on black background
		 * 
		 * 1. Fill buffer with solid color 
		 * 2. Copy alpha from original
		 * 3. Fill the border borders.
		 */ 
		  
		Graphics2D g = temp.createGraphics();
		// Set solid color
		g.setColor(new java.awt.Color(255, 255, 255, 255));
		g.fillRect(0, 0, shadowWidth, shadowHeight);
		// Copy alpha from ORIGINAL image using simple AlphaComposite
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));
		// DST_IN keeps the white fill only where the original is opaque, drawn at the offset
		// (shadowSize, shadowSize).
		g.drawImage(original, shadowSize, shadowSize, null);
		// Restore ordinary drawing mode for Graphics object
		g.setComposite(AlphaComposite.Src);
		// Fill the left and top borders
		g.setColor(java.awt.Color.black);
		g.fillRect(0,0,shadowSize,shadowHeight);
		g.fillRect(0,0,shadowWidth, shadowSize);
		g.dispose();												// No longer needed
		
		// Converting to TYPE_BYTE_GRAY gives one byte per pixel, which blur reads directly as
		// coverage.
		BufferedImage shadow = new BufferedImage(shadowWidth, shadowHeight, BufferedImage.TYPE_BYTE_GRAY);
		g = shadow.createGraphics();
		g.drawImage(temp, 0, 0, null);
		g.dispose();
		
		
		/* 
		 * Use two averaging passes, one along each axis to create a very close
		 * approximation of a gaussian blur.
		 */
		blur(shadow, shadowSize, shadowOpacity);
		return shadow;
	}
	
	private void blur(BufferedImage dst, int shadowSize, float shadowOpacity) {
		int dstWidth = dst.getWidth();
		int dstHeight = dst.getHeight();
		
		// Splits the averaging window around the pixel. For shadowSize 5, left is 2 and right is
		// 3, so 2 + 3 covers the 5 pixels.
		int left = (shadowSize-1)>>1;
		int right = shadowSize - left;
		int xStart = left;
		int xStop = dstWidth - right;
		int yStart = left;
		int yStop = dstHeight - right;
		
		// This ring buffer holds the last shadowSize samples so the oldest one can be subtracted.
		// A shadowSize of 0 would make sumDivider infinite and the ring index invalid.
		int[] aHistory = new int[shadowSize];
		int historyIdx = 0;
		
		byte[] dataBuffer = ((DataBufferByte)dst.getRaster().getDataBuffer()).getData();
		
		int lastPixelOffset = right * dstWidth;
		// This folds the average and the opacity into one factor. For shadowSize 5 and opacity
		// 0.5, a full window sum of 1275 becomes 127.
		float sumDivider = shadowOpacity / shadowSize;
		// Horizontal pass
		for (int y=0, bufferOffset = 0; y<dstHeight; y++, bufferOffset = y * dstWidth)
		{
			int aSum = 0;
	
			historyIdx = 0;
			for (int x=0; x<shadowSize; ++x, bufferOffset++)
			{
				int a = (int) dataBuffer[bufferOffset] & 0xFF;
				aHistory[x] = a;
				aSum += a;
			}

			// Steps back so the first pixel written is at column xStart.
			bufferOffset -= right;
			
			for (int x=xStart; x<xStop; ++x, bufferOffset++)
			{
				int a = (int) (aSum * sumDivider);
	
				// Each pass writes its results in place. Lookahead samples are read at an offset
				// of right, so they are always read before they are overwritten.
				dataBuffer[bufferOffset] = (byte) (a & 0xFF);
	
				// Substract the oldest pixel from the sum
				aSum -= aHistory[historyIdx];
	
				// Get the latest pixel
				a = (int) dataBuffer[bufferOffset + right] & 0xFF;
				aHistory[historyIdx] = a;
				aSum += a;
	
				if (++historyIdx >= shadowSize)
				{
					historyIdx -= shadowSize;
				}
			}
		}

		// Vertical pass
		for (int x=0, bufferOffset = 0; x<dstWidth; x++, bufferOffset = x)
		{
			int aSum = 0;

			historyIdx = 0;
			for (int y=0; y<shadowSize; ++y, bufferOffset+=dstWidth)
			{
				int a = (int) dataBuffer[bufferOffset] & 0xFF;
				aHistory[y] = a;
				aSum += a;
			}

			// lastPixelOffset is the vertical counterpart of right, measured in rows. The offset
			// moves back to row yStart of this column.
			bufferOffset -= lastPixelOffset;

			for (int y=yStart; y<yStop; ++y, bufferOffset+=dstWidth)
			{
				int a = (int) (aSum * sumDivider);

				dataBuffer[bufferOffset] = (byte) (a & 0xFF);

				// Substract the oldest pixel from the sum
				aSum -= aHistory[historyIdx];

				// Get the latest pixel
				a = (int) dataBuffer[bufferOffset + lastPixelOffset] & 0xFF;
				aHistory[historyIdx] = a;
				aSum += a;

				if (++historyIdx >= shadowSize)
				{
					historyIdx -= shadowSize;
				}
			}
		}
	}
	

}
