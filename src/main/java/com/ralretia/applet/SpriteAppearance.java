/*
 * Paints one sprite into a graphic device, using the given view.
 */
package com.ralretia.applet;

public interface SpriteAppearance
{
	void paint(GraphicDevice g, NewSprite s, View view);	
}
