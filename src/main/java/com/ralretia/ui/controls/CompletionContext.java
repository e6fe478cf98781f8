/*
 * Empty marker type for the context carried by completion events and results.
 */
package com.ralretia.ui.controls;

public interface CompletionContext {

}
