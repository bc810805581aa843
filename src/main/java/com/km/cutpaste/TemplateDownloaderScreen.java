/*
 * Shows a template preview and downloads the template's archive as soon as the screen opens,
 * taking the template from the "tempInfo" extra. A finished download stores the template and its
 * first style in CollageSession, then opens ImageSelectionScreen and closes this screen. A failed
 * or cleared download shows the start image again and resets the template's state. Back and every
 * toolbar item open a dialog that confirms stopping, which cancels the task and closes the screen.
 * DownloadViewHolder finds the progress views and hands them to the template, and a banner ad
 * loads for users without a purchase.
 */
package com.km.cutpaste;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexati.adclient.BannerAdLoader;
import com.km.cutpaste.crazaart.ImageSelectionScreen;
import com.km.cutpaste.crazaart.download.TemplateDownloadTask;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.callback.TemplateView;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.utim.R;
import com.km.inapppurchase.InAppPurchaseHelper;

public class TemplateDownloaderScreen extends AppCompatActivity {
    static {
        // This runs once at class load, before any layout inflation, so AppCompat can load vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private AppCompatImageView imageView;
    private AppRequestManager imageLoader;
    private Template template;

    /**
     * The field is kept so the back dialog can cancel the download; it stays null when there is no
     * network or no template.
     */
    private TemplateDownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_downloader_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.btn_quick_pix));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FrameLayout frameLayout = findViewById(R.id.adViewBottom);
        // The banner is loaded only when no in-app purchase is recorded.
        if (!InAppPurchaseHelper.hasPurchased(this))
            BannerAdLoader.loadBanner(frameLayout, this);

        imageView= findViewById(R.id.imageView);
        // When the extra is absent the template is null, so no preview loads and no download
        // starts.
        template=getIntent().getParcelableExtra("tempInfo");
        imageLoader = GlideUtils.with(this);
        // The holder is built after setContentView and after the template is read, because its
        // constructor finds views and attaches them to that template.
        DownloadViewHolder downloadViewHolder=new DownloadViewHolder();

        if(template!=null) {
            // Concatenation turns the name into a String, so a null name is shown as the text
            // "null".
            downloadViewHolder.label.setText(template.getName()+"");
            imageLoader.load(template.getUrl()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_loader_01).into(imageView);
            startDownload(downloadViewHolder, template);
        }

    }
    /**
     * Every menu item, including the up arrow, goes to the confirm dialog before super's result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return super.onOptionsItemSelected(item);
    }



    /**
     * The download state is set on the template field, while the URL and the task come from
     * mTemplate; from onCreate both are the same object.
     */
    public void startDownload(final DownloadViewHolder vh ,Template mTemplate) {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            template.setDownloadState(Template.DownloadStatus.QUEUED);
            // The holder is marked as downloaded as soon as the download is queued, and clear sets
            // this back to false.
            vh.downloaded = true;
            String zipUrl = mTemplate.getZipUrl();
            vh.startDownloadImage.setVisibility(View.GONE);
            downloadTask = new TemplateDownloadTask(mTemplate,this, zipUrl, new TemplateView() {
                @Override
                public void display(Template template) {
                    if (vh != null && template != null) {
                        vh.downloaded = true;
                        vh.startDownloadImage.setVisibility(View.GONE);

                        CollageSession.getInstance().setCurrentTemplate(template);
                        // The template must have at least one style, since the first entry is
                        // taken and cast to TemplateStyle.
                        CollageSession.getInstance().setCurrentStyle((TemplateStyle) template.getStyles().get(0));

                        Intent imageSelectionIntent = new Intent(TemplateDownloaderScreen.this, ImageSelectionScreen.class);
                        // The style is passed as an extra as well as stored in the session.
                        imageSelectionIntent.putExtra("template_style", CollageSession.getInstance().getCurrentStyle());
                        startActivity(imageSelectionIntent);
                        // Finishing here means back from image selection does not return to this
                        // screen.
                        finish();
                    }
                }
                @Override
                public void clear() {
                    vh.startDownloadImage.setVisibility(View.VISIBLE);
                    vh.downloaded = false;
                    // Resetting to NOT_STARTED undoes the QUEUED state set before the task began.
                    template.setDownloadState(Template.DownloadStatus.NOT_STARTED);

                }
            });
            // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
            // AsyncTasks on the serial default.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(TemplateDownloaderScreen.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            // Without a network the template state is left alone and downloadTask is not created.
            vh.startDownloadImage.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onBackPressed() {

        // Back never leaves directly: OK cancels any task and finishes, while Cancel only
        // dismisses the dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_stopdownloading).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if(downloadTask!=null){
                    // Passing true allows the running download thread to be interrupted.
                    downloadTask.cancel(true);
                }
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton(R.string.label_cancel_caps, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();

            }
        });


        AlertDialog alert=builder.create();
            alert.show();
    }
    /**
     * The holder is an inner class, so it uses the activity's findViewById and template field; it
     * must be created after setContentView.
     */
    public class DownloadViewHolder {
        public TextView label;
        public ProgressBar progressBar;
        public AppCompatImageView startDownloadImage;
        public boolean downloaded;

        public DownloadViewHolder() {
            label = findViewById(R.id.textView);
            progressBar = findViewById(R.id.downloadProgressBar);
            // This tints the progress drawable red.
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            startDownloadImage = findViewById(R.id.imgStartDownloading);

            // The views are attached only when a template was received.
            if (template != null) {
                template.setProgressBar(progressBar);
                template.setPreviewView(startDownloadImage);
            }

        }
    }
}
