/*
 * Loads the animation resource and attaches the listener before starting it, so the listener gets
 * the start and end callbacks of this run on the view.
 */
package com.km.cutpaste.utimity;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    public static void startAnimation(Context context, View view, int animationId,
                                      Animation.AnimationListener animationListener) {
        Animation showAnimation = AnimationUtils.loadAnimation(context, animationId);
        showAnimation.setAnimationListener(animationListener);
        view.startAnimation(showAnimation);
    }
}
