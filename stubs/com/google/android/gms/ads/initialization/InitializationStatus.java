// A plain stand-in for the Google Mobile Ads SDK, which is not served here.
package com.google.android.gms.ads.initialization;

/**
 * The outcome of MobileAds.initialize. The app reads nothing from it.
 */
public interface InitializationStatus {
}
