/*
 * Callback fired with the Category chosen as a face.
 */
package com.km.cutpaste.gallerywithflicker.listener;

import com.km.cutpaste.gallerywithflicker.bean.Category;

public interface OnFaceSelectedListener
{
    void onFaceSelected(Category face);
}
