/*
 * Ordered, iterable collection of pixmaps used as the value of IconListCellRenderer; of wraps a
 * single pixmap.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.Pixmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconList implements Iterable<Pixmap>
{
	private List<Pixmap>	fIcons = new ArrayList<Pixmap>();
	
	public void add(Pixmap image)
	{
		fIcons.add(image);
	}
	
	public Iterator<Pixmap> iterator() 
	{
		return fIcons.iterator();
	}
	
	public static IconList of(Pixmap p)
	{
		IconList res = new IconList();
		res.add(p);
		return res;
	}
}
