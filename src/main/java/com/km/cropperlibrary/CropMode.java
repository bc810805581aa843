package com.km.cropperlibrary;

/**
 * How CropFragment is set up. CUSTOM takes shape and ratio from the host's CropConfig.
 */
public enum CropMode {
    CUSTOM
}
