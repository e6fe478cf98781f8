package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A simple popup menu.
 */
public class Popup extends Control {

/**
 * Implement this interface if you want to provide content for the popup.
 */
public static interface PopupContent {
	/**
	 * Provide the popup with the data of its content.
	 * @param source The object requesting the popup. Typically One of the views objects.
	 * @return The vector of content. Each element should implement the Item interface.
	 */
	Vector getContent(Object source);
	/**
	 * Provide the popup's content data.
	 * @return The current vector of content.
	 */
	Vector getAction();
	/**
	 * Get the index of the object currently selected in the popup.
	 * @return The index of the selected object, or -1 if none.
	 */
	int getSelected();
	/**
	 * Let the content object know that an object has been selected in the popup.
	 * Called when the user is moving the mouse around the popup.
	 * @param selected The index of the newly selected object.
	 */
	void setSelected(int selected);
	/**
	 * Once an object has been selected, this method is called to release any popup related data in the content object.
	 */
	void contentRelease();
}

/**
 * Each popup is made of elements which must implement this interface.
 */
public static interface Item {
	/**
	 * Get the action to perform if this item is selected.
	 * @return The item's action.
	 */
	String getAction();
	/**
	 * Enable or disable this item. When disabled, it cannot be selected.
	 * @param enabled true to enable the item.
	 */
	void setEnabled(boolean enabled);
	/**
	 * Get the enabled status of the item.
	 * @return true if the item is enabled.
	 */
	boolean isEnabled();
	/**
	* Draw the item in a popup.
	* @param row The row where the item is drawn.
	* @param x The horizontal position in the row.
	* @param y The vertical position in the row.
	* @param width The width of the row.
	* @param height The height of the row.
	* @param fm The font metrics.
	* @param g The graphics context to draw with.
	*/
	void draw( int row,int x,int y,int width,int height,FontMetrics fm,GraphicContext g,PopupContent controller );
}

/**
 * A separator between two groups of items in a popup menu.
 */
public static class Separator implements Item {
	/**
	 * Does nothing; a separator is never enabled.
	 * @param enabled Ignored.
	 */
	public void setEnabled( boolean enabled )
{
}
	/**
	 * Get the enabled status of the item.
	 * @return Always return false.
	 */
	public boolean isEnabled()
{
	return( false );
}
/**
 * Draw the item in a popup.
 * @param row The row where the item is drawn.
 * @param x The horizontal position in the row.
 * @param y The vertical position in the row.
 * @param width The width of the row.
 * @param height The height of the row.
 * @param fm The font metrics.
 * @param g The graphics context to draw with.
 */
public void draw( int row,int x,int y,int width,int height,FontMetrics fm,GraphicContext g,PopupContent controller )
{
	// A horizontal line halfway down the ascent. It stops 4 pixels short of the row end, as the
	// selection highlight does.
	g.drawLine(x,y+fm.getMaxAscent()/2,x+width-4,y+fm.getMaxAscent()/2);
}
/**
 * Get the action for this item.
 * @return Always return null.
 */
public String getAction()
{
	return( null );
}
}

/**
 * An entry in a popup menu with an optional check mark.
 */
public static class CheckItem extends Label implements Item {
	/**
	 * Whether the check mark is displayed.
	 * @uml.property name="fState"
	 */
	private boolean fState;

