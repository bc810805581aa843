/*
 * Pairs a bitmap with an adapter effect item in two public fields.
 */
package com.km.cutpaste.crazaart.filter;

import android.graphics.Bitmap;

import com.km.cutpaste.crazaart.adapter.EffectFilterAdapter;

public class FilterInput {
    public Bitmap bitmap;
    public EffectFilterAdapter.EffectItem adjustments;
}
