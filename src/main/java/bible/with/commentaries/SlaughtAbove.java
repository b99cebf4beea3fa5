package bible.with.commentaries;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.ConsentManager;
import bible.with.commentaries.whereasheigh.PreferenceHelper;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

public class SlaughtAbove extends AppCompatActivity {
    private static SlaughtAbove instance;
    public Context fdebirRache;
    public SharedPreferences yxvgesJaphia;
    public boolean consentAccepted;
    public ConsentManager consentManager;
    public DatabaseHelper ssubscBrick;
    public final PreferenceHelper uwhirlWorkman = PreferenceHelper.INSTANCE;
    public final AnalyticsTracker losBethleKnowled = AnalyticsTracker.INSTANCE;

    /**
     * Creates a bare instance with new instead of one started by the framework, so its onCreate
     * never runs and its fields stay unset until a method fills them.
     */
    public static synchronized SlaughtAbove getInstance() {
        if (instance == null) {
            instance = new SlaughtAbove();
        }
        return instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConsent(this);
        // initConsent has already filled preferences when it was null, so this line only refreshes
        // it.
        yxvgesJaphia = tproteZbjkn(this);
        fdebirRache = this;
        ssubscBrick = epkexdDromeda(this);
    }

    /** The app's database helper with its database open. */
    public DatabaseHelper epkexdDromeda(Context context) {
        DatabaseHelper database = DatabaseHelper.getInstance(context.getApplicationContext());
        database.acquireDatabase();
        return database;
    }
    public SharedPreferences tproteZbjkn(Context context) {
        return uwhirlWorkman.getPreferences(context.getApplicationContext());
    }

    /**
     * Reads the stored consent flag and mirrors it into PhilistWorsh.consentAccepted for code
     * without an activity. Without stored consent a request starts. With consent but no ad
     * permission yet, the consent form is loaded.
     */
    public ConsentManager initConsent(Context context) {
        if (yxvgesJaphia == null)
            yxvgesJaphia = tproteZbjkn(context);
        consentAccepted = yxvgesJaphia.getBoolean("etmifrAccepta", false);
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
        uwhirlWorkman.setActive(getApplicationContext(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uwhirlWorkman.setActive(getApplicationContext(), true);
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
