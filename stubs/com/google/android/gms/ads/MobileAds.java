// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds, used because the
// real SDK is not available here. initialize does no network work: it calls the listener at once,
// on the calling thread, with an empty InitializationStatus.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus() {
        };
        if (listener != null) {
            listener.onInitializationComplete(status);
        }
    }
}
