package bible.with.commentaries;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.ConsentManager;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

public class BaseActivity extends AppCompatActivity {
    private static BaseActivity instance;
    public Context appContext;
    public SharedPreferences preferences;
    public boolean consentAccepted;
    public ConsentManager consentManager;
    public final PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
    public final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Creates a bare instance with new instead of one started by the framework, so its onCreate
     * never runs and its fields stay unset until a method fills them.
     */
    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConsent(this);
        // initConsent has already filled preferences when it was null, so this line only refreshes
        // it.
        preferences = getPreferences(this);
        appContext = this;
    }
    public SharedPreferences getPreferences(Context context) {
        return preferenceHelper.getPreferences(context.getApplicationContext());
    }

    /**
     * Reads the stored consent flag and mirrors it into BibleApplication.consentAccepted for code
     * without an activity. Without stored consent a request starts. With consent but no ad
     * permission yet, the consent form is loaded.
     */
    public ConsentManager initConsent(Context context) {
        if (preferences == null)
            preferences = getPreferences(context);
        consentAccepted = preferences.getBoolean("etmifrAccepta", false);
        BibleApplication.consentAccepted = consentAccepted;
        consentManager = ConsentManager.getInstance(context.getApplicationContext());
        if (!consentAccepted)
            consentManager.requestConsent();
        else if (consentManager != null && !consentManager.canRequestAds())
            consentManager.loadConsentForm();

        return consentManager;
    }
    @Override
    protected void onStart() {
        super.onStart();
        preferenceHelper.setActive(getApplicationContext(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the static flag on every pause means activity-start and foreground events stop
        // touching the app open ad for the rest of the process lifetime.
        BibleApplication.isSplashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferenceHelper.setActive(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
