package com.km.cutpaste.utim;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Class for showing consent dialogs for cloud processing
 */
public class CloudConsentDialogs {

    /**
     * Listener interface for consent dialog
     */
    public interface CloudConsentListener {
        /**
         * Called after the consent dialog is already showing.
         */
        public void onOk();

        /**
         * Called after the intro dialog is shown again.
         */
        public void onDeny();

        /**
         * Called after the agreement has been stored, so isUserAgreed already returns true.
         */
        public void onAgree();
    }

    /**
     * Displays the intro dialog; its OK button opens the consent dialog
     * @param context Context
     * @param listener Listener for user's choice after dialog is dismissed
     */
    public static void showIntroPopup(final Context context,
                                     final CloudConsentListener listener) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false); // prevent dismiss by tapping outside
        dialog.setContentView(R.layout.layout_dialog_cloud_popup2);


        final Button buttonOk = dialog.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Opened before onOk runs, so the listener sees the consent dialog on screen.
                showConsentPopup(context, listener);


                if (listener != null) {
                    listener.onOk();
                }

            }
        });

        dialog.show();
    }


    /**
     * Displays consent dialog window; denying returns to the intro dialog
     * @param context Context
     * @param listener Listener for user's choice after dialog is dismissed
     */
    public static void showConsentPopup(final Context context,
                                        final CloudConsentListener listener) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false); // prevent dismiss by tapping outside
        dialog.setContentView(R.layout.layout_dialog_cloud_popup1);


        final Button buttonDeny = dialog.findViewById(R.id.button_deny);
        buttonDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Denying does not end the flow; the user is led back round to the consent dialog.
                showIntroPopup(context, listener);

                if (listener != null) {
                    listener.onDeny();
                }

            }
        });

        final Button buttonAgree = dialog.findViewById(R.id.button_agree);
        buttonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // store user's choice
                CloudConsentPrefs.setUserAgreed(context, true);

                if (listener != null) {
                    listener.onAgree();
                }

            }
        });

        TextView textViewPrivacyPolicy = dialog.findViewById(R.id.text_view_privacy_policy);
        // Opens the policy in a browser and leaves this dialog open.
        textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(context.getString(R.string.privacy_url)));
                context.startActivity(i);
            }
        });

        dialog.show();

    }

    /**
     * Helper class for persistent storage of user's choice from consent dialog
     */
    public static class CloudConsentPrefs {

        /**
         * Stored in the preferences file named after the app_name string.
         */
        public static void setUserAgreed(Context ctx, boolean yes) {
            SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.app_name),
                    Context.MODE_PRIVATE);
            prefs.edit().putBoolean("USER_AGREED_CLOUD_PROCESSING", yes).commit();
        }

        public static boolean isUserAgreed(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.app_name),
                    Context.MODE_PRIVATE);
            // Defaults to false when the user has never agreed.
            return prefs.getBoolean("USER_AGREED_CLOUD_PROCESSING", false);
        }
    }
}
