/*
 * Receives the chosen background's image name, type and transparency flag.
 */
package com.km.cutpaste.gallerywithflicker.listener;

public interface BackgroundPickerHost
{
	public void onBackgroundPicked(String imageName, String type,boolean isTransprency);
}
