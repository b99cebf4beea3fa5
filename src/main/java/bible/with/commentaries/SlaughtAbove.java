package bible.with.commentaries;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.whereasheigh.BethleKnowled;
import bible.with.commentaries.whereasheigh.ConsentManager;
import bible.with.commentaries.whereasheigh.TenderRemaind;
import bible.with.commentaries.whereasheigh.UnwisePcajm;

public class SlaughtAbove extends AppCompatActivity {
    private static SlaughtAbove instance;
    public Context fdebirRache;
    public SharedPreferences yxvgesJaphia;
    public boolean consentAccepted;
    public ConsentManager consentManager;
    public UnwisePcajm ssubscBrick;
    public final TenderRemaind uwhirlWorkman = TenderRemaind.yrequitIndign;
    public final BethleKnowled losBethleKnowled = BethleKnowled.yrequitIndign;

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
    public UnwisePcajm epkexdDromeda(Context context) {
        UnwisePcajm database = UnwisePcajm.getInstance(context.getApplicationContext());
        database.mgoldePorch();
        return database;
    }
    public SharedPreferences tproteZbjkn(Context context) {
        return uwhirlWorkman.wpurposContain(context.getApplicationContext());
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
        uwhirlWorkman.wcheruCastle(getApplicationContext(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uwhirlWorkman.wcheruCastle(getApplicationContext(), true);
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
