/*
 * Fills the inherited pixmaps map, either by scanning directories under a root folder or by
 * reading named resources through ResourceManager, and removes entries again on unload. Every
 * image loaded from a directory is also added to mandatoryResources, and unloadImages skips those
 * keys, so directory images stay loaded. All loaders report progress through one shared pair of
 * counters, current and max, so the count runs on across calls.
 */
package com.ralretia.ui;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppImageLibrary extends AbstractImageLibrary implements ImageLibrary
{
	private static final Logger log = LoggerFactory.getLogger(AppImageLibrary.class) ;

	public AppImageLibrary()
	{
		this(".") ;
	}

	public AppImageLibrary(String root)
	{
		this.root = new File(root) ;
	}

	@Override
	public void loadDirectoryImages(File directory, FilenameFilter filter, ProgressInputStream.ProgressCallback callback, boolean squash, boolean removePrefix) throws IOException
	{
		// The directory is resolved against root; if it does not exist the call loads nothing and
		// raises no error.
		directory = new File(root, directory.getPath()) ;
		if (directory.exists())
		{
			File[] files = directory.listFiles(filter) ;
			for (int i = 0 ; i < files.length ; i++)
			{
				log.info("loading: {}", files[i]) ;

				File imgfile = files[i] ;
				if (imgfile.isFile())
				{
					log.debug("reading imgfile: {}", imgfile) ;

					BufferedImage img = load(imgfile) ;

					if (img == null)
					{
						log.error("Image: {} can't be read, skipping - installation might not be correct", imgfile) ;
					}
					else
					{
						// Only images whose name contains "base" get mipmaps
						boolean mipmap = StringUtils.contains(imgfile.getName(), "base") ;

						// With squash the key is "img/" plus the bare file name, e.g.
						// "img/hero.png"; otherwise it is the path relative to root with
						// backslashes turned into forward slashes.
						if (squash)
						{
							pixmaps.put("img/" + imgfile.getName(), GraphicToolkit.convert(imgfile.getName(), img, mipmap)) ;
							mandatoryResources.add("img/" + imgfile.getName()) ;
						}
						else
						{
							// Example: root "data" and file "data/img/ui/hero.png" give the key
							// "img/ui/hero.png".
							String key = removeRoot(imgfile) ;
							// Only imgfile is rebuilt without its first path segment; the key
							// stored in pixmaps keeps that segment.
							if (removePrefix)
							{
								List<String> c = new ArrayList<String>(Arrays.asList(StringUtils.split(key, File.separatorChar))) ;
								c.remove(0) ;
								imgfile = new File(StringUtils.join(c, File.separatorChar)) ;
							}
							pixmaps.put(key.replace('\\', '/'), GraphicToolkit.convert(imgfile.getName(), img, mipmap)) ;
							mandatoryResources.add(key.replace('\\', '/')) ;
						}

						img.flush() ;

						if (callback != null)
						{
							// Progress advances only for images that decoded; unreadable files are
							// logged and not counted.
							callback.update(current++, max) ;
						}
					}
				}
			}
		}
	}

	/**
	 * Walks a directory the same way as loadDirectoryImages but hands each regular file to
	 * operation instead of decoding it; an exception from one file is logged and the loop goes on,
	 * and progress advances for every regular file, whether or not it failed.
	 */
	public void performDirectoryImagesOperation(File directory, FilenameFilter filter, ProgressInputStream.ProgressCallback callback, boolean squash, boolean removePrefix, ImageOperation operation) throws IOException
	{
		directory = new File(root, directory.getPath()) ;
		if (directory.exists())
		{
			File[] files = directory.listFiles(filter) ;
			for (int i = 0 ; i < files.length ; i++)
			{
				log.info("performing file operation on: {}", files[i]) ;

				File imgfile = files[i] ;
				if (imgfile.isFile())
				{
					try {
						operation.run(imgfile) ;
					} catch (Exception e) {
						log.error("Exception while processing "+imgfile, e);
					}

					if (callback != null)
					{
						callback.update(current++, max) ;
					}
				}
			}
		}
	}

	private String removeRoot(File imgfile)
	{
		// Requires the path to start with root's path plus one separator, which holds for files
		// listed from a File built on root.
		return imgfile.getPath().substring(root.getPath().length() + 1) ;
	}

	@Override
	public void loadImagesFrom(Set<String> resources, String locale, ProgressInputStream.ProgressCallback cb, String tag) throws IOException
	{
		// max is set only while still zero, so the total from an earlier call is kept.
		if (max == 0)
		{
			max = resources.size() ;
		}

		for (String string : resources)
		{
			// The "img/" prefix is dropped, so these keys lack it while squashed directory keys
			// keep it; the locale then fills any format placeholder, e.g. "flags_%s.png" with "fr"
			// becomes "flags_fr.png".
			if (string.startsWith("img/"))
			{
				string = string.substring(4) ;
			}
			String image = String.format(string, locale) ;
			if (!pixmaps.containsKey(image))
			{
				String resource = ResourceManager.getInstance().variation("img/" + image) ;
				InputStream stream = ResourceManager.getInstance().getStream(resource) ;
				BufferedImage img ;
				try
				{
					img = ImageIO.read(stream) ;
				}
				finally
				{
					// The stream is closed in finally, even when decoding throws.
					stream.close() ;
				}
				boolean mipmap = StringUtils.contains(image, "base") ;
				pixmaps.put(image, GraphicToolkit.convert(image, img, mipmap)) ;
				img.flush() ;
			}

			// Progress advances for every resource, including ones already in the map.
			if (cb != null)
			{
				cb.update(current++, max) ;
			}
		}
	}

	@Override
	public void unloadImages(Set<String> resources, String locale, String tag)
	{
		for (String string : resources)
		{
			if (string.startsWith("img/"))
			{
				string = string.substring(4) ;
			}
			String image = String.format(string, locale) ;
			// Mandatory images are checked first by formatted name; if the name is not in the map,
			// the ResourceManager variation of "img/" plus the name is checked and removed
			// instead.
			if (mandatoryResources.contains(image))
			{
				continue ;
			}
			Pixmap pix = pixmaps.get(image) ;
			if (pix == null)
			{
				String res = ResourceManager.getInstance().variation("img/" + image) ;
				if (mandatoryResources.contains(res))
				{
					continue ;
				}
				pix = pixmaps.get(res) ;
				pixmaps.remove(res) ;
				pix.flush() ;
			}
			else
			{
				pixmaps.remove(image) ;
				pix.flush() ;
			}
		}
	}

	public void freeMemory()
	{
		// do nothing
	}

	@Override
	public boolean resourcesDynamicLoading()
	{
		return false ;
	}

	@Override
	public int estimateDirectoryImages(File directory, FilenameFilter filter)
	{
		directory = new File(root, directory.getPath()) ;
		File[] files = directory.listFiles(filter) ;
		// A missing or unreadable directory yields 0; the count includes any subdirectories the
		// filter accepts, while loading counts only regular files.
		return files != null ? files.length : 0 ;
	}

	private BufferedImage load(File img) throws IOException
	{
		return ImageIO.read(img) ;
	}

	/**
	 * Operation applied to each image file of a directory
	 */
	public interface ImageOperation
	{
		/**
		 * May throw any exception; performDirectoryImagesOperation logs it and continues with the
		 * next file.
		 */
		void run(File file) throws Exception ;
	}

}
