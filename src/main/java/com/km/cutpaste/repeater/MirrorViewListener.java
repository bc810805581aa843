package com.km.cutpaste.repeater;

/**
 * Callbacks of the mirror screens' view.
 */
public class MirrorViewListener {

    /** Any touch on the mirror view closes the screen's open option panels. */
    public interface TouchListener {
        void onHidePanels();
    }
}
