/*
 * Gson model whose results key maps to a plain string array, the input shape SuggestionAdapter
 * takes.
 */
package com.km.gifsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuggestionsResponse {

    @SerializedName("results")
    @Expose
    private String[] results;

    public String[] getResults() {
        return results;
    }
}
