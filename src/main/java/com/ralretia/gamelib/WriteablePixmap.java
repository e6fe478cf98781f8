package com.ralretia.gamelib;

/**
 * A Pixmap whose pixels can be written through the int array, which holds one int per pixel.
 */
public interface WriteablePixmap extends Pixmap {
	
	/**
	 * Store any cached writes back into the source Image.
	 */
	public void commit();	
	
	/**
	 * Access the pixel data directly.
	 * @return the pixel data buffer
	 */
	public int[] getData();

	/**
	 * Get the scanline stride, if different from image width
	 * @return the number of pixels between the start of adjacent scanlines
	 */
	public int getScanStride();

}
