// A plain stand-in for the Google Mobile Ads SDK, which is not served here: it carries no targeting.
package com.google.android.gms.ads;

/**
 * A request for an ad. The app only builds empty requests.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
