/*
 * Empty AppGlideModule subclass that sets no Glide options of its own.
 */
package com.km.cutpaste;

import com.bumptech.glide.module.AppGlideModule;

public final class GlideModule extends AppGlideModule {

}
