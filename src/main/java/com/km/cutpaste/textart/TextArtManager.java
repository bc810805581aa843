package com.km.cutpaste.textart;

/**
 * Hands the result of the text editor to the screen that opened it: the editor finishes without
 * a result intent, and the opener reads the last TextArtInfo from here when it resumes.
 */
public class TextArtManager {
    private static TextArtManager instance;
    private TextArtInfo textArtInfo;

    public static synchronized TextArtManager getInstance() {
        if (instance == null) {
            instance = new TextArtManager();
        }
        return instance;
    }

    public TextArtInfo getTextArtInfo() {
        return textArtInfo;
    }

    public void setTextArtInfo(TextArtInfo textArtInfo) {
        this.textArtInfo = textArtInfo;
    }
}
