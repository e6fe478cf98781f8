/*
 * Loads images from disk or through the ResourceManager singleton, converts each with
 * GraphicToolkit into a Pixmap, and keeps them in one map keyed by relative path or resource name.
 * Directory loads mark every key they store as mandatory, and unloadImages skips mandatory keys,
 * so images from directory loads stay loaded. A single progress counter, current, runs across all
 * load and operation calls and is reported against max. Callers reset it with resetProgress and
 * can size max beforehand with estimateDirectoryImages and setMax.
 */
package com.ralretia.ui;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;
import com.google.common.collect.Sets;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageLibrary
{
    private static final Logger log = LoggerFactory
            .getLogger(ImageLibrary.class);

    /**
     * Loaded images with '/' separators in their keys, e.g. "img/a.png" from a squashed directory
     * load or "a" from loadImagesFrom, which drops the img/ prefix.
     */
    private Map<String, Pixmap> pixmaps = new HashMap<>();
    
    /**
     * Keys that unloadImages never removes; filled by directory loads and setMandatoryResources
     * and never cleared.
     */
    private Set<String> mandatoryResources = Sets.newHashSet();

    /**
     * Progress count shared by every load and operation call until resetProgress sets it back to
     * 0.
     */
    private int current = 0;

    /**
     * Total passed to progress callbacks; stays 0 until setMax or the first loadImagesFrom call
     * sets it.
     */
    private int max = 0;

    /**
     * Base directory that every directory argument is resolved against; removeRoot relies on image
     * paths starting with it.
     */
    private File root;

    public ImageLibrary()
    {
        this(".");
    }

    public ImageLibrary(final String root)
    {
        this.root = new File(root);
    }

    public Map<String, Pixmap> getPixmaps()
    {
        return Collections.unmodifiableMap(pixmaps);
    }

    /**
     * Reads every matching regular file in directory (relative to root) and stores it as a Pixmap.
     * With squash the key is "img/" plus the bare file name, so files of the same name in
     * different directories replace one another; without squash the key is the path relative to
     * root. Every stored key is also marked mandatory.
     */
    public void loadDirectoryImages(File directory, FilenameFilter filter,
            ProgressInputStream.ProgressCallback callback, boolean squash, boolean removePrefix)
            throws IOException
    {
        directory = new File(root, directory.getPath());

        if (directory.exists())
        {
            File[] files = directory.listFiles(filter);
            for (int i = 0; i < files.length; i++)
            {
                log.info("loading: {}", files[i]);

                File imgfile = files[i];
                if (imgfile.isFile())
                {
                    log.debug("reading imgfile: {}", imgfile);
                    BufferedImage img = load(imgfile);
                    if (img == null)
                    {
                        log.error("Image: {} can't be read, skipping - installation might not be correct", imgfile);
                    } else
                    {
                        // Images whose file name contains "base" are converted with mipmapping.
                        boolean mipmap = StringUtils.contains(
                                imgfile.getName(), "base");
                        if (squash)
                        {
                            pixmaps.put(
                                    "img/" + imgfile.getName(),
                                    GraphicToolkit.convert(imgfile.getName(),
                                            img, mipmap));
                            mandatoryResources.add("img/" + imgfile.getName()); 
                        } else
                        {
                            // Root "assets" and file "assets/ui/btn.png" give key "ui/btn.png",
                            // still with the platform separator until it is replaced below.
                            String key = removeRoot(imgfile);
                            // Drops the first path segment from the File handed to convert; the
                            // map key keeps the full relative path.
                            if (removePrefix)
                            {
                                List<String> c = new ArrayList<String>(
                                        Arrays.asList(StringUtils.split(key,
                                                File.separatorChar)));
                                c.remove(0);
                                imgfile = new File(StringUtils.join(c,
                                        File.separatorChar));
                            }
                            // Backslashes become '/' so keys have the same form on every platform.
                            pixmaps.put(key.replace('\\', '/'), GraphicToolkit
                                                    .convert(imgfile.getName(),
                                                            img, mipmap));
                            mandatoryResources.add(key.replace('\\', '/'));
                        }
                        // Frees the source image's memory once its Pixmap has been built.
                        img.flush();
                        // Unreadable images do not advance the progress counter; the last
                        // image reports max of max.
                        if (callback != null)
                            callback.update(++current, max);
                    }
                }
            }
        }
    }

    /**
     * Runs operation on each matching regular file under root/directory. An exception from one
     * file is logged and the loop goes on, and every file, failed or not, advances the progress
     * counter.
     */
    public void performDirectoryImagesOperation(File directory,
            FilenameFilter filter, ProgressInputStream.ProgressCallback callback, boolean squash,
            boolean removePrefix, ImageOperation operation) throws IOException
    {
        directory = new File(root, directory.getPath());

        if (directory.exists())
        {
            File[] files = directory.listFiles(filter);
            for (int i = 0; i < files.length; i++)
            {
                log.info("performing file operation on: {}", files[i]);

                File imgfile = files[i];
                if (imgfile.isFile())
                {
                    try
                    {
						operation.run(imgfile);
					}
                    catch (Exception e)
                    {
						log.error("Exception while processing " + imgfile, e);
					}
                    
                    if (callback != null)
                        callback.update(++current, max);
                }
            }
        }
    }

    
    /**
     * Cuts root's path and the separator after it, so root "assets" and "assets/ui/a.png" give
     * "ui/a.png"; imgfile must lie under root.
     */
    private String removeRoot(File imgfile)
    {
        return imgfile.getPath().substring(root.getPath().length() + 1);
    }

    /**
     * Loads each resource not already in the map. A name such as "img/card_%s" with locale "en"
     * becomes key "card_en", and the file is looked up as "img/card_en" plus the first extension
     * ResourceManager.variation finds. max takes the size of resources only while it is still 0,
     * and every name, new or already loaded, advances the counter.
     */
    public void loadImagesFrom(Set<String> resources, String locale,
            ProgressInputStream.ProgressCallback cb) throws IOException
    {
        if (max == 0) 
            max = resources.size();
        
        for (Iterator<String> iterator = resources.iterator(); iterator.hasNext();)
        {
            String string = iterator.next();
            if (string.startsWith("img/"))
                string = string.substring(4);
            String image = String.format(string, locale);
            if (!pixmaps.containsKey(image))
            {
                String resource = ResourceManager.getInstance().variation(
                        "img/" + image);

                BufferedImage img;
                // try-with-resources closes the stream even when ImageIO.read fails.
                try (InputStream stream = ResourceManager.getInstance().getStream(
                        resource))
                {
                    img = ImageIO.read(stream);
                }
                boolean mipmap = StringUtils.contains(image, "base");
                pixmaps.put(image, GraphicToolkit.convert(image, img, mipmap));
                img.flush();
            }
            if (cb != null)
                cb.update(++current, max);
        }
    }

    /**
     * Reverses loadImagesFrom: each name gets the same prefix strip and locale formatting,
     * mandatory keys are kept, and each removed Pixmap is flushed.
     */
    public void unloadImages(Set<String> resources, String locale)
    {
        for (Iterator<String> iterator = resources.iterator(); iterator
                .hasNext();)
        {
            String string = iterator.next();
            if (string.startsWith("img/"))
                string = string.substring(4);
            String image = String.format(string, locale);
            
            if (this.mandatoryResources.contains(image))
            {
            	continue;
            }

            Pixmap pix = pixmaps.get(image);
            // When the formatted name is not a key, the img/ name with the extension found by
            // variation is tried, e.g. "img/card_en.png".
            if (pix == null)
            {
                String res = ResourceManager.getInstance().variation(
                        "img/" + image);
                if (this.mandatoryResources.contains(res))
                {
                    continue;
                }
                pix = pixmaps.get(res);
                pixmaps.remove(res);
                pix.flush();
            } else
            {
                pixmaps.remove(image);
                pix.flush();
            }
        }
    }

    /**
     * Counts matching entries without loading them, for use with setMax; subdirectories are
     * counted too, and a missing or unreadable directory counts 0.
     */
    public int estimateDirectoryImages(File directory, FilenameFilter filter)
    {
        directory = new File(root, directory.getPath());
        File[] files = directory.listFiles(filter);

        return files != null ? files.length : 0;
    }

    /**
     * A damaged image is logged and read as null, so the caller skips it.
     */
    private BufferedImage load(File img) throws IOException
    {
        try
        {
            // ImageIO.read also yields null when no registered reader accepts the file; only
            // IIOException is caught, other IOExceptions reach the caller.
            return ImageIO.read(img);
        } catch (IIOException e)
        {
            log.error("Image: {} is damaged: {}", img, e.getMessage());
            return null;
        }
    }

    public void resetProgress()
    {
        current = 0;
    }

    public void setMax(int maximum)
    {
        this.max = maximum;
    }

    public Pixmap get(String name)
    {
        return pixmaps.get(name);
    }
    
    /**
     * Adds to, rather than replaces, the set of keys unloadImages must keep.
     */
    public void setMandatoryResources(Set<String> cards) {
    	this.mandatoryResources.addAll(cards);
    }

    /**
     * Later directory calls resolve against the new root; keys already stored keep their old form.
     */
    public void setRoot(File root)
    {
        this.root = root;
    }

    public File getRoot()
    {
        return root;
    }
    
    /**
     * Per-file action for performDirectoryImagesOperation; any exception it throws is logged for
     * that file only.
     */
    public interface ImageOperation
    {
    	void run(File imageFile) throws Exception;
    }
}
