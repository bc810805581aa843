package com.km.cutpaste.utimity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Fonts for the text editors: typefaces bundled under assets/, loaded once and kept, and the
 * fonts the device itself ships in /system/fonts, listed by their display name.
 */
public class SystemFonts {
    private static final String SYSTEM_FONT_DIR = "/system/fonts";
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Returns the typeface of the given asset path (for example "fonts/Oswald-Bold.ttf"). Each
     * file is read once; later calls share the same Typeface.
     */
    public static Typeface loadTypeface(Context context, String assetPath) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                typefaceCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    /**
     * Maps the name stored in each device font file to its path. Files whose name cannot be read
     * are left out.
     */
    public static HashMap<String, String> getSystemFontMap() {
        HashMap<String, String> fonts = new HashMap<>();
        File[] files = new File(SYSTEM_FONT_DIR).listFiles();
        if (files == null) {
            return fonts;
        }
        TtfNameReader reader = new TtfNameReader();
        for (File file : files) {
            String name = reader.getTtfFontName(file.getAbsolutePath());
            if (!TextUtils.isEmpty(name)) {
                fonts.put(name, file.getAbsolutePath());
            }
        }
        return fonts;
    }
}
