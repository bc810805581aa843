/*
 * Receives the path of a selected image and a string naming its source.
 */
package com.km.cutpaste.gallerywithflicker.listener;

public interface PhotoListener
{
    void onPhotoSelected(String imagePath, String source);
}