	/**
	 * Check to see if this entry is checked or not.
	 * @return true if the entry is checked.
	 */
	public boolean getState() {
		return(fState);
	}
/**
 * Draw the item in a popup.
 * @param row The row where the item is drawn.
 * @param x The horizontal position in the row.
 * @param y The vertical position in the row.
 * @param width The width of the row.
 * @param height The height of the row.
 * @param fm The font metrics.
 * @param g The graphics context to draw with.
 */
public void draw( int row,int x,int y,int width,int height,FontMetrics fm,GraphicContext g,PopupContent controller )
{
	g.setColor(Color.black);
	if( getState() )
		g.drawString("\u2713",x,y+fm.getMaxAscent());
	// A 16-pixel column is kept for the check mark whether or not it is shown, so checked and
	// unchecked labels line up.
	super.draw(row,x+16,y,width-16,height,fm,g,controller);
}
/**
 * Set the check state
 * @param state The check state.
 * @uml.property name="fState"
 */
public void setState( boolean state )
{
	fState = state;
}
public CheckItem( String item,int code,Object reference )
{
	super(item,code,reference);
}
}

/**
 * An entry in a popup menu with a label.
 */
public static class Label implements Item {
	/**
	 * @uml.property name="fCode"
	 */
	private int fCode;
	/**
	 * @uml.property name="fItem"
	 */
	private String fItem;
	/**
	 * @uml.property name="fReference"
	 */
	private Object fReference;
	/**
	 * @uml.property name="fEnabled"
	 */
	private boolean fEnabled;
	/**
	 * @uml.property name="fAction"
	 */
	private String fAction;
public Label( String item,int code,Object reference )
{
	fCode = code;
	fItem = item;
	fReference = reference;
	fEnabled = true;
}
/**
 * This constructor leaves the code at 0 and the reference at null.
 */
public Label( String item )
{
	fItem = item;
	fEnabled = true;
}
public Object getReference()
{
	return( fReference );
}
/**
 * @return
 * @uml.property name="fCode"
 */
public int getCode()
{
	return( fCode );
}
/**
 * @return
 * @uml.property name="fItem"
 */
public String getItem()
{
	return( fItem );
}
/**
 * @return
 * @uml.property name="fEnabled"
 */
public boolean isEnabled()
{
	return( fEnabled );
}
/**
 * @param enabled
 * @uml.property name="fEnabled"
 */
public void setEnabled( boolean enabled )
{
	fEnabled = enabled;
}
/**
 * Draw the item in a popup.
 * @param row The row where the item is drawn.
 * @param x The horizontal position in the row.
 * @param y The vertical position in the row.
 * @param width The width of the row.
 * @param height The height of the row.
 * @param fm The font metrics.
 * @param g The graphics context to draw with.
 */
public void draw( int row,int x,int y,int width,int height,FontMetrics fm,GraphicContext g,PopupContent controller )
{
	// Rows are indexes into the popup list, so the highlight follows the controller's selected
	// index.
	if( (controller != null) && (controller.getSelected() == row) ) {
		g.setColor(Color.gray);
		g.fillRect(x,y,width-4,height);
	}
	if( isEnabled() )
		g.setColor(Color.black);
	else
		g.setColor(Color.gray);
	g.drawString(getItem(),x,y+fm.getMaxAscent());
}
/**
 * @param action
 * @uml.property name="fAction"
 */
public void setAction( String action )
{
	fAction = action;
}
/**
 * @return
 * @uml.property name="fAction"
 */
public String getAction()
{
	return( fAction );
}
}

/**
 * The direction in which the popup is displayed: ABOVE or BELOW.
 * @uml.property name="fDirection"
 */
private int fDirection;
/**
 * Display the panel above.
 */
public static final int ABOVE = 1;
/**
 * Display the panel below.
 */
public static final int BELOW = 0;
/**
 * List of elements to be displayed.
 */
private Vector fList = new Vector();
/**
 * The bounds of the popup.
 */
private Rectangle fBounds;
/**
 * The height of one line in the popup.
 * @uml.property name="fLineHeight"
 */
private int fLineHeight;

public Popup( View father,String name,UIProperties ui,UIProperties text )
{
	super(father,name,ui,text);
}
public void release()
{
}
/**
 * Get the type of this component.
 * @return the type.
 */
public String getType() {
	return("Popup");
}
/**
 * Set the content object.
 * @param content The new content object.
 * @param source The object requesting the popup. This is passed to the popup's content.
 */
public void setController( PopupContent content,Object source )
{
	fController = content;
	if( content != null )
		setList(content.getContent(source));
}
/**
 * Compute the bound of the popup.
 * @param x The left of the popup.
 * @param y The top of the popup.
 * @param width The optional width of the popup. Pass -1 if unknown.
 * @param direction The direction of the popup with respect to the top left corner: ABOVE or BELOW.
 */
public void computeBounds( int x,int y,int width,int direction )
{
	fZone.x = x;
	fZone.y = y;
	fDirection = direction;
	fZone.width = width;
	// A height of -1 makes paint call computeSize on the next draw.
	fZone.height = -1;
}
/**
 * Set the new list of items.
 * @param list The new list of items.
 */
public void setList( Vector list )
{
	fList = list;
	// A width of -1 lets computeSize set the width from the widest label. The height is not reset
	// here.
	fZone.width = -1;
}
/**
 * Compute the bounds of the popup when it is to be displayed.
 * @param g The graphics context in which the popup will be drawn.
 */
public void computeSize( GraphicContext g )
{
	FontMetrics fm = g.getFontMetrics();
	fZone.height = 0;
	int dy = fm.getHeight();
	int y = 0;
	int maxwidth = 0;
	// Every item adds one row of height, but only labels, including check items, count toward the
	// width.
	for( int i = 0; i < fList.size(); i++ ) {
		Item item = (Item)fList.elementAt(i);
		if( item instanceof Label ) {
			int w = fm.stringWidth(((Label)item).getItem())+4;
			if( w > maxwidth )
				maxwidth = w;
		}
		y += dy;
	}
	// 2 pixels of padding above and below the rows. Example: 3 rows of 15 give a height of 49.
	fZone.height = y+4;
	fLineHeight = fm.getHeight();
	if( fDirection == ABOVE )
		fZone.y -= (fZone.height+4);
	if( maxwidth > fZone.width )
		fZone.width = maxwidth+4;
	// Keep the popup inside the container, with a 4-pixel margin on the right.
	if( fZone.x+fZone.width > fView.getContainer().getWidth() )
		fZone.x = fView.getContainer().getWidth()-fZone.width-4;
}
/**
 * Paint the popup into the given graphics context.
 * @param g The graphics context.
 */
public void paint( GraphicContext g )
{
	if( fVisible ) {
		g.setFont(fView.getFont());
		if( fZone.height == -1 )
			computeSize(g);
		g.setColor(Color.white);
		g.fillRect(fZone.x,fZone.y,fZone.width,fZone.height);
		FontMetrics fm = g.getFontMetrics();
		int dy = fLineHeight;
		// The 2-pixel inset here must match the row rectangles in hit().
		int y = fZone.y+2;
		int x = fZone.x+2;
		for( int i = 0; i < fList.size(); i++ ) {
			Item item = (Item)fList.elementAt(i);
			item.draw(i,x,y,fZone.width,dy,fm,g,fController);
			y += dy;
		}
		// The border is drawn last so the items never cover it.
		g.setColor(Color.black);
		g.drawRect(fZone.x,fZone.y,fZone.width,fZone.height);
	}
}
/**
 * @uml.property name="fController"
 * @uml.associationEnd 
 */
private PopupContent fController;
public boolean mousePressed( MouseEvent e )
{
	// A new action is made for every press, so its old field starts at -1 each time.
	return( fView.registerMouseAction(new PopupMouseAction(),e) );
}
protected class PopupMouseAction implements View.MouseAction {
	int old = -1;

