/*
 * Base class giving subclasses a mutable selected flag, false until set.
 */
package com.km.cutpaste.cache;

public abstract class Selectable {

    private boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
