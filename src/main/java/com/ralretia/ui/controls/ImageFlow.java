/*
 * Draws a horizontal carousel of pixmaps inside a fixed zone, scaling each by a bell curve of its
 * distance from the selected image, so the centre image is largest and its neighbours shrink and
 * fade. The layout is cached in drawableImages and rebuilt by paint only when a setter has set
 * damaged. Scrolling moves imagePosition linearly from 0 to minus the target's position, then
 * snaps imageIndex to the target and resets the position to 0; either a Swing Timer or repeated
 * calls to tick after resetAnimation drives this. A fader timer raises alphaLevel from 0 to 1 over
 * 500 ms after construction, scaling every image's opacity.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.awt.AlphaComposite;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * A simple wrapper class to animate scrolling of compatible elements
 * This class has animation advantage over JList (eg: smooth scrolling within an image - not just
 * instantaneous index switching), but this as obvious drawback:) 
 */
public class ImageFlow
{
	private static Logger log = LoggerFactory.getLogger(ImageFlow.class) ;
	/**
	 * Duration of one scroll animation in milliseconds.
	 */
	private static final double ANIM_SCROLL_DELAY = 300.0 ;


	private List<Pixmap> images = null ;

	private Timer scrollerTimer = null ;
	private Timer faderTimer = null ;
	private float alphaLevel = 0 ;

	private int imageIndex = -1 ;
	/**
	 * Horizontal offset of the carousel in units of half the zone width; only animations move it
	 * away from 0.
	 */
	private double imagePosition = 0.0 ;
	/**
	 * Each step of index distance from the selection adds this much to an image's position.
	 */
	private double imageSpacing = 0.4 ;
	private int imageAmount = 5 ;

	private double sigma ;

	/**
	 * Normalising divisor chosen by setSigma so the curve's peak is exactly 1.
	 */
	private double rho ;
	private double exp_multiplier ;
	private double exp_member ;


	private DrawableImage[] drawableImages ;

	private final Rectangle zone ;
	private boolean damaged ;

	private final Pixmap left ;
	private final Pixmap right ;

	public ImageFlow( List<Pixmap> items, Pixmap left, Pixmap right, Rectangle zone)
	{
		this.images = items ;
		this.zone = zone ;

		this.left = left ;
		this.right = right ;

		setSigma( 0.5 ) ;

		// Constructor: setSigma sets damaged, so the first paint builds the layout; the initial
		// selection is the middle image, e.g. index 2 of 5.
		setImageIndex( items.size() / 2 ) ;

		startFader() ;
	}

	public void setAmount( int amount )
	{
		if ( amount > images.size() )
		{
			throw new IllegalArgumentException( "Too many images" ) ;
		}
		imageAmount = amount ;
		damaged = true ;
	}

	private void setPosition(double position)
	{
		imagePosition = position ;


		damaged = true ;
	}

	/**
	 * rho is set to 1 first so computeModifierUnprotected(0) returns the raw peak sqrt(2π)/sigma;
	 * using that as rho and recomputing makes the peak 1. With sigma 0.5 the curve becomes
	 * exp(-x²), giving about 0.85 at x = 0.4.
	 */
	public void setSigma(double sigma)
	{
		this.sigma = sigma ;
		rho = 1 ;
		computeEquationParts() ;
		rho = computeModifierUnprotected( 0 ) ;
		computeEquationParts() ;

		damaged = true ;
	}

	/**
	 * Both bounds are inclusive: 0.0 and 1.0 are accepted.
	 */
	public void setSpacing( double spacing )
	{
		if (spacing < 0.0 || spacing > 1.0)
		{
			throw new IllegalArgumentException("Spacing must be < 1.0 and > 0.0") ;
		}

		imageSpacing = spacing ;

		damaged = true ;
	}

	public void paint(GraphicContext g)
	{
		int x = zone.x ;
		int y = zone.y ;
		int width = zone.width ;
		int height = zone.height ;

		if (damaged)
		{
			drawableImages = sortImagesByDepth(x, y, width, height) ;
			damaged = false ;
		}

		drawImages(g, drawableImages) ;
	}

