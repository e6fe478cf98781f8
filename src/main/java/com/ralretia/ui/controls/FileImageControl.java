package com.ralretia.ui.controls;

import com.ralretia.applet.ImageControl;
import com.ralretia.applet.View;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

public class FileImageControl extends ImageControl {
	public FileImageControl( View father, String name, UIProperties ui, UIProperties text) {
		super( father, name, ui, text ) ;
	}

	/** 
	 * Set the image according to the specified file name. 
	 * The file name must be relative the root of available "img" folder
	 * @param file
	 */
	public void setImage( String file ) {
		// The image is looked up through the owning view on every call. The resulting Pixmap then
		// replaces the current image.
		Pixmap image = getView().loadImage(file) ;
		super.setImage(image);
	}
}
