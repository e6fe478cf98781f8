package com.ralretia.applet;

import com.ralretia.application.ApplicationPreferences;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.google.common.collect.ImmutableMap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing a control of the user interface. A <b>Control</b>
 * represents a generic UI element (a button, a stack, a label, etc.)
 * visible on screen, within a <b>View</b>. The interaction in itself is not
 * managed by the <b>Control</b>. This burden is carried by the <b>ControlUI</b>
 * instance associated to the <b>Control</b>. Each derived class defines which
 * <b>ControlUI</b> implementations are able to carry the interaction. This
 * model allows the same control to be represented differently. For example,
 * a button can have different ways to respond to user interaction such as
 * a press, by showing or not a depressed state, or even, to not respond to
 * interaction at all.
 */

public abstract class Control {

    private static Logger log = LoggerFactory.getLogger(Control.class);

    /** The control identifying name. */
    protected String fName;

    /** The retangular zone of the control. */
    protected Rectangle fZone;

    /** The current status of the control. */
    protected boolean fStatus;
    /** The current visibility of the control. */
    protected boolean fVisible;
  
    /** The current tooltip text for the control. */
    protected String fTooltipText;

    /** The underlying application associated object. */
    protected Object fControl;

    /** The view the control resides in. */
    protected View fView;

    /** The view state for which the control is active. */
    protected int fViewState;

    /** The log layer in which the control is located. */
    protected int fLayer;

    /** The string ressources */
    protected UIProperties fStrings;

    /** The action triggered by the control. */
    protected String fAction;

    /** The control originator that will be emitted in the action event. */
    protected Object fOriginator;

    /** The focus marking. */
    protected boolean fFocused;

    /** The group to which the control belongs to. */
    protected Vector<String> fGroups;

    /** The group to which the control belongs to. */
    protected String fGroup;

    private Dimension fPreferredDimensions;
    private Dimension fMaxDimensions;
    private Dimension fMinDimensions;
    
    private ControlUI fControlUI = DummyControlUI.createControlUI();
    
    // The control's parent
    private Control fParent;

    /** The type of the control, used to map to an appropriate builder. */
    protected String fType = "control";
    private EventListenerList listeners = new EventListenerList();
    private boolean fTypeSet;
   
    private boolean fDrawDebug;
    
    private Map<String,String> constraints = Collections.emptyMap();
    
    private Control fClipShape;
    
    /**
     * Creates a new <b>Control</b> instance. The control messages are
     * initialized given an application strings ressources.
     * @param father the view the controll lies in
     * @param name the control identifying name
     * @param ui the ui descripion strings
     * @param text the application strings ressources
     */

    public Control(View father, String name, UIProperties ui, UIProperties text) {
        super();
        fViewState = -1;
        fLayer = 0;
        fVisible = true;
        // Every configurable attribute is looked up by control name and then by type, which is why
        // getType() is called here while the object is still being built. An override of getType()
        // in a subclass runs before the subclass fields are set, so it should depend only on
        // fType.
        fStatus = ui.getBoolean("enable", name, getType(), true);
        fDrawDebug = ui.getBoolean("drawdebug",name, getType(),false);
        // Either the "drawdebug" or the "debug" key turns the debug outline on. Neither key can
        // turn it off once the other has turned it on.
        fDrawDebug = fDrawDebug | ui.getBoolean("debug",name, getType(),false);
        fName = name;
        fView = father;
        fStrings = text;
        
        // The name-specific ".type" key replaces the default "control" type. It also marks the
        // type as set, so isTypeSet() tells an explicit configuration apart from the default.
        // Every later getPropertyOrDefault lookup in this constructor then falls back to the
        // configured type.
        if (ui.getProperty(name + ".type") != null) {
            fType = ui.getProperty(name + ".type");
            fTypeSet = true;
        }
        
        // Only an exact "<name>.draw.r" key sets the zone here. There is no fallback to the type.
        // Without it the zone is an empty rectangle at 0,0 until setBounds or move changes it.
        if (ui.getProperty(name + ".draw.r") != null)
            fZone = GraphicUtilities.getRectangle(ui, name + ".draw.r");
        else {
            // Should be overridden by derived classes that compute
            // control size automatically without specifying it.
            fZone = new Rectangle();
        }

        if (ui.getPropertyOrDefault("prefsize.r", fName, getType()) != null)
            fPreferredDimensions = GraphicUtilities.getDimension(ui.getPropertyOrDefault(
                                       "prefsize.r", fName, getType()));
                                       
        if (ui.getPropertyOrDefault("minsize.r", fName, getType()) != null)
            fMinDimensions = GraphicUtilities.getDimension(ui.getPropertyOrDefault(
                                 "minsize.r", fName, getType()));
        if (ui.getPropertyOrDefault("maxsize.r", fName, getType()) != null)
            fMaxDimensions = GraphicUtilities.getDimension(ui.getPropertyOrDefault(
                                 "maxsize.r", fName, getType()));

        // Leaving the maximum unset makes it Integer.MAX_VALUE in both directions.
        // getMaximumSize() therefore never returns null, unlike the preferred and minimum sizes.
        if ( fMaxDimensions == null ) {
            // no maximum size configured: the control is unbounded
            fMaxDimensions = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); 
        }
        
