package com.km.cutpaste.gallerywithflicker.listener;

/**
 * Callback run when a photo of the device gallery is tapped; receives the photo's file path.
 */
public interface LocalImageClickListener
{
	void onImageClick(String path);
}
