/*
 * Callback fired with the Album a user tapped.
 */
package com.km.cutpaste.gallerywithflicker.listener;

import com.km.cutpaste.gallerywithflicker.bean.Album;

public interface AlbumClickListener
{
	void onAlbumClick(Album album);
}
