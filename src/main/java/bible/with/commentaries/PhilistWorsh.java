/*
 * Sets up the process-wide state of the app and drives its app-open ad. onCreate reads the splash
 * flag from "BiblePreferences". Only when that flag is set does it register for process foreground
 * events and build the inner ad manager. On each foreground event the manager shows a cached ad on
 * the last started activity. After an ad ends, or when none is ready, it starts a new load.
 * JudgmenStumbli can also show the ad on request and waits for the listener. The many static
 * fields are shared flags and counters read and written by other screens.
 */
package bible.with.commentaries;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.util.Date;

public class PhilistWorsh extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Set at the start of onCreate and null before it. AppOpenAdManager reads it while its fields
     * initialise, so the assignment must stay ahead of the manager's creation.
     */
    private static Context context;
    /**
     * Stays null unless the splash flag was on when the process started. Every use is guarded by
     * isSplashEnabled or adManagerReady.
     */
    public AppOpenAdManager appOpenAdManager;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    public static int lastOrientation = 0;

    public static boolean hasRated = false;

    public static int cometPurse = 0;
    private final PreferenceHelper preferenceDataStore = PreferenceHelper.INSTANCE;
    /** Set once the app open ad manager has been created */
    public static boolean adManagerReady;

    private Activity currentActivity;
    private int appStartCount;
    public int getAppStartCount() {
        return appStartCount;
    }
    public void setAppStartCount(int appStartCount) {
        this.appStartCount = appStartCount;
    }

    public static int blessRetryCount  = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerActivityLifecycleCallbacks(this);
        this.context = getApplicationContext();
        // From Android 9 on, WebView can't share one data directory between processes. Any process
        // other than the main one gets its own suffix, named after the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Preferences and the ad setup are started only in the main process, not in extra ones.
        if (getProcessName(this).equals(context.getPackageName())) {
            preferenceDataStore.initialize(context.getApplicationContext());
            preferenceDataStore.setupAds(context.getApplicationContext());
        }


        // The stored "splash" int wins. The resource string is only the default and must parse as
        // an integer. Any nonzero value enables the app-open ad for the life of the process.
        isSplashEnabled = (context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("splash",
                Integer.parseInt(getString(R.string.iuhkxsEvilmer)))) !=0;

        preferenceDataStore.setAppContext(getAppContext());
        if (isSplashEnabled ) {
            // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the
            // foreground, which triggers onMoveToForeground.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            appOpenAdManager = new AppOpenAdManager();
        }

        // The reflection makes ViewConfiguration report no permanent menu key, so menus use the
        // on-screen overflow. If the field is missing or can't be set, the exception is swallowed
        // and nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ex) {
                // Ignore
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Finds the running-process entry whose pid matches this process. Returns null if the context
     * or ActivityManager is null or no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only remember the activity while no ad is showing, so the ad's own activity is never kept.
        if (isSplashEnabled) {
            // isShowingAd is set just before the ad is shown. The ad's own activity start
            // therefore does not replace the remembered activity.
            if (!appOpenAdManager.isShowingAd) {
                currentActivity = activity;
            }
        }
    }
    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (isSplashEnabled) {
            // Show the ad (if available) when the app moves to foreground.
            appOpenAdManager.showAdIfAvailable(currentActivity);
            // Cleared after use, so the next foreground event only uses an activity started since
            // then.
            currentActivity = null;
        }
    }

    /**
     * Delegates to the manager. Callers must check adManagerReady first, since the manager exists
     * only with the splash flag on.
     */
    public void showAdIfAvailable(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
    /**
     * Of the lifecycle callbacks, only onActivityStarted does any work; the rest are empty.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }
    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }
    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }
    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
    private class AppOpenAdManager {
        /** Ad unit id of the app open ad */
        private final String AD_UNIT_ID = context.getResources().getString(R.string.jbeautySatisfy);

        /** Keep track of the app open ad & whether it's loading or showing */
        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;

        /** Keep track of when the app open ad was loaded to see if it's expired */
        private long loadTime = 0;
        public AppOpenAdManager() {
            PhilistWorsh.adManagerReady = true;
        }


        /** Load an app open ad */
        private void loadAd(Context context) {
            // Skips a request while one is in flight or while a fresh ad is cached, so at most one
            // load runs at a time.
            if (isLoading || isAdAvailable()) return;
            isLoading = true;
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.setHttpTimeoutMillis(10000);
            AdRequest request = builder.build();

            AppOpenAd.load(context, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override public void onAdLoaded(@NonNull AppOpenAd ad) {
                    AppOpenAdManager.this.appOpenAd = ad;
                    AppOpenAdManager.this.isLoading = false;
                    // The load timestamp feeds wasLoadedWithin; together with a non-null ad it
                    // decides whether the ad is still usable.
                    AppOpenAdManager.this.loadTime = (new Date()).getTime();
                }

                @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    analytics.logEvent(context, "Admob", "Splash", "Error: " + loadAdError.getMessage());
                    // Clearing the flag lets the next show attempt start a new load.
                    isLoading = false;
                }
            }
            );
        }

        private boolean wasLoadedWithin(long maxIntervalHours) {
            long elapsed = (new Date()).getTime() - loadTime;
            // Compares elapsed milliseconds with HOUR_IN_MILLIS times the hours. With 4 hours the
            // limit is 14,400,000 ms: an ad loaded 3 h 59 m ago counts, one loaded exactly 4 h ago
            // does not.
            return elapsed < (DateUtils.HOUR_IN_MILLIS * maxIntervalHours);
        }

        private boolean isAdAvailable() {
            return appOpenAd != null && wasLoadedWithin(4) ;
        }

            /** Shows the ad if one isn't already showing. */
        private void showAdIfAvailable(@NonNull Activity activity) {
            // The foreground path needs no follow-up, so it passes a listener that does nothing.
            showAdIfAvailable(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }


        /** Shows the ad if one isn't already showing. */
        private void showAdIfAvailable(@NonNull Activity activity,

                                       @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
            // While an ad is on screen the call returns at once, and the listener is not called.
            if (isShowingAd) { return; }

            // With no usable ad, the listener runs right away so the caller can continue. Then a
            // load starts for the next time.
            if (!isAdAvailable()) { onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);       return; }

            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                public void onAdDismissedFullScreenContent() {
                    // The ad is used up on dismissal or failure. Both paths drop it, clear the
                    // flag, notify the listener and start a fresh load.
                    appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd(activity);
                }

                public void onAdFailedToShowFullScreenContent(AdError adError) { appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd(activity);analytics.logEvent(context, "Admob", "FullScreen", "Error: "
                                    + adError.getMessage());
                }

                public void onAdShowedFullScreenContent() {
                    // Sets the shared static flag that other code can read once the ad is on
                    // screen.
                    isAdShown= true;
                }
            });
            // Set before show() so the ad activity's start event doesn't overwrite
            // currentActivity.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
    public static boolean isTrialActive = false;
    public static boolean isPremium = false;
    public static int psalmsCount = 0;
    public static int scripCount  = 0;
    public static int translationIndex = 0;
    public static boolean isSplashEnabled;
    public static boolean isFormReady= false;
    public static boolean isInterstitialReady= false;
    public static boolean isSplashLoading= false;
    public static boolean isSplashFlagged = false;
    public static boolean isSplashShown = false;
    public static boolean isNetworkAvailable = false;
    public static boolean isAdShown = false;
    public static boolean isOnboarded = false;
    public static int interstitialRetryCount = 0;

    public static String lastAdUnit;

    /** Text mode for applyTextMode, from the rwithoutStreets preference */
    public static String accentMode;
    /** Back presses counted by the reader, reset when a list screen opens */
    public static int backPressCount = 0;
    public static int chapterScreenCount = 0;
    /** AdMob and Facebook native ads ready */
    public static boolean adMobAdsEnabled;
    public static boolean facebookAdsEnabled;
    /** Reader in front; database ready; Facebook interstitial loaded */
    public static boolean readerVisible;
    public static boolean databaseReady;
    public static boolean facebookInterstitialLoaded;

    public static int miscCount = 0;
    public static int pieceCount = 0;

    public static boolean consentAccepted = false;

}
