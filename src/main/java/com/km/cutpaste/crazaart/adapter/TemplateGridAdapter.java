/*
 * Shows a grid of templates, each row with a thumbnail, title, pro badge, progress bar and
 * download button, and decides on each tap whether to open a template, ask for an upgrade, show a
 * reward ad, open a downloader screen or start a download. onCreateViewHolder and onBindViewHolder
 * pass straight to buildViewHolder and bindItem. bindItem gives the row's progress bar and button
 * to its Template, so TemplateDownloadTask can drive them while a download runs. startDownload
 * queues the template and runs TemplateDownloadTask on the thread pool; on success it replaces the
 * list entry, redraws the row and passes the refreshed template to the TemplateApplier. Every bind
 * and tap reads the shared pro flag, which setProMode changes.
 */
package com.km.cutpaste.crazaart.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.TemplateDownloaderScreen;
import com.km.cutpaste.crazaart.TemplateProDownloaderScreen;
import com.km.cutpaste.crazaart.download.TemplateDownloadTask;
import com.km.cutpaste.crazaart.callback.ChangeListener;
import com.km.cutpaste.crazaart.callback.TemplateApplier;
import com.km.cutpaste.crazaart.callback.TemplateLoader;
import com.km.cutpaste.crazaart.callback.TemplateView;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.RewardGrantListener;

import java.util.List;

public class TemplateGridAdapter extends RecyclerView.Adapter {

    /**
     * Receives a template only when it is already selected; each tap handler checks for null
     * before calling it.
     */
    private final TemplateLoader downloadListener;
    private final List<Template> templates;
    private AppRequestManager imageManager;
    private ChangeListener upgradeListener;
    private TemplateApplier templateSaver;
    private Context context;
    /**
     * Read at each bind and each click, so a change made through setProMode shows on a row once
     * that row is bound again.
     */
    private boolean proUser;
    private int columnWidth;

    /**
     * Holds only the most recently inflated row and is overwritten on every call to
     * buildViewHolder.
     */
    private View currentItemView;

    public TemplateGridAdapter(List<Template> templates, TemplateLoader downloadListener, ChangeListener upgradeListener, TemplateApplier templateSaver,Context c,boolean proUser) {
        this.templates = templates;
        this.downloadListener = downloadListener;
        this.context = c;
        this.upgradeListener = upgradeListener;
        this.templateSaver = templateSaver;
        this.imageManager = GlideUtils.with(c);
        this.proUser = proUser;

        // Two columns: each column is half the screen width in pixels.
        initColumnWidth(c , 2);
    }



    public TemplateViewHolder buildViewHolder (ViewGroup parent , final int viewType){
        currentItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item , parent , false);

        // The holder is stored as the view's tag, so a view that already carries one reuses it and
        // a fresh view gets a new holder.
        TemplateViewHolder holder = (TemplateViewHolder) currentItemView.getTag();
        if (holder == null) {
            holder = new TemplateViewHolder(currentItemView);
        }

