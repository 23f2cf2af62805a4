// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of the Google Mobile Ads SDK (AdMob; not served here).
package com.google.android.gms.ads.initialization;

/** The state of the ad adapters after initialisation; the app reads none of it. */
public interface InitializationStatus {
}