        // When only a minimum is configured, the preferred size uses the same Dimension object as
        // the minimum. Changing one in place changes the other.
        if ((fPreferredDimensions == null) && (fMinDimensions != null)) {
            fPreferredDimensions = fMinDimensions;
        }
        // The originator defaults to the control itself, so action events name this control unless
        // setOriginator changes it.
        fOriginator = this;
        if (ui.getProperty(name + ".action") != null)
            fAction = ui.getProperty(name + ".action");
        else
            fAction = name;
            
        if (ui.getPropertyOrDefault("tooltip", fName, getType()) != null)
            fTooltipText = fStrings.getString(ui.getPropertyOrDefault("tooltip",
                               fName, getType()));
                               
        // The value must parse as an integer, or the constructor throws NumberFormatException.
        // When the key is absent the view state stays at -1.
        if (ui.getPropertyOrDefault("viewid", fName, getType()) != null)
            fViewState = Integer.parseInt(ui.getPropertyOrDefault("viewid",
                             fName, getType()));
                             
        // This must also be a parseable integer. When the key is absent the control stays on layer
        // 0.
        if (ui.getPropertyOrDefault("layer", fName, getType()) != null)
            fLayer = Integer.parseInt(ui.getPropertyOrDefault("layer", fName, getType()));

        String grouplist = ui.getPropertyOrDefault("group", fName, getType());
        if (grouplist != null) {
            // A list such as "a, b" is split on commas and spaces into fGroups. Empty tokens are
            // dropped, and fGroup stays null.
            if (grouplist.indexOf(',') != -1) {
                // if comma character is found, we interpret it as multiple groups
                fGroups = new Vector<String>();
                StringTokenizer tokenizer = new StringTokenizer(grouplist, ", ");
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    fGroups.addElement(token);
                }
            } else {
                // otherwise it is considered as the element itself
                fGroup = grouplist;
            }
        }
        
        // fAlpha is only overwritten when an opacity is configured. Otherwise it keeps the 1.0
        // from its field initializer, which has already run when this constructor body starts.
        if (ui.getPropertyOrDefault("opacity", fName, getType()) != null)
            fAlpha = ui.getFloat("opacity", fName, getType(), 1.0f);

        // The clipping control is looked up by name in the view while this control is being built.
        // It is only found if the view already holds that control. If it is not found, an error is
        // logged and painting is left unclipped.
        String clipping = ui.getPropertyOrDefault("clipped.by", fName, getType());
        if (clipping != null){
            fClipShape = fView.getControlByName(clipping);
            if(fClipShape==null){
                log.error("Clipping control not found : {}",clipping);
            }
        }
    }

    /**
     * Returns <b>True</b> if visible else false.
     * @return  <b>True</b> if visible else false
     */

    public boolean isVisible() {
        // Visibility is only stored here. This class neither repaints nor checks it.
        return fVisible;
    }

    /**
     * Set the control visibility attribute.
     * @param flag the new <b>Control</b> visibility
     */

    public void setVisible(boolean flag) {
        this.fVisible = flag;
    }

    /**
     * Accessor returning view state attribute.
     * @return state the control view state
     */

    public int getViewState() {
        return fViewState;
    }

    /** Mutator setting view state attribute. */
    public void setViewState(int state) {
        fViewState = state;
    }

    /** Accessor returning enabled status. */
    public boolean isEnabled() {
        return fStatus;
    }

    /** Mutator setting enabled status. */
    public void setEnabled(boolean flag) {
        fStatus = flag;
    }

    /** Return the action name. */
    public String action() {
        return fAction;
    }

    /** Sets the action name. */
    public void setAction(String action) {
        fAction = action;
    }

    /** Returns the binded object. */
    public Object getControl() {
        return fControl;
    }

    /** Binds an object to the control. */
    public void setControl(Object object) {
        this.fControl = object;
    }

    /** Returns the originator object. */
    public Object getOriginator() {
        return fOriginator;
    }

    /** Sets the originator object. */
    public void setOriginator(Object originator) {
        fOriginator = originator;
    }

    /**
     * Returns the tooltip text to be displayed in the provided point.
     * Returning null means we do not want to display anything.
     * Default behaviour is to display the associated text
     */

    public String getTooltipText(Point p) {
        // The point is ignored here. Subclasses can vary the text by position, and returning null
        // shows no tooltip.
        return fTooltipText;
    }

    /** Return the control identifying name. */
    public final String getName() {
        return fName;
    }

    /** Set the control identifying name. */
    public void setName(String name) {
        this.fName = name;
    }

  
    /** Gets log layer number. */
    public int getLayer() {
        return fLayer;
    }

    /* Sets log layer number. */
    public void setLayer(int lay) {
        fLayer = lay;
    }
    
    /** Returns the control retangular area. */
    public Rectangle getBounds() {
        return fZone;
    }

    /**
     * Returns the control preferred size, or null if none is known. The
     * preferred size is the ideal area the view card layout manager will try
     * to reserve for the control.
     */
    public Dimension getPreferredSize() {
    	return fPreferredDimensions;
    }

    /**
     * Returns the control maximum size. Unbounded when no maximum size
     * was configured.
     */
    public Dimension getMaximumSize() {
    	return fMaxDimensions;
    }

    /** Returns the desired control minimum retangular area. */
    public Dimension getMinimumSize() {
    	return fMinDimensions;
    }

    /** Set the control zone area. */

    public void setBounds(int x, int y, int w, int h) {
        fZone = new Rectangle(x, y, w, h);
    }

    /** Returns the belonging group. */
    public String getGroup() {
        // When several groups are configured, the first token in the list counts as the group.
        // With no group configured this returns null.
        return (fGroups == null ? fGroup : (String)fGroups.elementAt(0));
    }

    /** Returns the belonging groups. */
    public Vector<String> getGroups() {
        return fGroups;
    }


    /** Moves the control under the start upper left corner. */
    public void move(int dx, int dy) {
        // Despite the parameter names, this sets an absolute location and keeps the size. It also
        // changes the Rectangle instance returned earlier by getBounds().
        fZone.setLocation(dx, dy);
    }

    /** Releases the control resources. */
    public void release() {
        // The UI is uninstalled, but it is not replaced or cleared here.
        if ((getControlUI() != null))
            getControlUI().uninstall(this);
    }

    /** Paints the control given an associated view image. */
    public void paint(GraphicContext g) {
        // Alpha and clip are installed before the UI paints. They are undone in the finally block,
        // so an exception from the UI cannot leave the shared graphics context translucent or
        // clipped. The debug outline is drawn afterwards, with neither applied.
        installAlpha(g);
        setClip(g);
        try{
            getControlUI().paint(g, this);
        } 
        finally{
            resetClip(g);
            uninstallAlpha(g);
        }
        drawDebug(g);
    }

    protected void uninstallAlpha(GraphicContext g) {
        // The composite is only reset when installAlpha changed it. Both use hasAlpha(), so
        // changing the alpha between the two calls would break the pairing.
        if (hasAlpha())
            g.resetComposite();
    }

    protected void installAlpha(GraphicContext g) {
        if (hasAlpha())
            g.setAlphaComposite(AlphaComposite.SRC_OVER, getAlpha());
    }
    
    /** Draws the control area. */

    public void drawDebug(GraphicContext g) {
        Rectangle r = getBounds();
        drawDebug(g, r, Color.RED);
    }

    public void drawDebug(GraphicContext g, Rectangle r, Color fc) {
        // Outlines are drawn only when the debug flags were set. The caller's colour is restored
        // afterwards.
        if (fDrawDebug && r != null) {
            Color oc = g.getColor();
            g.setColor(fc);
            g.drawRect(r.x, r.y, r.width, r.height);
            g.setColor(oc);
        }
    }

    protected boolean getDrawDebug() {
        return fDrawDebug;
    }
    
    protected void setDrawDebug(boolean debug){
        fDrawDebug = debug;
    }
  
    // EVENT HANDLING

    public abstract boolean mousePressed(MouseEvent e);

      /**
     * Return the type of the control. This value is used by the view card
     * factory method in order to know wich Control class to load for the given
     * control. The default derived class type is "control".
     */
    public String getType(){
    	return fType;
    }
    
    /**
     * Return a reference to a boolean indicating if bringUp event should be emmited. The default 
 	 * behaviour is not to emit bringUp event.
 	 */
    public boolean shouldBringUp(){
    	// This default does not consult the ControlUI's own shouldBringUp.
    	return false;
    }
    
    /** Mouse entered control area. */
    public void mouseEnter(MouseEvent e) {
    }

    /** Mouse exited control area. */
    public void mouseExit(MouseEvent e) {
    }

    /** Mouse moved within control. */
    public void mouseMoved(MouseEvent e) {
    }

    /** A keyboard key is pressed. */
    public void keyPressed(KeyEvent e) {
    }

    /** A keyboard key is released. */
    public void keyReleased(KeyEvent e) {
    }

    /** A keyboard key is typed. */
    public void keyTyped(KeyEvent e) {
    }

    /** Start control animation. */
    public void startAnimation() {
    }

    /** Stop control animation. */
    public void stopAnimation() {
    }

    /**
     * Tests if the control is a drag and drop source control.
     * This method is preferred when no MouseEvent is pased to the control.
     * It  will supposedly be called with p beeing the position of the mouse
     * pointer.
     */

    public boolean isSource(Point p) {
        return false;
    }

    /**
     * Tests if the control is a drag and drop source control.
     * @param m the system described mouse event.
     * @param p the coordinates of the mouse pointer
     */

    public boolean isSource(MouseEvent m, Point p) {
        // The MouseEvent overloads of the drag and drop methods fall back to the point-only
        // variants. Subclasses may override either form.
        return isSource(p);
    }

    /**
     * Returns the object to be dragged by drag and drop. This method is preferred
     * when no system MouseEvent is passed to the control. It will supposedly
     * be called with p beeing the position of the mouse pointer.
     * @param p the position of the mouse pointer
     */

    public Object getObject(Point p) {
        return null;
    }

    /**
     * Returns the object to be dragged by drag and drop. this method is passed
     * the system described mouse event.
     * @param m the system described mouse event
     * @param p the position of the mouse pointer
     */
    public Object getObject(MouseEvent m, Point p) {
        return getObject(p);
    }

    /**
     * Returns the drag and drop signature of the drag and drop operation.
     * This method is preferred
     * when no system MouseEvent is passed to the control. It  will supposedly
     * be called with p beeing the position of the mouse pointer.
     * @param p the position of the mouse pointer
     */

    public String getSignature(Point p) {
        // The default signature is an empty string rather than null.
        return "";
    }
    
    /**
     * Returns the drag and drop signature of the drag and drop operation.
     * @param m the system described mouse event
     * @param p the position of the mouse pointer
     * @return the the drag and drop signature of the drop operation
     */
    public String getSignature(MouseEvent m, Point p) {
        return getSignature(p);
    }

    /** Return a tracking object and sync a pixmap for the dragged object. */

    public DADTrackAction getTracker(GraphicDevice g, Point p, Object object,
                                     String signature) {
        return null;
    }

    /** Return a tracking object and sync a pixmap for the dragged object. */

    public DADTrackAction getTracker(MouseEvent m, GraphicDevice g, Point p,
                                     Object object, String signature) {
        return getTracker(g, p, object, signature);
    }

    /**
     * Tests if the control is a drag and drop target control.
     * @param p the coordinates of the mouse pointer
     * @param o the object involved in the drag and drop
     * @param s the signature of the drag and drop
     */

    public boolean isTarget(Point p, Object o, String s) {
        return false;
    }

    /**
     * Tests if the control is a drag and drop target control.
     * @param p the coordinates of the mouse pointer
     * @param o the object involved in the drag and drop
     * @param source The source control..
     * @param s the signature of the drag and drop
     */

    public boolean isTarget(Point p, Object o, Control source, String s) {
        return isTarget(p, o, s);
    }

    /**
     * Tests if the control is a drag and drop target control.
     * @param m the system described mouse event
     * @param p the position of the mouse pointer
     * @param o the object involved in the drag and drop
     * @param s the signature of the drag and drop
     * @param source The source control..
     */

    public boolean isTarget(MouseEvent m, Point p, Object o, Control source,
                            String s) {
        return isTarget(p, o, source, s);
    }

    /**
     * A <b>Control</b> drag and drop is being dragged over the <b>Control</b>.
     * @param g the control view image
     * @param o the object involved in the drag and drop
     * @param s the signature of the drag and drop
     * @param c the source control of the drag and drop
     * @param p the coordinates of the mouse pointer
     * @param inControl true if this point inside the source control
     */

    public void dragOver(GraphicDevice g, Object o, String s, Control c,
                         Point p, int precedence, boolean target, boolean inControl) {
    }

    /**
     * A <b>Control</b> drag and drop is being dragged over the <b>Control</b>.
     * @param m The swing generated mouse event.
     * @param g the control view image
     * @param o the object involved in the drag and drop
     * @param s the signature of the drag and drop
     * @param c the source control of the drag and drop
     * @param p the coordinates of the mouse pointer
     * @param inControl true if this point inside the source control
     */
    public void dragOver(MouseEvent m, GraphicDevice g, Object o, String s, Control c,
                         Point p, int precedence, boolean target, boolean inControl) {
        dragOver(g, o, s, c, p, precedence, target,inControl);
    }

    /**
     * A drag and drop is dropped over the <b>Control</b>.
     * @param g the control view image
     * @param o the object involved in the drag and drop
     * @param c the source control of the drag and drop
     * @param s the signature of the drag and drop
     * @param p the coordinates of the mouse pointer
     */

    public void dropTarget(GraphicDevice g, Object o, String s, Control c,
                           Point p) {
    }

    /**
     * A drag and drop is dropped over the <b>Control</b>.
     * @param m The swing generated mouse event.
     * @param g the control view image
     * @param o the object involved in the drag and drop
     * @param c the source control of the drag and drop
     * @param s the signature of the drag and drop
     * @param p the coordinates of the mouse pointer
     */

    public void dropTarget(MouseEvent m, GraphicDevice g, Object o, String s,
                           Control c,
                           Point p) {
        dropTarget(g, o, s, c, p);
    }
  
    /** The control drag and drop is cancelled. */

    public void cancelDrop(GraphicDevice g, Object object, String signature,
                           Point v, Point r, DADTrackAction a) {
    }



    /** Return true if the <b>Control</b> needs continuous drag over. */

    public boolean wantsContinuousDragOver() {
        return false;
    }

    /* Button has been clicked. */

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Makes the control wobble. The default implementation does nothing.
     * @return false by default
     */

    public boolean wobble(int delay) {
        return false;
    }


    /**
     * Immediately paints the <b>Control</b> in screen.
     * The system must yet be working... (not at system start/exit )
     */

    public void paintImmediately() {
        // This requires a view. A control built with a null view throws here, as well as in
        // repaint and getFontMetrics.
        fView.paintImmediately(fZone);
    }

    /** Repaints the <b>Control</b> when the system can. */

    public void repaint() {
        // Only this control's zone is scheduled for repaint.
        fView.repaint(fZone.x, fZone.y, fZone.width, fZone.height);
    }

    /** The control is being resized. */

    public void resize(Dimension od, Dimension nd) {
    }

    /**
     * The control gained control focus.
     * @param c the previous control that had the focus
     */

    public void focusGained(Control c) {
        fFocused = true;
    }

    /**
     * The control lost control focus.
     * @param c the current control that has the focus
     */

    public void focusLost(Control c) {
        fFocused = false;
    }

    /** Ask if the <b>Control</b> has the control focus. */

    public boolean hasFocus() {
        return fFocused;
    }

    /** Ask if the <b>Control</b> is focusable. */

    public boolean isFocusable() {
        return false;
    }

    /**
    * The control wheel rotation has been triggered.
    * @param e The wheel generated event.
    */

    public boolean mouseWheelMoved(MouseWheelEvent e) {
        return false;
    }

    public boolean trackMouseMovement() {
        // By default mouse movement is tracked, but only while the control is visible.
        // trackMouseMovementInvisible extends tracking to hidden controls.
        return true;
    }

    public boolean trackMouseMovementInvisible() {
        return false;
    }

    public boolean manageInnerFocus() {
        return false;
    }

    public boolean switchInnerFocus(KeyEvent e) {
        return false;
    }

    /** Accessor to control font metrics. */
    public FontMetrics getFontMetrics(Font font){
        return fView.getContainer().getFontMetrics(font);
    }

    /** Accessor to containing view. */
    public View getView(){
        return fView;
    }
  
    /** Returns a string describing the control. */
    public String toString(){
        // Example output: "ButtonControl[ok:java.awt.Rectangle[x=0,y=0,width=10,height=5]]".
        return getClass().getSimpleName()+"["+fName+":"+fZone+"]";
    }

    public ControlUI getControlUI(){
        return fControlUI;
    }
  
    public void setControlUI(ControlUI ui) {
        // Installing a UI fills in the preferred size from the UI only if none is known yet. A
        // configured prefsize or minsize takes priority.
        fControlUI = ui;
        setDefaultSize();
    }
  
    private void setDefaultSize() {
  
        if (getPreferredSize() == null) {
            fPreferredDimensions = fControlUI.getPreferredSize();
            // The missing size is only logged. Layout may then see a null preferred size.
            if ((fPreferredDimensions == null) && (fMinDimensions == null))
                Log.logDebug("No size information for: " + fName);
        }
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(ActionListener.class, listener);
    }
    
    protected void fireActionListener(String action) {
        // The fallback to this matters because setOriginator can clear the originator to null. The
        // event id is always 0, and the command is the given action, not necessarily fAction.
        ActionEvent event = new ActionEvent((fOriginator != null) ? fOriginator
                                            : this, 0, action);
        // Listeners are called in the order EventListenerList stores them, on the caller's thread.
        // An exception from one listener stops the remaining ones.
        for (ActionListener eachListener:listeners.getListeners(ActionListener.class)) {
            eachListener.actionPerformed(event);
        }
    }

    public Control getParent(){
        return fParent;
    }
  
    public void setParent(Control control){
        fParent = control;
    }
  
    public Point getViewPosition(){
        return new Point(0,0);
    }

    public boolean isTypeSet() {
        return fTypeSet;
    }

    // user experience constants
    float fAlpha = 1.0f;
    
    private boolean fDragged = false;
    
    public static final boolean HIDDEN = false;
    public static final boolean VISIBLE = true;

    public static final boolean DISABLED = false;
    public static final boolean ENABLED = true;

    public static final float TRANSPARENT = 0f;
    public static final float LIT = 1f;

    public void setAlpha(float alpha) {
        fAlpha = alpha;
    }
  
    public float getAlpha() {
        return fAlpha;
    }
  
    public boolean hasAlpha() {
        // This is an exact float comparison. Only exactly 1.0 counts as opaque, so 0.9999 still
        // installs a composite.
        return getAlpha() != LIT;
    }
  
    public boolean isCompletelyTransparent() {
        return getAlpha() == TRANSPARENT;
    }
    
    public boolean isDragged() {
        return fDragged;
    }
  
    public void setDragged(boolean dragged) {
        fDragged = dragged;
    }
  
    public void setPreferredDimensions(Dimension preferredDimensions) {
        fPreferredDimensions = preferredDimensions;
    }  

    public Map<String, String> getConstraints() {
        return constraints;
    }
  
    public void setConstraints(Map<String, String> c){
        // The map is stored as an immutable copy. Later changes to the caller's map are not seen,
        // getConstraints() cannot be modified, and null keys or values are rejected.
        constraints = ImmutableMap.copyOf(c);
    }
    
    private boolean isClipped(){
        return fClipShape != null;
    }
        
    public void setClip(GraphicContext g){
        if (isClipped()){
            // The clip is the other control's current bounds, read at each paint. It therefore
            // follows that control's moves.
            g.setClip(fClipShape.getBounds());
        }
    }
    
    public void resetClip(GraphicContext g){
        if (isClipped()){
            // Clearing the clip removes any clip the caller had set before paint, rather than
            // restoring it.
            g.setClip(null);
        }
    }
    
    public static boolean shouldTriggerAction(MouseEvent e){
        log.debug("Mouse event click count : {}",e.getClickCount());
        // In single-click mode every click triggers an action. Otherwise only even click counts
        // do: for example counts 2 and 4 trigger, and 1 and 3 do not.
        int threshold = ApplicationPreferences.getCommonInstance().getSingleClick() ? 1 : 2;
        return e.getClickCount() % threshold == 0;
    }
}
