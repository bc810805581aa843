package com.km.cutpaste.paste;

import java.util.Comparator;

/**
 * Orders saved cuts newest first, so the cut made last is at the start of the paste list.
 */
public class PasteItemComparator implements Comparator<PasteItem> {

    @Override
    public int compare(PasteItem first, PasteItem second) {
        return Long.compare(second.getLastModified(), first.getLastModified());
    }
}
