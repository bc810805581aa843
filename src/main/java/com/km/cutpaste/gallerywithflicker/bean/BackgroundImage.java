/*
 * Holds one background's full image and thumbnail strings as public fields, which
 * TopBackgroundParser fills.
 */
package com.km.cutpaste.gallerywithflicker.bean;

public class BackgroundImage
{
	public String	image;
	public String	thumbnail;
}
