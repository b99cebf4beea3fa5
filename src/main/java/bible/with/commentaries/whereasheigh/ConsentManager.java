package bible.with.commentaries.whereasheigh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * No consent SDK is used here: this is the app's own plain stand-in. It records in
 * "BiblePreferences" that consent was asked and answers from that record whether ads may be
 * requested. There is no form to show.
 */
public class ConsentManager {

    private static ConsentManager instance;
    private final SharedPreferences prefs;

    private ConsentManager(Context context) {
        prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Keeps only the application context, so no Activity is held; later calls return the first
     * instance whatever context they pass.
     */
    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    public void requestConsent() {
        prefs.edit().putBoolean("consentRequested", true).apply();
    }

    /**
     * False until requestConsent has run once; no method here clears it.
     */
    public boolean canRequestAds() {
        return prefs.getBoolean("consentRequested", false);
    }

    /** Without a form, loading it amounts to asking again. */
    public void loadConsentForm() {
        requestConsent();
    }
}
