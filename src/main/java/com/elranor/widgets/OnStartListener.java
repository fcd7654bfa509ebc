package com.elranor.widgets;

/**
 * A listener that will be notified of starting of animation.
 */
public abstract class OnStartListener {

    /**
     * Called on touch-down after the timer is scheduled, before the button counts as running.
     */
    public abstract void onStart();

}