	/**
	 * Images arrive in ascending scale, so larger, nearer images are drawn last, on top. Arrows
	 * appear only beside the selected image: left unless it is the first, right unless it is the
	 * last, since getMaxSelectionIndex returns the size.
	 */
	private void drawImages(GraphicContext g, DrawableImage[] drawableImages)
	{
		for (DrawableImage image : drawableImages)
		{
			g.setAlphaComposite(AlphaComposite.SRC_OVER, (float) image.getAlpha()) ;
			g.drawImage(images.get(image.getIndex()), (int) image.getX(), (int) image.getY(), image.getWidth(), image.getHeight(), null) ;
			if ( isSelectedIndex( image.getIndex() ) )
			{
				if ( image.getIndex() > getMinSelectionIndex() )
				{
					g.drawImage( left, (int) image.getX() - left.getWidth(), (int) image.getY() + (image.getHeight() - left.getHeight() ) / 2, null ) ;
				}
				if ( image.getIndex() < (getMaxSelectionIndex() - 1 ) )
				{
					g.drawImage( right, (int) image.getX() + image.getWidth() - 2 , (int) image.getY() + (image.getHeight() - left.getHeight() )/ 2, null ) ;
				}
			}
			g.resetComposite() ;
		}
	}

	private DrawableImage[] sortImagesByDepth(int x, int y, int width, int height)
	{
		List<DrawableImage> drawables = new LinkedList<ImageFlow.DrawableImage>() ;

		for (int i = 0 ; i < images.size() ; i++)
		{
			// Offsets run relative to the selection, e.g. five images with index 2 give offsets -2
			// to 2.
			promoteImageToDrawable(drawables, x, y, width, height, i - imageIndex) ;
		}

		DrawableImage[] drawableImages = new DrawableImage[drawables.size()] ;
		drawableImages = drawables.toArray(drawableImages) ;
		Arrays.sort(drawableImages) ;
		return drawableImages ;
	}

	private void promoteImageToDrawable(List<DrawableImage> drawables, int x, int y, int width, int height, int offset)
	{
		// With spacing 0.4, the neighbour at offset 1 sits at position 0.4 plus any animation
		// offset.
		double spacing = offset * imageSpacing ;
		double imagePosition = this.imagePosition + spacing ;

		if (imageIndex + offset < 0 || imageIndex + offset >= images.size())
		{
			return ;
		}

		Pixmap image = images.get(imageIndex + offset) ;
		if (image == null)
		{
			return ;
		}

		int imageWidth = image.getWidth() ;
		int imageHeight = image.getHeight() ;

		double result = computeModifier(imagePosition) ;

		int newWidth = (int) (imageWidth * result) ;
		// Images that scale below one pixel in width or height are not drawn.
		if (newWidth == 0)
		{
			return ;
		}
		int newHeight = (int) (imageHeight * result) ;
		if (newHeight == 0)
		{
			return ;
		}

		// The image is centred horizontally, then shifted by position times half the width: a zone
		// 800 wide and position 0.4 move it 160 pixels right.
		double image_x = x + (width - newWidth) / 2. ;
		double image_y = y + (height - newHeight / 2.) / 2. ;

		double semiWidth = width / 2. ;
		image_x += imagePosition * semiWidth ;

		// Images whose left edge is at or past width, or that lie wholly left of 0, are left out.
		if (image_x >= width  || image_x < -newWidth)
		{
			return ;
		}

		// The scale doubles as depth, used for both sort order and opacity.
		drawables.add(new DrawableImage(imageIndex + offset, image_x, image_y, newWidth, newHeight, imagePosition, result)) ;
	}

	/**
	 * Snapshot of one image's layout from the last rebuild, ordered by scale.
	 */
	private class DrawableImage implements Comparable
	{
		private final int index ;
		private final double x ;
		private final double y ;
		private final int width ;
		private final int height ;
		private final double zOrder ;
		private final double position ;

