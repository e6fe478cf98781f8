/*
 * Picks one rendering binding at startup and forwards every graphics call to it. setup must run
 * before any other method, because all the others dereference the static fBinding, which stays
 * null until then. The Java2D and JOGL bindings are loaded by reflection, so if their classes
 * cannot load, the error is logged and the AWT binding is used instead. Any other binding code,
 * such as 0, also gets the AWT binding.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.awt.AWTBinding;
import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GraphicToolkit
{
    public static final int JAVA2D = 1;
    public static final int JOGL = 2;

    /**
     * Shared by every static method below; each setup call replaces it.
     */
    private static Binding fBinding;

    private GraphicToolkit()
    {
    }

    public static void setup(int binding)
    {
        try {
            if (binding==JAVA2D) {
                // Because the class is loaded by name, a missing class shows up here as an
                // exception or LinkageError, not as a failure when GraphicToolkit itself loads.
                Class clazz = Class.forName("com.ralretia.gamelib.java2d.Java2DBinding");
                fBinding = (Binding) clazz.newInstance();
            } else if (binding==JOGL) {
                Class clazz = Class.forName("com.ralretia.gamelib.jogl.JOGLBinding");
                fBinding = (Binding) clazz.newInstance();
            } else {
                fBinding = new AWTBinding();
            }
        } catch(Exception e) {
            Log.logDebug(e);
            fBinding = new AWTBinding();
        } catch(LinkageError e) {
            Log.logDebug(e);
            fBinding = new AWTBinding();
        }
        Log.logDebug("Chosen binding: " + fBinding);
    }

    public static GameFrame createGameFrame(boolean fullscreen, int width, int height)
    {
        return fBinding.createGameFrame(fullscreen, width, height);
    }

    public static Pixmap loadImage(File img) throws IOException
    {
        return fBinding.loadImage(img);
    }

    public static Pixmap loadImage(InputStream in) throws IOException
    {
        return fBinding.loadImage(in);
    }

    public static Pixmap loadImage(URL in) throws IOException
    {
        return fBinding.loadImage(in);
    }

    public static Pixmap convert(String name, Image in)
    {
        return fBinding.convert(name, in);
    }

    public static Pixmap convert(String name, Image in, boolean mipmap)
    {
        return fBinding.convert(name, in, mipmap);
    }

    public static void realize(Pixmap in)
    {
        fBinding.realize(in);
    }

    public static WriteablePixmap createPixmap(int w, int h, boolean alpha)
    {
        return fBinding.createPixmap(w, h, alpha);
    }

    public static Pixmap shadow(BufferedImage src, int size, float alpha)
    {
        return fBinding.shadow(src, size, alpha);
    }

    public static int getScreenWidth()
    {
        return fBinding.getScreenWidth();
    }

    public static void setConvertCallback(ProgressInputStream.ProgressCallback cb, int max)
    {
        fBinding.setConvertCallback(cb, max);
    }
}
