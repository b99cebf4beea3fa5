/*
 * Sends app events and screen views to Firebase Analytics and to the Facebook app-events logger
 * through a single enum instance. Each logger is null until its init method runs with a Context.
 * Each log method skips a logger that is still null, so calls made before initialization are
 * dropped instead of failing. logEvent also drops everything when PreferenceHelper reports no
 * network.
 */
package bible.with.commentaries.whereasheigh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    /**
     * Unlike the Firebase field this one is static, but the enum has one constant, so both act as
     * one shared reference. Calling the init method again replaces the logger.
     */
    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public void initFacebookLogger(Context context){
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebaseAnalytics(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Does nothing until initFirebaseAnalytics has run. The screen class is the activity's class
     * name relative to the app package.
     */
    public void logScreenView(Activity activity, String title){
        if(firebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString( FirebaseAnalytics.Param.SCREEN_NAME, title);
            bundle.putString( FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    /**
     * Nothing is sent without a network connection. Firebase gets underscores for spaces in
     * the event name, e.g. "Tool service" becomes "Tool_service"; the other logger gets the raw
     * name with the category as bundle key.
     */
    public void logEvent(Context context, String eventName, String category, String label){
        if(PreferenceHelper.INSTANCE.isNetworkAvailable(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", category);
                bundle.putString("Label", label);
                firebaseAnalytics.logEvent(eventName.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                bundle.putString(category, label);
                facebookLogger.logEvent(eventName, bundle);
            }
        }
    }

}
