/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads), which is served only from
 * Google's own repository. A request that carries nothing, for the stand-in AdView that loads
 * nothing.
 */
package com.google.android.gms.ads;

/** What a banner asks the ad network for. There is no network, so it holds nothing. */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds a request the way the screens do: {@code new AdRequest.Builder().build()}. */
    public static class Builder {

        /** Starts an empty request. */
        public Builder() {
        }

        /** Returns the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
