/*
 * Gives the rest of the program static access to platform services through one installed Delegate.
 * setDelegate stores the implementation and caches its shouldSync answer in fShouldSync. Each
 * other static method forwards its arguments to the stored delegate and returns its result
 * unchanged, letting checked IOException through where it is declared. The delegate is
 * process-wide shared state, so it has to be installed before anything calls these helpers.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;

import java.awt.Image;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Static access to services supplied by a Delegate.
 *
 */
public class GameHelper
{

    /**
     * Implemented by the hosting environment; each method is reached through the static forwarder
     * of the same name, except sendException, which reportException calls.
     */
    public interface Delegate
    {
        /**
         * Asked only once per setDelegate call; the answer is kept in fShouldSync.
         */
        public boolean shouldSync();


        public void cancelResurrectStatus();

        public void sendException(String hint, Throwable t);

        public void showURL(URL url) throws IOException;

        public Image createImage(int w, int h);

        public Image getImage(ImageProducer prod);

        public Pixmap loadImage(String name);

        public int getBuildNumber();

        public boolean isSkinned();

        public boolean isBellEnabled();

        public void enableBell(boolean value);

        public String getSkin();

        public String getLocaleString();

        public Image getImage(byte[] img);

        public Pixmap redify(Pixmap img);
        public Pixmap transparify(Pixmap img);

        public UIProperties getStrings(String file);

        public UIProperties getUI(String file);

        public Hashtable loadJarArchive(Class clazz, String file, ProgressInputStream.ProgressCallback cb);

        public GraphicDevice createGraphicDevice(GraphicContext g, View v);

        public UIProperties loadProperties(String file) throws IOException;

        public String getVariant();
        
        public Image createImage(int w, int h, int transp);

    	public DADTrackAction createCardTracker(Object src, View view, int dx, int dy);
    	
    	public Image loadNativeImage(String property);

    }

    /**
     * Null until setDelegate runs; a later setDelegate replaces it for every caller at once.
     */
    private static Delegate fDelegate;
    /**
     * Public and writable, and not refreshed on its own: it keeps the value shouldSync returned at
     * the last setDelegate.
     */
    public static boolean fShouldSync = false;

    /**
     * Private, so GameHelper is used only through its static members.
     */
    private GameHelper(Delegate delegate)
    {
    }

    /**
     * Call before any other helper: until then fDelegate is null and each forwarder throws
     * NullPointerException. Passing null stores it and then throws on the shouldSync call, which
     * leaves every helper unusable.
     */
    public static void setDelegate(Delegate delegate)
    {
        fDelegate = delegate;
        fShouldSync = fDelegate.shouldSync();
    }

    public static Hashtable loadJarArchive(Class clazz, String file, ProgressInputStream.ProgressCallback cb)
    {
        return fDelegate.loadJarArchive(clazz, file, cb);
    }


    public static void cancelResurrectStatus()
    {
        fDelegate.cancelResurrectStatus();
    }

    public static void reportException(String hint, Throwable t)
    {
        fDelegate.sendException(hint, t);
    }

    /**
     * An IOException from the delegate reaches the caller unchanged.
     */
    public static void showURL(URL url) throws IOException
    {
        fDelegate.showURL(url);
    }

    public static Image createImage(int w, int h)
    {
    	return fDelegate.createImage(w, h);
    }
    
    /**
     * The transparency code is passed through as is; how it is read is up to the delegate.
     */
    public static Image createImage(int w, int h, int transp)
    {
        return fDelegate.createImage(w, h, transp);
    }

    public static Image getImage(ImageProducer prod)
    {
        return fDelegate.getImage(prod);
    }

    public static Image getImage(byte[] img)
    {
        return fDelegate.getImage(img);
    }


    public static Pixmap loadImage(String name)
    {
        return fDelegate.loadImage(name);
    }

    public static int getBuildNumber()
    {
        return fDelegate.getBuildNumber();
    }

    public static boolean isSkinned()
    {
        return fDelegate.isSkinned();
    }

    public static String getSkin()
    {
        return fDelegate.getSkin();
    }


    public static String getLocaleString()
    {
        return fDelegate.getLocaleString();
    }

    public static boolean isBellEnabled()
    {
        return fDelegate.isBellEnabled();
    }

    public static void enableBell(boolean value)
    {
        fDelegate.enableBell(value);
    }

    public static UIProperties getStrings(String file)
    {
        return fDelegate.getStrings(file);
    }

    public static UIProperties getUI(String file)
    {
        return fDelegate.getUI(file);
    }

    public static Pixmap redify(Pixmap img)
    {
        return fDelegate.redify(img);
    }

    public static Pixmap transparify(Pixmap img)
    {
        return fDelegate.transparify(img);
    }

    public static GraphicDevice createGraphicDevice(GraphicContext g, View v)
    {
        return fDelegate.createGraphicDevice(g, v);
    }

    public static UIProperties loadProperties(String filename) throws IOException
    {
        return fDelegate.loadProperties(filename);
    }

    public static String getVariant()
	{
		return fDelegate.getVariant();
	}

	public final static int OPAQUE = 0;
	public final static int BITMASK = 1;
	public final static int TRANSLUCENT = 2;
	public static DADTrackAction createCardTracker(Object src, View view, int dx,
			int dy)
	{
		return fDelegate.createCardTracker(src, view, dx, dy);
	}
	public static Image loadNativeImage(String name)
	{
		return fDelegate.loadNativeImage(name);
	}
}
