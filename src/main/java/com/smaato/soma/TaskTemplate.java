package com.smaato.soma;

import android.util.Log;

/**
 * Runs a piece of work given as process(); whatever it throws is logged and swallowed, so callers
 * need no try block.
 */
public abstract class TaskTemplate {

    public abstract Object process() throws Exception;

    /**
     * Runs process() on the calling thread and returns its result, or null when it threw.
     */
    public Object execute() {
        try {
            return process();
        } catch (Exception e) {
            Log.w("SOMA_TaskTemplate", "task failed", e);
            return null;
        }
    }
}
