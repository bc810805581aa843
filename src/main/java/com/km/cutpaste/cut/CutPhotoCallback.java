/*
 * Receives notice when a cut begins and when it ends.
 */
package com.km.cutpaste.cut;

public interface CutPhotoCallback {

    void onCutStarted();

    void onCutStopped();
}
