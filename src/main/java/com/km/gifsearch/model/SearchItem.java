/*
 * Gson model for a suggested search entry, mapping the JSON keys searchterm, image and name;
 * GifAdapter2 displays image and name.
 */
package com.km.gifsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchItem {

    @SerializedName("searchterm")
    @Expose
    private String searchTerm;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("name")
    @Expose
    private String name;

    public String getSearchTerm() {
        return searchTerm;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
