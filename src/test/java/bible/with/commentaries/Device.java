package bible.with.commentaries;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;

import bible.with.commentaries.whereasheigh.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Does the host's part for tests and the start command: a fresh install before each test, what
 * Android grants and runs before the first activity, the end of the process after each test, and
 * the passing of time while an activity's background work runs.
 */
public final class Device {

    private Device() {}

    /**
     * A fresh install: no database file (the app keeps it under the working directory) and no
     * singleton, shared speech engine or request queue left from an earlier test in this JVM.
     */
    public static void reset() throws Exception {
        // The path is relative to the working directory, so each test run starts with no database
        // file.
        delete(new File("data"));
        for (String name : new String[] {"bible.with.commentaries.BaseActivity",
                "bible.with.commentaries.whereasheigh.DatabaseHelper",
                "bible.with.commentaries.whereasheigh.ConsentManager",
                "bible.with.commentaries.whereasheigh.SwipeTouchListener",
                "bible.with.commentaries.whereasheigh.VerseLinkMovementMethod",
                "bible.with.commentaries.whereasheigh.NaturEverla",
                "bible.with.commentaries.wgbksgyvta.TwelvTogeth",
                "bible.with.commentaries.rejoixrmkf.ChildrePriest:ttsRef",
                "bible.with.commentaries.wgbksgyvta.PushMessageHandler:queue",
                "bible.with.commentaries.whereasheigh.BackgroundImageDownloader:queue",
                // A message queued behind one left from the earlier test is held only weakly.
                "com.google.android.material.snackbar.SnackbarManager:snackbarManager"}) {
            // A name without a colon clears its "instance" field. "X:ttsRef" becomes
            // "X:ttsRef:instance", and parts[1] picks "ttsRef".
            String[] parts = (name + ":instance").split(":");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // ttsReady is a boolean and cannot be set to null, so it is reset to false separately.
        Field ready = Class.forName("bible.with.commentaries.rejoixrmkf.ChildrePriest").getDeclaredField("ttsReady");
        ready.setAccessible(true);
        ready.set(null, false);
        PhilistWorsh.databaseReady = false;
        // What a device grants at install and runs at the app's start; Facebook's background
        // work (settings fetched from its servers) stays off.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // A fixed ANDROID_ID keeps the device identity the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c7d9b3f2468");
        // Tasks given to this executor are dropped, so no Facebook network work runs.
        FacebookSdk.setExecutor(command -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // These two providers are set up here so their start-up initialisation runs before the
        // first activity.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "bible.with.commentaries.FacebookInitProvider");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "bible.with.commentaries.lifecycle-process");
    }

    /**
     * The process ends after a test: the process lifecycle (with this application watching it) and
     * the night mode are static here, and the next test's application must find them as at a start.
     */
    public static void stop() {
        // The observer is removed so the next test's application does not see callbacks meant for
        // this one.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.removeObserver((PhilistWorsh) RuntimeEnvironment.getApplication());
        // CREATED is the state a freshly started process is in before any activity starts.
        process.setCurrentState(Lifecycle.State.CREATED);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The database copied from the assets and ready, as the splash leaves it. */
    public static DatabaseHelper database() throws Exception {
        DatabaseHelper database = DatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        database.checkUpgrade();
        // Waits at most 100 idles, about 10 s of main-looper time, for the copy to finish.
        for (int i = 0; i < 100 && !PhilistWorsh.databaseReady; i++) idle();
        return database;
    }

    /** Makes {@code id} the next bless row that getRandomBless picks: the least sent one. */
    public static void nextBless(int id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase("data/data/bible.with.commentaries/databases/bible.db", null, 0);
        // The chosen row gets sent = 0 and every other row 5, so it is the unique least-sent row.
        db.execSQL("UPDATE bless SET sent = CASE id WHEN ? THEN 0 ELSE 5 END", new Object[] {id});
        db.close();
    }

    /** Lets 100 ms pass on the main thread and gives background threads the time too. */
    public static void idle() throws InterruptedException {
        // Advancing the clock runs delayed main-thread tasks. The sleep lets worker threads post
        // their results, and the last idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the intent names, as Android would, and lets it settle. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen that the activity asked for, started; waits up to 10 s for it. */
    public static Activity next(Activity activity) throws Exception {
        Intent intent = null;
        // 100 tries of 100 ms each is the 10 s limit; null means no screen was requested.
        for (int i = 0; i < 100 && intent == null; i++) {
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) idle();
        }
        return intent == null ? null : start(intent);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain or missing file, so recursion stops there. A failed
        // delete is ignored.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
