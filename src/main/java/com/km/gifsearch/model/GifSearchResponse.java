/*
 * Gson root of a search reply, mapping results to GifResult objects; null when the key is absent.
 */
package com.km.gifsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GifSearchResponse {
    @SerializedName("results")
    @Expose
    private List<GifResult> results = null;

    public List<GifResult> getResults() {
        return results;
    }
}
