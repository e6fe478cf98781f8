package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.util.UIProperties;
import com.jogamp.opengl.util.awt.TextureRenderer;
import com.jogamp.opengl.util.texture.Texture;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

/**
 * Control that renders a Swing component into a texture
 */
public class SwingControl extends Control {
	
	private JComponent fComponent;
	
	private TextureRenderer fTextureRenderer;
	
	/**
	 * Constructor for the the control
	 * @param v View to which a control should be added to
	 * @param name of the control
	 * @param ui holds all the properties used to define the control (position, constraints, images...)
	 * @param text holds all the texts (called by reference, ie by alternative, don't create yourself your id, use the id of an existing ui control)
	 */
	public SwingControl( View v, String name, UIProperties ui, UIProperties text ){
		super(v,name,ui,text);
	}
	
	/**
	 * Define the Swing Component used by this class to display.
	 *
	 * @param component the component to display
	 */
	public void setSwingComponent( JComponent component )
	{
		fComponent = component;
		fComponent.setSize(fZone.width, fZone.height);
	}

	/**
	 * Type of the control : "SwingComponent"
	 */
	@Override
	public String getType() {
		return "SwingComponent";
	}
	
	@Override
	public boolean mousePressed(MouseEvent e){
		// Every mouse press is reported as handled.
		return true;
	}

	/**
	 * Implementation of the drawing method for the control:
	 * paints the Swing component into a texture and draws it at the control's position
	 */
	@Override
	public void paint(GraphicContext g) {
		if ( fComponent != null )
		{
			// The texture is made and filled outside the context's open glBegin batch.
			((JOGLGraphicContext)g).checkOperationState(((JOGLGraphicContext)g).getGL(), JOGLGraphicContext.RESET);
			// The texture is reallocated only when none exists yet or when its size differs from
			// the zone. The old texture is disposed first so that its resources are freed.
			if (( fTextureRenderer == null ) || ( fTextureRenderer.getWidth() != fZone.width ) || ( fTextureRenderer.getHeight() != fZone.height )){
				if ( fTextureRenderer != null ) fTextureRenderer.dispose();
				fTextureRenderer = new TextureRenderer(fComponent.getWidth(), fComponent.getHeight(), false );
			}
			// The component is repainted into the texture on every frame. The region is then
			// marked dirty so that the changed pixels are uploaded before drawing.
			Graphics2D gra = fTextureRenderer.createGraphics();
			fComponent.paint(gra);
			Texture t = fTextureRenderer.getTexture();
			fTextureRenderer.markDirty(0, 0, fZone.width, fZone.height);
			((JOGLGraphicContext)g).drawImage(t, fZone.x, fZone.y);
		}
	}
	
	/**
	 * This method doesn't really delete the control but just cleans up
	 * the control
	 * You really need to remove the reference to the object
	 * otherwise the object won't be cleaned up by the garbage collector
	 */
	@Override
	public void release(){
		// Disposes the texture if one was created, because paint allocates it lazily.
		if ( fTextureRenderer != null )
			fTextureRenderer.dispose();
		super.release();
	}

	@Override
	public Dimension getMaximumSize() {
		return super.getMaximumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return super.getMinimumSize();
	}

	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		super.keyReleased(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		super.keyTyped(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		super.mouseEnter(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		super.mouseExit(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
	}

	@Override
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		return super.mouseWheelMoved(e);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// The Swing component is kept the same size as the control so that it lays out and paints
		// at the control's size.
		if ( fComponent != null )
			fComponent.setSize(w, h);
	}
	
}
