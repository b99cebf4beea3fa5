/*
 * Base activity that sets up consent state, shared preferences and the app's database helper on
 * creation, and exposes them as public fields. onCreate runs initConsent first; initConsent loads
 * preferences itself while that field is still null, so consent is resolved before the other
 * fields are set. openDatabase then gets the helper from the application context and acquires its
 * database. onStart and onResume both flag the app as active through the preference helper.
 */
package bible.with.commentaries;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.ConsentManager;
import bible.with.commentaries.whereasheigh.PreferenceHelper;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

public class BaseActivity extends AppCompatActivity {
    private static BaseActivity instance;
    public Context appContext;
    public SharedPreferences preferences;
    public boolean consentAccepted;
    public ConsentManager consentManager;
    public DatabaseHelper bibleDatabase;
    public final PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
    public final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Lazily creates one shared instance on first call; synchronized so concurrent first callers
     * get the same object.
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
        // Must run before preferences is assigned below, which works only because initConsent
        // fills preferences when it is null.
        initConsent(this);
        preferences = getPreferences(this);
        appContext = this;
        bibleDatabase = openDatabase(this);
    }

    /** The app's database helper with its database open. */
    public DatabaseHelper openDatabase(Context context) {
        DatabaseHelper database = DatabaseHelper.getInstance(context.getApplicationContext());
        database.acquireDatabase();
        return database;
    }
    public SharedPreferences getPreferences(Context context) {
        return preferenceHelper.getPreferences(context.getApplicationContext());
    }

    /**
     * Reads the stored consent flag and mirrors it into PhilistWorsh.consentAccepted for code
     * without an activity. Without stored consent a request starts. With consent but no ad
     * permission yet, the consent form is loaded.
     */
    public ConsentManager initConsent(Context context) {
        if (preferences == null)
            preferences = getPreferences(context);
        // A missing key reads as false, so a first launch always goes down the requestConsent
        // branch.
        consentAccepted = preferences.getBoolean("etmifrAccepta", false);
        // The static copy lets code without an activity see the same flag.
        PhilistWorsh.consentAccepted = consentAccepted;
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
        // Set on both start and resume; no lifecycle method in this class sets it back to false.
        preferenceHelper.setActive(getApplicationContext(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
