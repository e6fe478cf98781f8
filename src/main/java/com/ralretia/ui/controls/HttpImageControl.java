/*
 * Shows an image fetched from a URL. setURL starts an asynchronous load through the shared
 * ImageLoader, and the inner handler puts the loaded Pixmap into the control when it arrives.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.ImageControl;
import com.ralretia.applet.View;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.AsyncExecutor;
import com.ralretia.util.UIProperties;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpImageControl extends ImageControl {
    private String url;

    public HttpImageControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father,name,ui,text);
    }
    
    public void setURL(String url) throws MalformedURLException {
        // Setting the same URL again is skipped, so repeated calls do not start another download.
        if (this.url == null || !this.url.equals(url)) {
            this.url = url;
            ImageLoader.getInstance().loadAsyncImage(new URL(url),new ImageDownloadHandler());
        }
    }

    private class ImageDownloadHandler implements AsyncExecutor.AsyncHandler {

        public void handleException(String method, Throwable t) {
        }

        public void handleResult(String method, Object result) {
            // The previous image is flushed before the downloaded Pixmap replaces it.
            flushImage();
            setImage((Pixmap)result);
        }
        
    }

    @Override
    public void release() {
        super.release();
        // The image is flushed after the parent's own release has run.
        flushImage();
    }
}
