package bible.with.commentaries.rejoixrmkf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.whereasheigh.BackgroundImageDownloader;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

/**
 * Launcher. Prepares the database, starts the image fetch, lets the app-open ad show, then opens
 * GentileReigned once the database is ready.
 */
public class JudgmenStumbli extends AppCompatActivity {

    /**
     * Bound to the main looper, so each retry of openHome runs on the UI thread and can start an
     * activity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies assets/bible.db on the first run; sets PhilistWorsh.databaseReady when done
        DatabaseHelper.getInstance(getApplicationContext()).checkUpgrade();
        new BackgroundImageDownloader(this).execute();

        // The ad manager exists only when the splash ad was enabled at startup
        if (PhilistWorsh.isSplashEnabled && PhilistWorsh.adManagerReady) {
            ((PhilistWorsh) getApplication()).showAdIfAvailable(this, new PhilistWorsh.OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                    openHome();
                }
            });
        } else {
            openHome();
        }
    }

    /** Waits for the database, checking every 100 ms. */
    private void openHome() {
        // The database is polled with no retry limit; if databaseReady never turns true, polling
        // continues until onDestroy clears it.
        if (!PhilistWorsh.databaseReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            }, 100);
            return;
        }
        Intent intent = new Intent(this, GentileReigned.class);
        intent.putExtra("Ref", "Splash");
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back from the home screen does
        // not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending polls keeps a destroyed launcher from opening GentileReigned later.
        handler.removeCallbacksAndMessages(null);
    }
}
