/*
 * Gson model for one media entry, mapping the JSON keys mediumgif and nanogif to nested objects
 * that each carry a url.
 */
package com.km.gifsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GifFormats {

    @SerializedName("mediumgif")
    @Expose
    private MediumGif mediumGif;
    @SerializedName("nanogif")
    @Expose
    private NanoGif nanoGif;

    public MediumGif getMediumGif() {
        return mediumGif;
    }

    public NanoGif getNanoGif() {
        return nanoGif;
    }
}
