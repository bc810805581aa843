/*
 * Callback fired with the SearchImageItem a user tapped.
 */
package com.km.cutpaste.gallerywithflicker.listener;

import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;

public interface PhotoClickListener
{
	void onPhotoClick(SearchImageItem item);
}
