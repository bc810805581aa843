/*
 * Decides when to ask for an app rating and shows one of two dialogs; all state is static and
 * shared by every caller. recordLaunchAndShow and recordLaunchAndShowNew set a mode-2 config and
 * bump the launch counter stored in RatingPrefs, copying it into launchTimes. They then show a
 * dialog if canShowRating allows. Rating sets a stored flag that stops all later prompts and opens
 * the store page. Cancelling, or giving a low star value, clears both the counter and the flag, so
 * the cycle starts over.
 */
package com.km.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.utim.R;

public class RatingDialog {
    private static String emptyText = "";
    /**
     * Replaced on every recordLaunchAndShow call. Text ids of zero in it mean the built-in strings
     * are used.
     */
    private static RatingConfig config = new RatingConfig();
    private static RatingListener listener = null;
    /**
     * In-memory copy of the stored launch count. Only incrementLaunchTimes refreshes it, and it is
     * 0 until that runs.
     */
    private static int launchTimes = 0;

    public static void setConfig(RatingConfig config) {
        RatingDialog.config = config;
    }

    /**
     * Reads, increments and writes the stored count, then reads it back so launchTimes matches
     * what was committed.
     */
    public static void incrementLaunchTimes(Context context) {
        int count = RatingPrefs.getLaunchTimes(context) + 1;
        RatingPrefs.setLaunchTimes(context, count);
        launchTimes = RatingPrefs.getLaunchTimes(context);
    }

    public static boolean showRatingIfEligible(Context context) {
        if (canShowRating(context)) {
            showRatingDialog(context);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A stored rating flag always wins. Otherwise even counts pass: launches 1, 2, 3 and 4 give
     * false, true, false and true. A count never incremented in this process is 0 and so passes.
     */
    public static boolean canShowRating(Context context) {
        Log.e("RV", "Has user given rating?: " + RatingPrefs.hasUserGivenRating(context) + ", LaunchTimes =" + launchTimes + ", Limit=" + config.mode);

        if (RatingPrefs.hasUserGivenRating(context)) {
            return false;
        } else if (launchTimes % 2 == 0 || launchTimes == 2) {
            return true;
        }

        return false;
    }

    /**
     * The mode is always 2 here.
     */
    public static void recordLaunchAndShow(Context context, int themeResId) {
        setConfig(new RatingConfig(2, themeResId));
        RatingDialog.incrementLaunchTimes(context);
        RatingDialog.showRatingIfEligible(context);
    }

    /**
     * Counts launches the same way as recordLaunchAndShow but shows the star-bar dialog instead of
     * the button dialog.
     */
    public static void recordLaunchAndShowNew(Context context, int themeResId) {
        setConfig(new RatingConfig(2, themeResId));
        RatingDialog.incrementLaunchTimes(context);
        if (RatingDialog.canShowRating(context)) {
            buildNewRatingDialog(context, new AlertDialog.Builder(context, config.getThemeResId()));
        }
    }

    private static void showRatingDialog(Context context) {
        // Every mode, unknown ones included, builds the same button dialog.
        switch (config.mode) {
            case 1:
            case 2:
            default:
                buildRatingDialog(context, new AlertDialog.Builder(context, config.getThemeResId()));
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog with Rate now and Later buttons, plus Don't show once the
     * count passes five.
     */
    private static void buildRatingDialog(final Context context, AlertDialog.Builder builder) {
        builder.setCancelable(false);
        int stringId = 0;

        // Later string resource
        stringId = config.laterText != 0 ? config.laterText : R.string.rating_dialog_later;
        final int laterId = stringId;

        // Don't show string resource
        stringId = config.dontShowText != 0 ? config.dontShowText : R.string.rating_dialog_dontshow;
        final int dontShowId = stringId;

        // Rate now string resource
        stringId = config.rateNowText != 0 ? config.rateNowText : R.string.rating_dialog_rate_now;
        final int rateNowId = stringId;

        View rateDialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_rating, null);

        builder.setView(rateDialogLayout);


        builder.setPositiveButton(rateNowId,
                new DialogInterface.OnClickListener() {
                    // Stores the rated flag so canShowRating returns false from now on, then opens
                    // the store page.
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (listener != null) {
                            listener.onRate();
                        }
                        RatingPrefs.setUserGivenRating(context, true);
                        openStoreRating(context);
                    }
                });

        //later button
        builder.setNeutralButton(laterId,
                new DialogInterface.OnClickListener() {
                    // Later only notifies the listener. The counter keeps running, so the next
                    // even launch prompts again.
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (listener != null) {
                            listener.onLater();
                        }
                    }
                });
        //Don't show button
        if (launchTimes > 5)

        {
            // Offered once launchTimes is 6 or more. It sets the same flag as rating, so the
            // prompt does not return.
            builder.setNegativeButton(dontShowId,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (listener != null) {
                                listener.onLater();
                            }
                            RatingPrefs.setUserGivenRating(context, true);
                        }
                    });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()

        {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onLater();
                }
                // Resets the count to 0 and clears the flag, so the next launch counts as 1 and no
                // prompt appears until launch 2.
                resetRatingState(context);
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener()

        {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });


