package com.elranor.widgets;

/**
 * A listener that will be notified of stopping of animation.
 */
public abstract class OnStopListener {

    /**
     * Receives the percentage held when stopped, before it is reset to 0.
     */
    public abstract void onStop(float progress);

}
