/*
 * Stand-in for the ad service's AdRequest (not served here): an empty request. Called members only.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
