/*
 * Loads and shows one Facebook Audience Network interstitial, held in an enum singleton. loadAd
 * creates the ad from a resource ad unit ID and attaches a listener. The listener logs closes,
 * clicks and errors, and copies the load state into the static flag
 * PhilistWorsh.facebookInterstitialLoaded. showIfReady gives a pending update prompt priority;
 * otherwise it shows the ad only once loading has finished, so loadAd must run first.
 */
package bible.with.commentaries.whereasheigh;

import android.content.Context;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum FacebookInterstitial {
    INSTANCE;

    public InterstitialAd interstitialAd;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final PreferenceHelper helper = PreferenceHelper.INSTANCE;

    public void loadAd(final Context context) {
        // Each call replaces the previous ad object, and the new listener keeps this call's
        // context for logging and retries.
        interstitialAd = new InterstitialAd(
                context, context.getResources().getString(R.string.ocarpenEntreat));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {

                tracker.logEvent(context, "Facebook Ads", "Interstitial",
                        "Closed");
                // Cleared so callers stop treating the dismissed ad as ready.
                PhilistWorsh.facebookInterstitialLoaded = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Retry loading a limited number of times
                if(++PhilistWorsh.interstitialRetryCount < 3) {
                    // Starting from 0, the first two errors trigger a reload and the third stops;
                    // the counter is only incremented here.
                    loadAd(context);
                }

                tracker.logEvent(context, "Facebook Ads",
                        "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                PhilistWorsh.facebookInterstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

                tracker.logEvent(context, "Facebook Ads", "Interstitial",
                        "Clicked");
                // A clicked ad counts as used, like a dismissed one.
                PhilistWorsh.facebookInterstitialLoaded = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public boolean showIfReady(Context context) {

        boolean display = false;

        // The update prompt takes priority over the ad. When it is due, it is shown and true is
        // returned without touching the interstitial.
        if(helper.isUpdateRequired(context)) {
            helper.showUpdate(context, "");
            display = true;
        }
        else if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            // show() reports whether the ad was actually displayed.
            display = interstitialAd.show();
        }
        return display;
    }
}
