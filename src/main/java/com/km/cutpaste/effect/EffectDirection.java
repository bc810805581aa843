package com.km.cutpaste.effect;

/**
 * The side a smart blend effect works from: LEFT and RIGHT mirror a sticker across its vertical
 * axis, TOP and BOTTOM across its horizontal axis.
 */
public enum EffectDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