        builder.create().show();

    }

    /**
     * Shows a cancelable dialog with a star bar instead of buttons; the first rating change
     * decides the outcome and closes the dialog.
     */
    private static void buildNewRatingDialog(final Context context, AlertDialog.Builder builder) {
        builder.setCancelable(false);
        int stringId = 0;

        // Later string resource
        stringId = config.laterText != 0 ? config.laterText : R.string.rating_dialog_later;
        final int laterId = stringId;

        // Don't show string resource
        stringId = config.dontShowText != 0 ? config.dontShowText : R.string.rating_dialog_dontshow;
        final int dontShowId = stringId;

        // Rate now string resource
        stringId = config.rateNowText != 0 ? config.rateNowText : R.string.rating_dialog_rate_now;
        final int rateNowId = stringId;

        View rateDialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_rating_new, null);
        RatingBar ratingBar = rateDialogLayout.findViewById(R.id.rating_bar);

        builder.setView(rateDialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();


        // The cast requires the bar's progress drawable to be a LayerDrawable. Its first layer is
        // tinted gray, with setTint on API 21 and up and a color filter below that.
        LayerDrawable drawable = (LayerDrawable) ratingBar.getProgressDrawable();
        int color = context.getResources().getColor(android.R.color.darker_gray);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.getDrawable(0).setTint(color);
        } else {
            drawable.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only values above 4 count as a rating, for example 5 stars. A value of 4 or less
                // is handled as a decline and resets the counter and flag.
                if (rating > 4) {
                    if (listener != null) {
                        listener.onRate();
                    }
                    RatingPrefs.setUserGivenRating(context, true);
                    openStoreRating(context);
                    dialog.cancel();
                } else {
                    if (listener != null) {
                        listener.onLater();
                    }
                    resetRatingState(context);
                    dialog.cancel();
                }
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener()

        {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }

    /**
     * Clears only the stored values. launchTimes keeps its old number until the next
     * incrementLaunchTimes reloads it.
     */
    private static void resetRatingState(Context context) {
        RatingPrefs.setLaunchTimes(context, 0);
        RatingPrefs.setUserGivenRating(context, false);

    }

    private static void openStoreRating(Context context) {
        // Tries the market URI first. If no activity handles it, the exception goes to Crashlytics
        // and the web store page is opened. A failure of that second start reaches the caller.
        try {
            context.startActivity(createStoreIntent(context, "market://details"));
        } catch (ActivityNotFoundException anfe) {
            Log.v("KM", "Rate App ActivityNotFoundException", anfe);
            Crashlytics.logException(anfe);
            context.startActivity(createStoreIntent(context, "https://play.google.com/store/apps/details"));
        }
    }

    private static Intent createStoreIntent(Context context, String baseStoreUrl) {
        // Builds base?id=packageName. NO_HISTORY keeps the store screen out of the back stack, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a task of its own.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", baseStoreUrl, context.getPackageName())));
        int flags = Build.VERSION.SDK_INT;
        flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Holds the dialog's mode, texts and theme. The no-argument form leaves every text id at 0,
     * which selects the default strings.
     */
    public static class RatingConfig {
        private int mode = 0;
        private int rateNowText = 0;
        private int dontShowText = 0;
        private int laterText = 0;
        private String title = null;
        private int themeResId = 0;

        public RatingConfig() {

        }

        /**
         * themeResId is passed to AlertDialog.Builder, so it must be a style id. 0 selects the
         * default dialog theme.
         */
        public RatingConfig(int mode, int themeResId) {
            this.mode = mode;
            this.themeResId = themeResId;
        }


        public int getThemeResId() {
            return themeResId;
        }
    }

    /**
     * Outcome callbacks. onLater covers later, don't show, cancel and low ratings alike.
     */
    public interface RatingListener {
        void onRate();

        void onLater();
    }
}
