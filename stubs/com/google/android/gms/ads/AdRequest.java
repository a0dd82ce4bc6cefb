// Stands in for the Google Mobile Ads request, which is not rebuilt. A plain stand-in that
// carries nothing.
package com.google.android.gms.ads;

/** An ad request; made only through Builder. */
public final class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
