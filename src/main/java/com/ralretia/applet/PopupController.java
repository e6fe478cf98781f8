/*
 * A single-method callback contract for closing a popup.
 */
package com.ralretia.applet;

public interface PopupController {

  public void close();
}
