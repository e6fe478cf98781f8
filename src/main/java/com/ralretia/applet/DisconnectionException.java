/*
 * Unchecked exception holding an alert code and its parameters, with no message; both are fixed at
 * construction and read through synchronized getters.
 */
package com.ralretia.applet;

/**
 * Alert exception launched to forward the disconnection message.
 */

public class DisconnectionException extends RuntimeException {

    private static final long serialVersionUID = -1329042664911920012L;
    private Object[] fAlertParams;
    private int fAlertCode;

    public DisconnectionException(int code, Object[] params) {
        // The array reference is kept as passed, not copied.
        fAlertParams = params;
        fAlertCode = code;
    }

    public synchronized Object[] getAlertParams() {
        return fAlertParams;
    }

    public synchronized int getAlertCode() {
        return fAlertCode;
    }

}
