// Stand-in for the Google Mobile Ads SDK, an ad service that is not served here: only the members
// that this app calls, no network. Ads are blank.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
