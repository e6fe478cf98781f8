/*
 * Callback that turns a CompletionEvent into a Completion describing the replacement.
 */
package com.ralretia.ui.controls;

public interface CompletionListener {
    public Completion complete(CompletionEvent source);
}
