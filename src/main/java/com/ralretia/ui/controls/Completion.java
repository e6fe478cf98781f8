/*
 * Holds the result of a completion: the start and end offsets, the text to insert, and a context.
 * Only the context can be replaced after construction, through its setter.
 */
package com.ralretia.ui.controls;

public class Completion {
    private int start;
    private int end;
    private String completed;
    private CompletionContext context;

    public Completion(int start, int end, String completed, CompletionContext ctx) {
        this.start = start;
        this.end = end;
        this.completed = completed;
        this.context = ctx;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getCompleted() {
        return completed;
    }

    public CompletionContext getContext() {
        return context;
    }

    public void setContext(CompletionContext context) {
        this.context = context;
    }
}
