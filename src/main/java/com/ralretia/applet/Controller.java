package com.ralretia.applet;

import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;

/**
 * Interface defining the behaviour of a model controller. A model controller
 * is a VC (View/Controller) interface allowing the model to send various
 * commands to the graphic view engine. Control methods
 * are usually called from the main game model thread.
 */

public interface Controller {
    /**
     * Sends a chat message to a given player. The message itself is
     * a string key of the applet ressources.
     * @param player the target player name
     * @param msg the game chat message
     */
    public void chat(String player, int msg);

    /** 
     * Sends a chat message to a given player. The message itself is
     * a string key of the applet ressources.
     * @param player the target player name
     * @param key the game chat key message
     */

    public void chat(String player, String key);

    /** 
     * Sends a chat message to a given player. The message itself is
     * a string key of the applet ressources.
     * @param player the target player name
     * @param msg the game chat key message
     * @param space the space required
     */

    public void chat(String player, int msg, int space);

    /** 
     * Sends a chat message to a given player. The message itself is
     * a string key of the applet ressources.
     * @param player the target player name
     * @param kmsg the game chat key message
     * @param space the space required
     */

    public void chat(String player, String kmsg, int space);

    /** 
     * Sends a chat error message. The message itself is
     * a string key of the applet ressources, parameters may be specified
     * and are expected to be in the order such as "{0}{1}" in the message
     * definition.
     * @param key the key of the applet ressources
     * @param parameters the message parameters
     */

    void chatError(String key, Object parameters[]);

    /**
    * Shows a help message for help meesage id
    * @param helpMsgId
    * @param p parameters
    */

    public void help(int helpMsgId, Object[] p);

    /**
    * Shows a help message for help meesage name
    * @param s the help key
    * @param p parameters
    */

    void help(String s, Object[] p);

    /**
    * Indicate to the view that a sequence of interface update follows, avoiding in-between repaints
    * @param b true if the update starts and false if we want to restore automatic repaint
    */

    void batchRepaint(boolean b);

    /** Ask client to repaint view. */

    void repaintView();

    /** 
     * Sends an alert message to the user. The message itself is
     * a string key of the applet ressources.
     * @param key the key of the applet ressources
     * @param parameters the message parameters
     */
    void alert(int key, Object parameters[]);

    /** The model has been reset from server. */
    void reset();

    /** The state of the game model has changed. */
    void fireStateChange();

    /** Sets the controller player information. */
    void setPlayerInfo(ClientPlayerInfoRequest request);

    /** Sets the controller find information. */
    void setFindInfo(ClientFindInfoRequest request);

    /** Asks the controller to beep the PC audio system. */
    void beep(int snd);

    /** Ask for confirmation of a yes/no question */
    boolean yesno(int key, int flags);

        /** Ask for confirmation of a yes/no question in non-blocking manner */
    void yesno(final int key,final  View.ConfirmationDialogCallback runnable);

    /** Sets the controller animation information. */
    void animate(Animation a, int waittime) throws InterruptedException;

    /** Sets the controller animation information. */
    void animate(Animation a, int waittime, boolean reversed) throws InterruptedException;

    /** Asks the controller to set the sound mute */
    void muted(String sndmute);

    /** Stops current animations */
    void stopAnimations();
}
