/*
 * Gson model mapping a tags array to SearchItem objects, the list type GifAdapter2 displays; null
 * when absent.
 */
package com.km.gifsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagsResponse {
    @SerializedName("tags")
    @Expose
    private List<SearchItem> tags = null;

    public List<SearchItem> getTags() {
        return tags;
    }
}
