/*
 * Shows a non-cancelable exit/save dialog sized to the screen and reports the user's pick through
 * ExitSaveListener. Whether an in-app reward is active decides both the window size and whether
 * the bottom frame holds a banner ad or collapses to nothing. Exit and Save call the listener
 * before dismissing; Cancel only dismisses.
 */
package com.km.cutpaste.utim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dexati.adclient.BannerAdLoader;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.Random;

public class ExitSaveDialog {

    /**
     * Listener interface for exit/save dialog
     */
    public interface ExitSaveListener {
        public void onExit();
        public void onSave();
    }

    /**
     * Displays the exit/save dialog, with a banner ad unless a reward is active
     *
     * @param context  Context
     * @param listener Listener for user's choice after dialog is dismissed
     */
    public static void showExitSaveDialog(final Activity context,
                                      final ExitSaveListener listener) {

        final Dialog dialog = new Dialog(context,  R.style.custom_dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false); // prevent dismiss by tapping outside

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // With a reward the dialog takes 90% of the width and half the height, since no ad is
        // shown; otherwise 90% by 90% to fit the banner. On a 1080x1920 screen that is 972x960
        // versus 972x1728.
        boolean rewardNotAd = InAppPurchaseHelper.isRewardActive(context);

        if (rewardNotAd) {
            lp.width = (int) (displayMetrics.widthPixels * 0.90f);
            lp.height = (int) (displayMetrics.heightPixels * 0.50f);
        } else {
            lp.width = (int) (displayMetrics.widthPixels * 0.9f);
            lp.height = (int) (displayMetrics.heightPixels * 0.9f);
        }

        dialog.show();
        dialog.getWindow().setAttributes(lp);

        int rand = randomLayoutId();
        // Content is set after the window has been shown and sized; the lookups below need this
        // layout to provide adViewBottom and the three buttons.
        dialog.setContentView(rand);

        FrameLayout btnAdView = dialog.findViewById(R.id.adViewBottom);

        if(rewardNotAd) {
            // The cast requires the frame's parent to be a LinearLayout; zero weight and size plus
            // GONE leave no space where the ad would go.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnAdView.getLayoutParams();
            layoutParams.weight = 0;
            layoutParams.width = 0;
            layoutParams.height = 0;
            btnAdView.setLayoutParams(layoutParams);
            btnAdView.setVisibility(View.GONE);
        } else {
            // Without a reward, a banner is loaded into the same frame.
            BannerAdLoader.loadBanner(btnAdView, context);
        }

        Button btnExit = dialog.findViewById(R.id.btn_exit);
        Button btnSave = dialog.findViewById(R.id.btn_save);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so callers must pass one.
                listener.onExit();
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSave();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        
    }

    private static int randomLayoutId() {
        int[] layouts = new int[] {
                R.layout.enddialog_save};
        // With a single layout in the array, nextInt(1) is 0 and that one layout is returned every
        // time.
        int rand = new Random().nextInt(layouts.length);
        return layouts[rand];
    }

}
