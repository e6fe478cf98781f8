/*
 * A minimal view that shows loading progress. It creates no controls of its own and ignores every
 * action. ProgressInputStream reports progress through update, which passes it to the control
 * named "progressbar".
 */
package com.ralretia.views;

import com.ralretia.applet.Control;
import com.ralretia.applet.ProgressBar;
import com.ralretia.applet.View;
import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.event.InputEvent;

public class LoadingView extends View implements ProgressInputStream.ProgressCallback {
    private int fProgress, fProgressMax;

    public LoadingView() {
        super(1, 1);
    }
    
    public LoadingView(Dimension viewSize) {
        super(viewSize.width, viewSize.height);
    }

    @Override
    public void actionPerformed(Object source, String action, InputEvent evt) {
    }

    @Override
    public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
        // Returns null for every control type.
        return null;
    }

    @Override
    public String getUIFile() {
        return getUIFile("loading");
    }
    
    public String getMessageFile() {
        return getMessageFile("loading");
    }


    /**
     * This method is synchronized, so progress reports from several callers are applied one at a
     * time. If no "progressbar" control is found, the report is only logged.
     */
    public synchronized void update(int n, int max) {
    	Log.logDebug("Loading View: " + n +" / "+ max);
    	
		ProgressBar pg = (ProgressBar) getControlByName("progressbar");
		
		if (pg != null){
			pg.update(n, max);
		}

    }
}
