/*
 * Covers the push-message service TwelvTogeth, push registration and the splash's image download,
 * all against a local Backend that serves files from a temporary folder. push() builds a
 * RemoteMessage from key/value pairs and hands it to a freshly created service. waitFor() idles
 * the device up to 100 times for work that finishes asynchronously. Titles ALA, FOR, URI and WEB
 * act at once and post nothing; other titles post a notification under one id, read by shown().
 * The registration test picks out the backend's recorded users by token, and the last test checks
 * that the splash downloads at most two images it does not already have.
 */
package bible.with.commentaries.wgbksgyvta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import bible.with.commentaries.Backend;
import bible.with.commentaries.Device;
import bible.with.commentaries.rejoixrmkf.JudgmenStumbli;
import bible.with.commentaries.whereasheigh.HearkeXovbp;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // The backend serves four 8×6 JPEGs, img_1 to img_4, from push/img under the temporary
        // folder.
        new File(folder.getRoot(), "push/img").mkdirs();
        for (int n = 1; n <= 4; n++) {
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(folder.getRoot(), "push/img/img_" + n + ".jpg"));
        }
        backend = new Backend(folder.getRoot());
    }

    @After
    public void tearDown() {
        // The backend is stopped before the Device, the reverse of the order they were set up in.
        backend.stop();
        Device.stop();
    }

    /** The push service hands the message to the app's service as Android would. */
    private void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // create() runs the service's onCreate before the message is delivered, as the system
        // would.
        Robolectric.buildService(TwelvTogeth.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Stops as soon as the condition holds; after 100 idle passes the assertion below fails
        // the test instead of waiting forever.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Device.idle();
        assertTrue(done.getAsBoolean());
    }

    private Notification shown() {
        // getNotification returns null when nothing has been posted under this id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(907323);
    }

    @Test
    public void controlTitlesActWithoutShowing() {
        push("Title", "ALA", "Description", "x");
        // "ALA" schedules the daily reminder: the alarm fires ConsecZachar with action "1",
        // repeats daily and saves "8:0" as verTime.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("bible.with.commentaries.springsmasters.ConsecZachar", fired.getComponent().getClassName());
        assertEquals("1", fired.getAction());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals("8:0", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));

        push("Title", "FOR", "Description", "x");
        // "FOR" starts the toolbar service HearkeXovbp.
        assertEquals(HearkeXovbp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        push("Title", "URI", "Description", "x", "Link", "https://example.org/psalm");
        // "URI" opens the Link as an ACTION_VIEW intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/psalm", opened.getDataString());

        // Threw "startActivity() from outside of an Activity context requires FLAG_ACTIVITY_NEW_TASK".
        push("Title", "WEB", "Description", "x", "Link", "https://example.org/web");
        assertEquals("https://example.org/web", shadowOf(app).getNextStartedActivity().getDataString());
        // None of the four control titles posted a notification.
        assertNull(shown());
    }

    @Test
    public void otherTitlesNotifyWithBigImageAndOpenLinkOrSplash() throws Exception {
        push("Title", "Verse", "Description", "<b>Psalm 23</b>", "Link", "https://example.org/p",
                "BigImg", "https://localhost:8443/push/img/img_2.jpg");
        waitFor(() -> shown() != null);
        Bundle extras = shown().extras;
        assertEquals("Verse", extras.getString(Notification.EXTRA_TITLE));
        // HTML in Description is rendered, so "<b>Psalm 23</b>" reaches the notification as the
        // plain text "Psalm 23".
        assertEquals("Psalm 23", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("https://example.org/p", shadowOf(shown().contentIntent).getSavedIntent().getDataString());

        // No link, no image: the tap opens the splash with the message's title.
        push("Title", "News", "Description", "Hello");
        // No image means no download, so the notification is already posted and no waitFor is
        // needed.
        Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(JudgmenStumbli.class.getName(), tap.getComponent().getClassName());
        assertEquals("News", tap.getStringExtra("extranptificationmsg"));
        assertNull(shown().extras.getParcelable(Notification.EXTRA_PICTURE));

        // With a daily verse time saved, only messages with Extra are shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "7:30").commit();
        push("Title", "Quiet", "Description", "y");
        // "Quiet" had no Extra and posted nothing, so the latest notification is still "News".
        assertEquals("News", shown().extras.getString(Notification.EXTRA_TITLE));
        push("Title", "Loud", "Description", "y", "Extra", "1");
        assertEquals("Loud", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void registrationStoresTokenAndPostsDeviceRecord() throws Exception {
        PreferenceHelper helper = PreferenceHelper.INSTANCE;
        helper.registerForPushes(app);
        // The log line starting "Register_FCM" marks the end of the asynchronous registration.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Register_FCM")));
        String token = helper.getPreferences(app).getString("registration_id", "");
        // The stored appVersion equals the current version code, which is what lets a second call
        // skip registering.
        assertEquals(helper.getVersionCode(app), helper.getPreferences(app).getInt("appVersion", -1));
        // Other apps on this machine may post too: only this device's records count.
        List<String> mine = mine(token);
        assertEquals(1, mine.size());
        JSONObject record = new JSONObject(mine.get(0));
        assertEquals("bible.with.commentaries", record.getString("package"));
        // The uid the test environment reports for this device.
        assertEquals("5a1e0c7d9b3f2468", record.getString("uid"));
        assertEquals("0", record.getString("ref"));

        // Registered with this version: no second registration; the backend's answer reaches the callback.
        helper.registerForPushes(app);
        String[] answer = new String[1];
        PushRegistrar.INSTANCE.registerBackend(token, data -> answer[0] = data);
        waitFor(() -> answer[0] != null);
        assertEquals(1, new JSONObject(answer[0]).getInt("success"));
        // Two records: the first registration and the direct registerBackend call; the second
        // registerForPushes added none.
        assertEquals(2, mine(token).size());
    }

    private List<String> mine(String token) {
        // Matches the token as a JSON substring of each stored record, so only this device's
        // records are counted.
        return backend.users.stream().filter(user -> user.contains("\"gcm_regid\":\"" + token + "\""))
                .collect(Collectors.toList());
    }

    @Test
    public void splashDownloadsAtMostTwoNewImages() throws Exception {
        // img_1 already exists as an empty file, so the splash counts it as present.
        new File(app.getFilesDir(), "img_1.nomedia").createNewFile();
        // The splash's onCreate starts the fetch (not starting it keeps earlier tests' app-open observers quiet).
        Robolectric.buildActivity(JudgmenStumbli.class).create();
        File files = app.getFilesDir();
        waitFor(() -> new File(files, "img_2.nomedia").length() > 0 && new File(files, "img_3.nomedia").length() > 0);
        // One more pass gives any third download a chance to write img_4 before the check.
        Device.idle();
        assertFalse(new File(files, "img_4.nomedia").exists());
        // The existing img_1 is left untouched and keeps its zero length.
        assertEquals(0, new File(files, "img_1.nomedia").length());
    }
}
