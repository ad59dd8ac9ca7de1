// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.initialization.InitializationStatus,
// used because the real SDK is not available here. It carries no data; callers only receive it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
