/*
 * Shows an image read from a file whose path is resolved against the view's image library root, or
 * the working directory when the view has no library.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.ImageControl;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.UIProperties;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class LoadedImageControl extends ImageControl {
  public LoadedImageControl(View father, String name, UIProperties ui, UIProperties text)
  {
    super(father, name, ui, text);
  }
  
  public void setImage(String path) throws IOException
  {
    BufferedImage bimg = null;
    File root = new File(".");
    ImageLibrary lib = getView().getImageLibrary();
    if (lib != null)
      root = lib.getRoot();
    File img = new File(root, path);
    // A missing or unreadable file leaves the current image unchanged and throws nothing.
    if (img.exists() && img.canRead()) {
      InputStream stream = null;
      try {
        stream = new BufferedInputStream(new FileInputStream(img));
        bimg = ImageIO.read(stream);
        setImage(GraphicToolkit.convert(img.getName(), bimg));
      }
      finally {
        // The stream is closed even when decoding or conversion throws.
        if (stream != null)
          stream.close();
      }
    }
  }

  public void release()
  {
    super.release();
    // The image is flushed after the base release.
    flushImage();
  }

}
