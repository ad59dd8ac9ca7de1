// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest, used because the
// real SDK is not available here. It holds no targeting data; the Builder only builds an empty request.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
