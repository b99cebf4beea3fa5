package bible.with.commentaries;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import bible.with.commentaries.whereasheigh.UnwisePcajm;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Does the host's part for tests and the start command: a fresh install before each test, the
 * library initializer that Android runs before the first activity, and the passing of time while
 * an activity's background work runs.
 */
public final class Device {

    private Device() {}

    /**
     * A fresh install: no database file (the app keeps it under the working directory) and no
     * singleton left from an earlier test in this JVM.
     */
    public static void reset() throws Exception {
        delete(new File("data"));
        for (String name : new String[] {"bible.with.commentaries.SlaughtAbove",
                "bible.with.commentaries.whereasheigh.UnwisePcajm",
                "bible.with.commentaries.whereasheigh.ConsentManager",
                "bible.with.commentaries.whereasheigh.HaggithPlenteo",
                "bible.with.commentaries.whereasheigh.KnownTrouble",
                "bible.with.commentaries.whereasheigh.NaturEverla",
                "bible.with.commentaries.wgbksgyvta.TwelvTogeth"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        PhilistWorsh.adoestChroni = false;
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "bible.with.commentaries.lifecycle-process");
    }

    /** The database copied from the assets and ready, as the splash leaves it. */
    public static UnwisePcajm database() throws Exception {
        UnwisePcajm database = UnwisePcajm.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        database.checkUpgrade();
        for (int i = 0; i < 100 && !PhilistWorsh.adoestChroni; i++) idle();
        return database;
    }

    /** Lets 100 ms pass on the main thread and gives background threads the time too. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the intent names, as Android would, and lets it settle. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen that the activity asked for, started; waits up to 10 s for it. */
    public static Activity next(Activity activity) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) idle();
        }
        return intent == null ? null : start(intent);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
