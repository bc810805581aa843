package com.km.cutpaste.appintro.ui.mainTabs.intro;

import com.km.cutpaste.utim.R;

/**
 * Help slides on template collages, opened by the templates screen's help button
 * (CrazaartHomeActivity.onQuickPixHelp, with "fromInner" = true like DefaultAppIntro).
 */
public class QuickPixHelp extends DefaultAppIntro {
    private static final int[][] SLIDES = {
            {R.string.help_title_template, R.string.help_text_template},
            {R.string.help_title_photos, R.string.help_text_photos},
            {R.string.help_title_layers, R.string.help_text_layers}};

    @Override
    protected int[][] getSlides() {
        return SLIDES;
    }
}
