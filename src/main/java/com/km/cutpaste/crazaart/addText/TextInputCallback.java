/*
 * Callback that delivers either a text result or an integer value.
 */
package com.km.cutpaste.crazaart.addText;

public interface TextInputCallback {
    void onStringValue(String result);

    void onIntValue(int value);
}
