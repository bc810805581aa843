/*
 * Callback contract with a single no-argument notice that something has changed.
 */
package com.km.cutpaste.crazaart.callback;

public interface ChangeListener {


    void notifyChanged();
}
