/*
 * Gson model for one search result; media stays null when the JSON lacks that key, and tags has no
 * getter.
 */
package com.km.gifsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GifResult {
    @SerializedName("tags")
    @Expose
    private List<Object> tags = null;
    @SerializedName("media")
    @Expose
    private List<GifFormats> media = null;

    public List<GifFormats> getMedia() {
        return media;
    }
}
