/*
 * Callback fired with the BackgroundImage a user tapped.
 */
package com.km.cutpaste.gallerywithflicker.listener;

import com.km.cutpaste.gallerywithflicker.bean.BackgroundImage;

public interface OnBackgroundClickListener
{
	void onBackgroundClick(BackgroundImage backgroundImage);
}