		private DrawableImage(int index, double x, double y, int width, int height, double position, double zOrder)
		{
			this.index = index ;
			this.x = x ;
			this.y = y ;
			this.width = width ;
			this.height = height ;
			this.position = position ;
			this.zOrder = zOrder ;
		}

		public int compareTo(Object o)
		{
			double zOrder2 = ((DrawableImage) o).zOrder ;
			if (zOrder < zOrder2)
			{
				return -1 ;
			}
			else if (zOrder > zOrder2)
			{
				return 1 ;
			}
			else
			{
				return 0 ;
			}
		}

		public double getPosition()
		{
			return position ;
		}

		public double getAlpha()
		{
			// At full fade the centre image is opaque and a neighbour at scale 0.85 is 85% opaque.
			return zOrder * alphaLevel ;
		}

		public int getHeight()
		{
			return height ;
		}

		public int getIndex()
		{
			return index ;
		}

		public int getWidth()
		{
			return width ;
		}

		public double getX()
		{
			return x ;
		}

		public double getY()
		{
			return y ;
		}

	}

	/**
	 * Caches the factor and the denominator of factor · exp(-x² / (4σ²)); must be rerun whenever
	 * sigma or rho changes.
	 */
	private void computeEquationParts()
	{
		exp_multiplier = Math.sqrt(2 * Math.PI) / sigma / rho ;
		exp_member = 4 * sigma * sigma ;
	}

	private double computeModifier(double x)
	{
		double result = computeModifierUnprotected(x) ;
		if (result > 1.0)
		{
			result = 1.0 ;
		}
		else if (result < -1.0)
		{
			result = -1.0 ;
		}
		return result ;
	}

	private double computeModifierUnprotected(double x)
	{
		return exp_multiplier * Math.exp(- x * x / exp_member) ;
	}

	//TODO: unify scrollBy and scrollAndAnimateBy

	private void setImageIndex(int index)
	{
		imageIndex = index ;
	}

	/**
	 * Moves the selection without animation, clamped to [0, size - 1], and marks the layout for
	 * rebuilding.
	 */
	private void scrollBy(int increment)
	{
		setImageIndex(imageIndex + increment) ;
		if (imageIndex < 0)
		{
			setImageIndex(0) ;
		}
		else if (imageIndex >= images.size())
		{
			setImageIndex(images.size() - 1) ;
		}
		damaged = true ;
	}


	/**
	 * Ignored while a scroll animation runs. The clamped target animates only if it appears in the
	 * last painted layout; a target that is not on screen, or a call before the first paint,
	 * changes nothing.
	 */
	public void scrollAndAnimateBy(int increment)
	{
		if (increment == 0)
		{
			return ;
		}
		log.info("scrollAndAnimateBy: {}", increment) ;


		if (scrollerTimer == null || !scrollerTimer.isRunning())
		{
			int index = imageIndex + increment;
			if (index < 0)
			{
				index = 0 ;
			}
			else if (index >= images.size())
			{
				index = images.size() - 1 ;
			}
			if(index == imageIndex){
				return;
			}
			DrawableImage drawable = null ;

			if ( drawableImages != null )
			{
				for (DrawableImage image : drawableImages)
				{
					if (image.index == index)
					{
						drawable = image ;
						break ;
					}
				}
			}
			if (drawable != null)
			{
				scrollAndAnimate(drawable) ;
			}
		}
	}

	private void scrollAndAnimate(DrawableImage image)
	{
		// Fires every 10 ms on the Swing event thread until AutoScroller stops it.
		scrollerTimer = new Timer(10, new AutoScroller(image)) ;
		scrollerTimer.start() ;
	}

	/**
	 * Slides the carousel so the captured target reaches the centre: with target position 0.4,
	 * imagePosition is -0.2 after 150 ms. At 300 ms the index becomes the target and position
	 * returns to 0, which leaves the target at the same place on screen.
	 */
	private class AutoScroller implements ActionListener
	{
		private final double position ;
		private final int index ;
		private final long start ;

		private AutoScroller(DrawableImage image)
		{
			index = image.getIndex() ;
			position = image.getPosition() ;
			start = System.currentTimeMillis() ;
		}

