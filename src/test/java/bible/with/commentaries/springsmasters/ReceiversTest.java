/*
 * Exercises the app's broadcast receivers the way the system would call them. deliver()
 * instantiates the receiver class named in an intent and calls onReceive directly, and broadcast()
 * sends an action to each receiver the manifest registers for it. The tests cover the verse
 * reminder alarm set through PreferenceHelper.scheduleAlarm and the notification it posts, and
 * re-arming after boot or a clock change together with the toolbar service start. They also cover
 * the after-call verse screen, which depends on the phone-state permission and the "pref_caller"
 * setting. onlyAlarm() is the shared check that exactly one alarm is pending, in the future, at a
 * given hour and minute and with a given repeat interval.
 */
package bible.with.commentaries.springsmasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import bible.with.commentaries.Device;
import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.R;
import bible.with.commentaries.rejoixrmkf.AssyriaDistr;
import bible.with.commentaries.rejoixrmkf.ChildrePriest;
import bible.with.commentaries.whereasheigh.HearkeXovbp;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.database();
    }

    @After
    public void tearDown() {
        Device.stop();
    }

    /** The host's part: Android hands the broadcast to the receiver the intent names. */
    private void deliver(Intent intent) throws Exception {
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
    }

    /** A system broadcast, to each receiver whose manifest filter takes it. */
    private void broadcast(String action) throws Exception {
        // Only receivers whose manifest filters match the action are returned, and each one gets
        // its own explicit intent carrying that action.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0)) {
            deliver(new Intent(action).setClassName(app, info.activityInfo.name));
        }
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm(int hour, int minute, long interval) {
        // Fails if scheduling added a second alarm instead of replacing the first.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour and minute are compared without zero padding, so 7:30 gives "7:30" and 8:00 would
        // give "8:0".
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The trigger is the next occurrence of that time, always later than now, never an earlier
        // time today.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(interval, alarm.getIntervalMs());
        return alarm;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyReminderPostsTheVerseThatTheScreenAndTheMenuShow() throws Exception {
        // As the settings set it: weekly at 7:30.
        PreferenceHelper.INSTANCE.scheduleAlarm(1, "7:30", app, "week", "springsmasters.ConsecZachar", 1, "verTime");
        // "week" becomes a repeat interval of 7 × INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm(7, 30, 7 * AlarmManager.INTERVAL_DAY);
        // Besides the alarm, scheduleAlarm saves the time and the frequency in the default
        // preferences under "verTime" and "verFreq".
        assertEquals("7:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", ""));
        assertEquals("week", PreferenceManager.getDefaultSharedPreferences(app).getString("verFreq", ""));

        // The next random pick becomes Genesis 2:7.
        Device.nextBless(3);
        // Firing the alarm means handing its saved intent to the receiver it names.
        deliver(shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3010);
        String verse = "And the LORD God formed man of the dust of the ground, and breathed into his nostrils "
                + "the breath of life; and man became a living soul.";
        assertEquals("Holy Bible", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is the reference, a space and the quoted verse.
        assertEquals("Genesis 2:7 \"" + verse + "\"", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A tap opens the verse screen with that verse; it opens the reader with Genesis' 2 chapters.
        Activity screen = Device.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("\"" + verse + "\"", text(screen, R.id.msecondJerusa));
        assertEquals("Genesis 2:7", text(screen, R.id.wnojysArqpd));
        screen.findViewById(R.id.wnojysArqpd).performClick();
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("ChapQuant", 0));

        // The menu's "daily" shows the same verse.
        Activity home = Device.start(new Intent(app, GentileReigned.class));
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        // Opening "daily" from the menu shows the same Genesis 2:7, so the verse picked for the
        // reminder is kept rather than drawn again.
        screen = Device.next(home);
        assertEquals("\"" + verse + "\"", text(screen, R.id.msecondJerusa));
        assertEquals("Genesis 2:7", text(screen, R.id.wnojysArqpd));

        // "never" cancels it.
        PreferenceHelper.INSTANCE.scheduleAlarm(1, "7:30", app, "never", "springsmasters.ConsecZachar", 1, "verTime");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootAndTimeChangeSetTheAlarmAgainAndRestartTheToolbar() throws Exception {
        PreferenceHelper.INSTANCE.scheduleAlarm(1, "21:15", app, "day", "springsmasters.ConsecZachar", 1, "verTime");
        // A restart clears the alarms.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm(21, 15, AlarmManager.INTERVAL_DAY);
        // The re-armed alarm still targets the reminder receiver ConsecZachar.
        assertEquals(ConsecZachar.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Boot also starts the toolbar service HearkeXovbp while "pref_toolbar" is unset or true.
        assertEquals(HearkeXovbp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        broadcast(Intent.ACTION_TIME_CHANGED);
        // A clock change leaves exactly one alarm at 21:15, so re-arming replaces the alarm rather
        // than adding one.
        onlyAlarm(21, 15, AlarmManager.INTERVAL_DAY);

        // With the toolbar turned off, nothing restarts it.
        shadowOf(app).clearStartedServices();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", false).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void afterACallTheVerseScreenShowsARandomVerse() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The verse screen is started only when drawing over other apps is allowed, so this is
        // granted first and the phone-state permission is left as the variable under test.
        ShadowSettings.setCanDrawOverlays(true);
        Device.nextBless(1);
        // Without the phone-state permission nothing happens.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Without READ_PHONE_STATE, an off-hook then idle sequence starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Going off hook alone starts nothing; the screen waits for the call to end.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The change from off hook to idle starts the verse screen, marked "from" = "call".
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AssyriaDistr.class.getName(), intent.getComponent().getClassName());
        assertEquals("call", intent.getStringExtra("from"));

        Activity screen = Device.start(intent);
        assertEquals("\"In the beginning God created the heaven and the earth.\"", text(screen, R.id.msecondJerusa));
        assertEquals("Genesis 1:1", text(screen, R.id.wnojysArqpd));
        screen.findViewById(R.id.msecondJerusa).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChildrePriest.class.getName(), reader.getComponent().getClassName());
        // Tapping the verse text also opens the reader, here with Genesis' two chapters.
        assertEquals(2, reader.getIntExtra("ChapQuant", 0));
        // Back from it closes the app.
        screen.onBackPressed();
        // Back finishes the screen, and PreferenceHelper then reports the app as no longer active.
        assertTrue(screen.isFinishing());
        assertTrue(!PreferenceHelper.INSTANCE.isActive(app));

        // With the caller setting off, a call shows nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_caller", false).commit();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // With "pref_caller" false, a ringing then idle sequence starts nothing even with the
        // permission granted.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
