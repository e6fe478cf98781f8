/*
 * Unchecked exception carrying a message plus an in-game flag; the flag stays false unless the
 * two-argument constructor sets it.
 */
package com.ralretia.applet;

public class DisconnectException extends RuntimeException {

    private static final long serialVersionUID = 5614325804391861042L;

    private boolean fInGame;
    public DisconnectException(String msg) {
        super(msg);
    }
    public DisconnectException(String msg, boolean ingame) {
        this(msg);
        fInGame=ingame;
    }

    public boolean wasInGame(){
        return fInGame;
    }

}