		public void actionPerformed(ActionEvent e)
		{
			long elapsed = System.currentTimeMillis() - start ;
			double newPosition = (elapsed / ANIM_SCROLL_DELAY) * -position ;
			if (elapsed >= ANIM_SCROLL_DELAY)
			{
				((Timer) e.getSource()).stop() ;
				setImageIndex(index) ;
				setPosition(0) ;
			}
			else
			{
				setPosition(newPosition) ;
			}
		}
	}




	/**
	 * Hits only the top half of each image; the first match in depth order, the smallest image,
	 * wins.
	 */
	private DrawableImage getHitImage(int x, int y)
	{
		for (DrawableImage image : drawableImages)
		{
			Rectangle hit = new Rectangle((int) image.getX(), (int) image.getY(), image.getWidth(), image.getHeight() / 2 ) ;
			if (hit.contains(x, y))
			{
				return image ;
			}
		}
		return null ;
	}

	/**
	 * One past the last valid index, or 0 without images.
	 */
	public int getMaxSelectionIndex()
	{
		return images == null ? 0 : images.size() ;
	}

	public int getMinSelectionIndex()
	{
		return 0 ;
	}

	public int getSelectedIndex()
	{
		return imageIndex ;
	}

	public Object getSelectedValue()
	{
		return images == null ? null : images.get(imageIndex) ;
	}

	public boolean isSelectedIndex(int index)
	{
		return imageIndex == index ;
	}

	public void setSelectedIndex(int index)
	{
		scrollBy(index - imageIndex) ;
	}

	private void startFader()
	{
		// Ticks every 35 ms; FaderAction stops it once fully opaque.
		faderTimer = new Timer(35, new FaderAction()) ;
		faderTimer.start() ;
	}

	/**
	 * Starts timing at its first tick; alphaLevel is elapsed ms over 500, so 0.5 after 250 ms,
	 * capped at 1.
	 */
	private class FaderAction implements ActionListener
	{
		private long start ;

		private FaderAction()
		{
			start = 0 ;
			alphaLevel = 0 ;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (start == 0)
			{
				start = System.currentTimeMillis() ;
			}

			alphaLevel = (float) (System.currentTimeMillis() - start) / 500 ;
			if (alphaLevel > 1)
			{
				alphaLevel = 1 ;
				faderTimer.stop() ;
			}
		}
	}

	/**
	 * Prepares a tick-driven scroll: the target index is clamped and its position taken from the
	 * last layout. If the target was not laid out, position keeps its previous value.
	 */
	public void resetAnimation(int imgIndex)
	{
		DrawableImage drawable = null ;
		start = System.currentTimeMillis() ;
		index = imgIndex;
		if (index < 0)
		{
			index = 0 ;
		}
		else if (index >= images.size())
		{
			index = images.size() - 1 ;
		}

		if ( drawableImages != null )
		{
			for (DrawableImage image : drawableImages)
			{
				if (image.index == index)
				{
					drawable = image ;
					break ;
				}
			}

			if (drawable != null)
			{
				position = drawable.getPosition() ;
			}
		}
	}

	/**
	 * State for tick, set by resetAnimation and separate from the timer-driven AutoScroller.
	 */
	private long start ;
	private double position ;
	private int index ;

	/**
	 * resetAnimation must run before the first call, or start is 0 and the first call snaps at
	 * once.
	 */
	public void tick()
	{
		long elapsed = System.currentTimeMillis() - start ;
		double newPosition = (elapsed / ANIM_SCROLL_DELAY) * -position ;
		// When ANIM_SCROLL_DELAY has elapsed, tick snaps to index and immediately prepares the
		// scroll toward index+1.
		if (elapsed >= ANIM_SCROLL_DELAY)
		{
			setImageIndex(index) ;
			setPosition(0) ;
			resetAnimation(index+1) ;
		}
		else
		{
			setPosition(newPosition) ;
		}
	}

	public int size()
	{
		return images.size();
	}
}