        currentItemView.setTag(holder);
        return holder;

    }

    public void bindItem (final TemplateViewHolder holder , final int position){
        final Template template = templates.get(position);

        // The captured position and template reflect this bind; the click handlers below use them
        // as they were when the row was bound.
        holder.template = templates.get(position);
        holder.titleText.setText(holder.template.getName() + "");
        holder.progressBar.setProgress(holder.template.getProgress());
        holder.progressBar.setMax(100);
        // Links the template to this row's views so TemplateDownloadTask.updateProgress can move
        // the bar and hide the button without going through the adapter.
        template.setProgressBar(holder.progressBar);
        template.setPreviewView(holder.downloadButton);

        // The badge appears only when isDownloaded() is true and the user is not pro; in every
        // other case it is hidden.
        if(holder.template.isDownloaded()) {
            if(proUser) {
                holder.proBadge.setVisibility(View.GONE);
            }else {
                holder.proBadge.setVisibility(View.VISIBLE);
            }
        }else{
            holder.proBadge.setVisibility(View.GONE);
        }


        // "freeupgrade" users get the pro downloader screen instead of the upgrade prompt
        holder.proBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PreferenceHelper.getSceneMaker(context)!=null&&PreferenceHelper.getSceneMaker(context).equals("freeupgrade")) {
                    openProDownloaderScreen(position);
                }else{
                    if(upgradeListener!=null) {
                        upgradeListener.notifyChanged();
                    }
                }
            }
        });


        // DOWNLOADING shows only the bar; selected, QUEUED or COMPLETE hide both the bar and the
        // button; any other state shows both.
        if (holder.template.getDownloadState() == Template.DownloadStatus.DOWNLOADING) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (holder.template.isSelected() || holder.template.getDownloadState() == Template.DownloadStatus.QUEUED || holder.template.getDownloadState() == Template.DownloadStatus.COMPLETE) {
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        }



        // The video icon appears only when isDownloaded() is true and the reward ad of the kind
        // chosen by useAlternateRewardAd is ready; otherwise the plain download icon is used.
        if(holder.template.isDownloaded()){
            if(!AdClientInfo.useAlternateRewardAd(context)&&AdManager.isRewardAdReady()) {
                holder.downloadButton.setImageResource(R.drawable.ic_download_video);
            } else if(AdClientInfo.useAlternateRewardAd(context)&&AdManager.isAlternateRewardAdReady()) {
                holder.downloadButton.setImageResource(R.drawable.ic_download_video);
            }else{
                holder.downloadButton.setImageResource(R.drawable.ic_file_download_white_48px);
            }
        }else {
            holder.downloadButton.setImageResource(R.drawable.ic_file_download_white_48px);
        }

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters: a selected template is always loaded first, before any pro, ad or
                // download check. For example, a non-pro user on a template where isDownloaded()
                // is true, with the standard ad not ready, falls to the next branch and gets the
                // upgrade path.
                if (downloadListener != null && holder.template.isSelected()) {
                    downloadListener.load(holder.template);
                }else if(holder.template.isDownloaded()&&!proUser && !AdClientInfo.useAlternateRewardAd(context) && !AdManager.isRewardAdReady()) {
                    if(PreferenceHelper.getSceneMaker(context)!=null&&PreferenceHelper.getSceneMaker(context).equals("freeupgrade")) {
                        openProDownloaderScreen(position);
                    }else{
                        if(upgradeListener!=null) {
                            upgradeListener.notifyChanged();
                        }
                    }
                }else if(holder.template.isDownloaded()&&!proUser && AdClientInfo.useAlternateRewardAd(context) && !AdManager.isAlternateRewardAdReady()) {
                    if(PreferenceHelper.getSceneMaker(context)!=null&&PreferenceHelper.getSceneMaker(context).equals("freeupgrade")) {
                        openProDownloaderScreen(position);
                    }else {
                        if(upgradeListener!=null) {
                            upgradeListener.notifyChanged();
                        }
                    }
                } else {
                    // Pro users download directly, with no ad.
                    if(proUser) {
                        startDownload(holder,position,template);
                    }else{
                        if(holder.template.isDownloaded()&&!AdClientInfo.useAlternateRewardAd(context)&&AdManager.isRewardAdReady()) {
                            // The cast requires the adapter's context to be an Activity. The
                            // download starts only when the ad reports the reward as granted.
                            AdManager.showRewardAd(1, (Activity) context, new RewardGrantListener() {
                                @Override
                                public void onRewardGranted() {
                                    startDownload(holder,position,template);

                                }
                            });
                        }else if(holder.template.isDownloaded()&&AdClientInfo.useAlternateRewardAd(context)&&AdManager.isAlternateRewardAdReady()) {
                            AdManager.showAlternateRewardAd(1, (Activity) context, new RewardGrantListener() {
                                @Override
                                public void onRewardGranted() {
                                    startDownload(holder,position,template);
                                }
                            });

                        }else {
                            // Reached by non-pro users when isDownloaded() is false, since the ad
                            // branches above require it to be true.
                            openDownloaderScreen(position);
                        }
                    }
                }
            }
        });
        // Shows the loader drawable until the thumbnail at the template's URL arrives; memory and
        // disk caching are both left on.
        imageManager.
                load(templates.get(position).getUrl()).
                skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).
                placeholder(R.drawable.ic_loader_01)
                .into(holder.thumbnail);

        // Tapping anywhere on the row runs the same decision as the download button, so a change
        // to one handler has to be copied to the other.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null && holder.template.isSelected()) {
                    downloadListener.load(holder.template);
                } else if(holder.template.isDownloaded()&&!proUser && !AdClientInfo.useAlternateRewardAd(context) && !AdManager.isRewardAdReady()) {
                    if(PreferenceHelper.getSceneMaker(context)!=null&&PreferenceHelper.getSceneMaker(context).equals("freeupgrade")) {
                        openProDownloaderScreen(position);
                    }else{
                        if(upgradeListener!=null) {
                            upgradeListener.notifyChanged();
                        }
                    }
                }else if(holder.template.isDownloaded()&&!proUser && AdClientInfo.useAlternateRewardAd(context) && !AdManager.isAlternateRewardAdReady()) {
                    if(PreferenceHelper.getSceneMaker(context)!=null&&PreferenceHelper.getSceneMaker(context).equals("freeupgrade")) {
                        openProDownloaderScreen(position);
                    }else{
                        if(upgradeListener!=null) {
                            upgradeListener.notifyChanged();
                        }
                    }
                } else {
                    if(proUser) {
                        startDownload(holder,position,template);
                    }else{
                        if(holder.template.isDownloaded()&&!AdClientInfo.useAlternateRewardAd(context)&&AdManager.isRewardAdReady()) {
                            AdManager.showRewardAd(1, (Activity) context, new RewardGrantListener() {
                                @Override
                                public void onRewardGranted() {
                                    startDownload(holder,position,template);

                                }
                            });
                        }else if(holder.template.isDownloaded()&&AdClientInfo.useAlternateRewardAd(context)&&AdManager.isAlternateRewardAdReady()) {
                            AdManager.showAlternateRewardAd(1, (Activity) context, new RewardGrantListener() {
                                @Override
                                public void onRewardGranted() {
                                    startDownload(holder,position,template);

                                }
                            });

                        }else {
                            openDownloaderScreen(position);
                        }
                    }
                }
            }
        });




    }

    /**
     * Opens the regular downloader screen, passing the template under the "tempInfo" extra.
     */
    private void openDownloaderScreen(int position) {
        Intent i = new Intent(context, TemplateDownloaderScreen.class);
        i.putExtra("tempInfo", templates.get(position));
        context.startActivity(i);
    }
    /**
     * Same as openDownloaderScreen but opens the pro downloader screen, with the same "tempInfo"
     * extra.
     */
    private void openProDownloaderScreen(int position) {
        Intent i = new Intent(context, TemplateProDownloaderScreen.class);
        i.putExtra("tempInfo", templates.get(position));
        context.startActivity(i);
    }



    private void initColumnWidth(Context c , int numColumns){
        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // For example, a 1080-pixel-wide display with 2 columns gives 540; integer division drops
        // any odd pixel.
        columnWidth = dm.widthPixels / numColumns;

    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the default view type, so one layout serves all templates.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return buildViewHolder(viewGroup , i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
        bindItem((TemplateViewHolder) w , i);
    }



    @Override
    public int getItemCount() {
        return templates.size();
    }


    /**
     * Downloads and installs the template at the given position. With no network it only shows a
     * toast and leaves the button visible.
     */
    public void startDownload(final TemplateViewHolder holder, final int position , final Template template){
        if (NetworkUtils2.isNetworkAvailable(context)) {




            // QUEUED makes bindItem hide both the bar and the button if the row is rebound before
            // the task's onPreExecute switches the state to DOWNLOADING.
            holder.template.setDownloadState(Template.DownloadStatus.QUEUED);
            holder.downloading = true;
            // templates[position].getZipUrl() becomes the URL that TemplateDownloadTask fetches.
            String path = templates.get(position).getZipUrl();
            holder.downloadButton.setVisibility(View.GONE);

            // The callbacks run on the main thread after the task finishes: display on success,
            // clear on failure.
            new TemplateDownloadTask(template, context, path, new TemplateView() {
                @Override
                public void display(Template refreshed) {

                    // Checks that the list still has an entry at this position before replacing it
                    // with the refreshed template and redrawing that row.
                    if (position < templates.size()) {
                        templates.set(position, refreshed);
                        notifyItemChanged(position);
                        // The holder may since have been rebound to a different template, so its
                        // views are touched only if it still shows the one that was downloaded.
                        if (holder.template == template) {
                            holder.downloading = true;
                            holder.downloadButton.setVisibility(View.GONE);
                        }
                        // Hands the freshly installed template to the applier as soon as the
                        // download succeeds.
                        templateSaver.apply(refreshed);
                    }
                }

                @Override
                public void clear() {
                    if (holder.template == template) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloading = false;
                    }
                    // Resetting to NOT_STARTED lets a later bind show the bar and button again, so
                    // the user can retry.
                    template.setDownloadState(Template.DownloadStatus.NOT_STARTED);

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } else {

            // The button is restored so the user can tap again once connected.
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
    }

    public void setProMode(boolean b) {
        this.proUser = b;
    }

    /**
     * Caches the row's subviews so binds only set values.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder {

        public final View itemRoot;
        public AppCompatImageView thumbnail;
        public TextView titleText;
        public Template template;
        public ProgressBar progressBar;
        public AppCompatImageView downloadButton;
        public boolean downloading;
        public TextView proBadge;

        public TemplateViewHolder(View itemView) {
            super(itemView);

            itemRoot = itemView;
            thumbnail = itemView.findViewById(R.id.imageView);
            titleText = itemView.findViewById(R.id.textView);
            progressBar = itemView.findViewById(R.id.downloadProgressBar);
            downloadButton = itemView.findViewById(R.id.imgStartDownloading);
            proBadge = itemView.findViewById(R.id.txtPro);
            // SRC_IN tints the progress drawable red.
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        }

    }



}