	public boolean begin( MouseEvent e,Point p )
{
	if( fController != null )
		old = fController.getSelected();
	int sel = hit(p);
	// On press, a miss or a disabled item keeps the current selection. Drag and release clear it
	// to -1 instead.
	if( (sel != -1) && (fController != null) && ((Item)fList.elementAt(sel)).isEnabled() )
		fController.setSelected(sel);
	return( true );
}
public boolean drag( MouseEvent e,Point first,Point old,Point cur )
{
	int sel = hit(cur);
	if( (sel != -1) && !((Item)fList.elementAt(sel)).isEnabled() )
		sel = -1;
	if( fController != null )
		fController.setSelected(sel);
	return( true );
}
public boolean end( MouseEvent e,Point p )
{
	int sel = hit(p);
	if( (sel != -1) && !((Item)fList.elementAt(sel)).isEnabled() )
		sel = -1;
	if( fController != null )
		fController.setSelected(sel);
	return( true );
}
public void done( MouseEvent e )
{
	Log.logDebug("done: "+e);
	// The popup is cleared before the action runs. The content is released last, even when nothing
	// was selected.
	fView.clearPopup();
	Object o = fOriginator;
	if( (fController != null) && (fController.getSelected() != -1) ) {
		o = fList.elementAt(fController.getSelected());
		fView.actionPerformed(o,fAction,e);
	}
	if( fController != null )
		fController.contentRelease();
}
public void display( GraphicDevice g,MouseEvent e,Point first,Point old,Point cur,int display )
{
	// Only a display value of 1 repaints the popup.
	if( display == 1 )
		paint(g.getGraphics());
}
}

/**
 * Hit test the point relative to the popup.
 * @param p The point to test.
 * @return The index of the hit element.
 */
public int hit( Point p )
{
	Rectangle zone = new Rectangle();
	zone.y = fZone.y+2;
	zone.x = fZone.x+2;
	zone.width = fZone.width-4;
	// Before computeSize has run, fLineHeight is 0, so no row can be hit and -1 is returned.
	zone.height = fLineHeight;
	for( int i = 0; i < fList.size(); i++ ) {
		if( zone.contains(p) )
			return( i );
		zone.y += fLineHeight;
	}
	return( -1 );
}
/**
 * Get the number of components in the popup.
 * @return the number of elements in the list.
 */
public int getComponentCount()
{
	return( fList.size() );
}
/**
 * Get the component at the specified index.
 * @param i The index of the component.
 * @return the component.
 */
public Item getComponent( int i )
{
	return( (Item)fList.get(i) );
}
}
