package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One template collage: a name, a thumbnail URL, the zip it is downloaded from and its styles
 * (portrait, landscape, square). TemplateJsonLoader builds it from a bundled asset, an unzipped
 * template.txt or an entry of the server list. It travels between screens as the "tempInfo"
 * extra, so it is Parcelable; the row views and the download progress are not parcelled.
 */
public class Template implements Parcelable {

    /**
     * Where a download of this template stands. The grid shows the progress bar while
     * DOWNLOADING and hides both controls once QUEUED or COMPLETE.
     */
    public enum DownloadStatus {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
    }

    private String name;
    private String url;
    private String zipUrl;
    private boolean local;
    private boolean proTemplate;
    private final List<TemplateStyle> styles = new ArrayList<TemplateStyle>();

    private DownloadStatus downloadState = DownloadStatus.NOT_STARTED;
    private int progress;
    private ProgressBar progressBar;
    private AppCompatImageView previewView;

    public Template() {
    }

    protected Template(Parcel in) {
        name = in.readString();
        url = in.readString();
        zipUrl = in.readString();
        local = in.readByte() != 0;
        proTemplate = in.readByte() != 0;
        in.readTypedList(styles, TemplateStyle.CREATOR);
        downloadState = DownloadStatus.values()[in.readInt()];
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Thumbnail (preview image) URL: a file:// path once installed, http(s) on the server list. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** URL of the zip that TemplateDownloadTask fetches; its name minus ".zip" is the folder. */
    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * True for a template that is on the device (bundled or unzipped), which the grid opens at
     * once instead of downloading.
     */
    public boolean isSelected() {
        return local;
    }

    public void setProTemplate(boolean proTemplate) {
        this.proTemplate = proTemplate;
    }

    /** True for a pro template: the grid shows the pro badge and puts the reward/upgrade gate first. */
    public boolean isDownloaded() {
        return proTemplate;
    }

    /**
     * True when the template can be opened without a download: it is on the device and has a
     * style to open. A server entry has no styles until it is unzipped, free or not.
     */
    public boolean isFree() {
        return local && !styles.isEmpty();
    }

    public void addTemplateStyle(TemplateStyle style) {
        styles.add(style);
    }

    /** The styles in template order (portrait, landscape, square); never null. */
    public List<TemplateStyle> getStyles() {
        return styles;
    }

    public DownloadStatus getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadStatus downloadState) {
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /** The row's bar that TemplateDownloadTask moves while downloading. */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public AppCompatImageView getPreviewView() {
        return previewView;
    }

    /** The row's download button, hidden by TemplateDownloadTask once progress starts. */
    public void setPreviewView(AppCompatImageView previewView) {
        this.previewView = previewView;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(zipUrl);
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeByte((byte) (proTemplate ? 1 : 0));
        dest.writeTypedList(styles);
        dest.writeInt(downloadState.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
