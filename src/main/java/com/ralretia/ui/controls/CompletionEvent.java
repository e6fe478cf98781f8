/*
 * Carries the text to be completed to a CompletionListener, together with an optional context.
 */
package com.ralretia.ui.controls;

public class CompletionEvent {
    private CharSequence sequence;
    private CompletionContext ctx;
    
    /**
     * This constructor leaves the context null, so getContext returns null for such events.
     */
    public CompletionEvent(CharSequence sequence) {
        this.sequence = sequence;
    }
    
    public CompletionEvent(CharSequence sequence, CompletionContext context) {
        this.sequence = sequence;
        this.ctx = context;
    }

    public CharSequence getText() {
        return sequence;
    }

    public CompletionContext getContext() {
        return ctx;
    }
}
