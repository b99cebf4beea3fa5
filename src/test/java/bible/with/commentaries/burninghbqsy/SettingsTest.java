/*
 * Drives the settings screen, SanctAbsent hosting a SettingsFragment, under Robolectric, and
 * checks what each preference changes: stored preferences, the alarm manager, activity and service
 * starts, permission requests and the toolbar notification. Every test begins with Device.reset
 * and ends with Device.stop. open() must run before pref(), answer() or the menu checks, since
 * they read the activity and fragment it stores. Started screens are read one at a time from the
 * application shadow and shortened by target(), so tests drain earlier starts before the click
 * whose start they check.
 */
package bible.with.commentaries.burninghbqsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import bible.with.commentaries.Device;
import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.R;
import bible.with.commentaries.rejoixrmkf.PortrayHjrpf;
import bible.with.commentaries.rejoixrmkf.SixteeBitter;
import bible.with.commentaries.whereasheigh.BattlGarde;
import bible.with.commentaries.whereasheigh.HearkeXovbp;
import bible.with.commentaries.whereasheigh.IbhsxMembers;
import bible.with.commentaries.whereasheigh.SanctAbsent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's named preferences file, which holds keys such as fontSize, modType, toolbarRunning
     * and ExtraData; the preference rows themselves write verTime, pref_perm_location and
     * pref_toolbar to the default file below.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so a test can pause and resume the same SanctAbsent instance after open().
     */
    private ActivityController<SanctAbsent> controller;
    private AppCompatActivity screen;
    private SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.stop();
    }

    /**
     * setup() creates, starts and resumes the activity; Device.idle then runs posted work before
     * the fragment placed at android.R.id.content is looked up and cast.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(SanctAbsent.class).setup();
        Device.idle();
        screen = controller.get();
        settings = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The unchecked cast lets a caller assign the result to the subclass it expects; a wrong guess
     * fails with ClassCastException at that assignment, and an unknown key gives null.
     */
    @SuppressWarnings("unchecked")
    private <T extends Preference> T pref(String key) {
        return (T) settings.findPreference(key);
    }

    /**
     * Takes the next recorded activity start off the application shadow and gives null once none
     * are left, which ends the drain loops below.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Explicit intents keep the class name after its last dot, so
     * bible.with.commentaries.whereasheigh.SanctAbsent gives "SanctAbsent". Implicit ones join
     * action and data string, then keep what follows the last slash if there is one, else the last
     * dot; a chooser without data gives "android.intent.action.CHOOSERnull", cut to "CHOOSERnull".
     */
    private String target(Intent intent) {
        String name = intent.getComponent() == null ? intent.getAction() + intent.getDataString() : intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf(name.contains("/") ? '/' : '.') + 1);
    }

    /**
     * Peeks without removing, so repeated calls see the same alarm; null means no alarm is
     * scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    /**
     * Checks that the screen's last request was for this permission, grants it in the shadow only
     * when asked to, then returns 0 or -1, the values of PERMISSION_GRANTED and PERMISSION_DENIED,
     * so the switch reacts as after a real answer.
     */
    private void answer(String permission, boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (grant) shadowOf(app).grantPermissions(permission);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant ? 0 : -1});
        Device.idle();
    }

    @Test
    public void everyMenuThatNamesSettingsOpensIt() throws Exception {
        // Home, chapters and reader: in their own tests.
        Class<?>[] screens = {PortrayHjrpf.class, SixteeBitter.class};
        Device.database();
        for (Class<?> screen : screens) {
            Activity activity = Device.start(new Intent(app, screen));
            while (next() != null) continue;
            // The drain before this click dropped whatever the screen started while opening, so
            // the start read next comes from the settings item.
            shadowOf(activity).clickMenuItem(R.id.menu_settings);
            assertEquals("SanctAbsent", target(next()));
        }
    }

    @Test
    public void dailyVerseTimeAndFrequencySetTheAlarm() throws Exception {
        open();
        // The time row opens a TimePickerDialog; confirming 7:45 must store "7:45" and schedule a
        // repeating alarm at that local hour and minute, daily by default.
        pref("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("7:45", defaults.getString("verTime", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm().triggerAtTime);
        assertEquals("7:45", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm().interval);

        // Value "1" keeps the trigger time and stretches the interval to seven days; "2" cancels
        // the alarm, so none is left scheduled.
        ListPreference frequency = pref("pref_daily_verses");
        frequency.setValue("1");
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm().interval);
        assertEquals(at.getTimeInMillis(), alarm().triggerAtTime);
        frequency.setValue("2");
        assertNull(alarm());
    }

    @Test
    public void textSizeDialogStoresTheSize() throws Exception {
        open();
        pref("pref_text_size").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.ygcqoyThrees)).setProgress(6);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(6, prefs.getInt("fontSize", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void speechListsComeFromTheInstalledEngine() throws Exception {
        // Each locale gets one voice named "<language tag>-x-sfg-local"; the voice list is
        // expected to show the locale and the title-cased rest of the name, so "en-us-x-sfg-local"
        // appears as "en_US (Sfg Local)".
        Locale[] installed = {Locale.US, Locale.FRANCE};
        for (Locale locale : installed) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
            ShadowTextToSpeech.addVoice(new Voice(locale.toLanguageTag().toLowerCase() + "-x-sfg-local", locale, 400, 200, false, null));
        }
        open();
        // The shadow engine never reports readiness by itself; firing SUCCESS here is what lets
        // the fragment fill both lists.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference languages = pref("pref_audio_lang");
        ListPreference voices = pref("pref_audio_voices");
        assertTrue(Arrays.asList(languages.getEntryValues()).containsAll(Arrays.asList("en", "fr")));
        assertEquals("en", languages.getValue());
        assertEquals("[en_US (Sfg Local)]", Arrays.toString(voices.getEntries()));
        // Choosing a language refills the voice list with that language's voices only.
        languages.setValue("fr");
        assertEquals("[fr_FR (Sfg Local)]", Arrays.toString(voices.getEntries()));

        // Away and back: the engine shut down at the pause is made again, and lists the voices.
        controller.pause().resume();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(engine).isShutdown());
        // The new engine needs its own onInit before the fragment lists its voices again.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        languages.setValue("en");
        assertEquals("[en_US (Sfg Local)]", Arrays.toString(voices.getEntries()));
    }

    @Test
    public void permissionSwitchesAskAndFollowTheAnswer() throws Exception {
        open();
        SwitchPreference location = pref("pref_perm_location");
        SwitchPreference state = pref("pref_perm_state");
        SwitchPreference overlay = pref("pref_perm_overlay");
        location.performClick();
        answer(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        // getBoolean defaults to true here, so this passes only if the denial actually wrote
        // false, not merely left the key unset.
        assertFalse(location.isChecked() || defaults.getBoolean("pref_perm_location", true));
        // A denial must also show the cmighteFullne string as a toast.
        assertEquals(app.getString(R.string.cmighteFullne), ShadowToast.getTextOfLatestToast());
        location.performClick();
        answer(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        assertTrue(location.isChecked());

        // The caller switch hides and shows the phone-state and overlay rows.
        assertFalse(state.isVisible());
        // The first tap on the caller switch hides both rows, the second shows them again.
        pref("pref_caller").performClick();
        assertFalse(overlay.isVisible());
        pref("pref_caller").performClick();
        assertTrue(state.isVisible() && overlay.isVisible());
        state.performClick();
        answer(Manifest.permission.READ_PHONE_STATE, true);
        assertTrue(state.isChecked());

        // Overlay: the system screen opens; still not allowed on return turns the switch off.
        boolean[] allowed = {false, true};
        for (boolean allow : allowed) {
            overlay.performClick();
            Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
            // The switch follows canDrawOverlays read on return; RESULT_CANCELED is sent in both
            // rounds, so the result code plays no part.
            ShadowSettings.setCanDrawOverlays(allow);
            shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null);
            assertEquals(allow, overlay.isChecked());
        }
    }

    @Test
    public void autostartOpensTheFirstScreenThatResolves() throws Exception {
        String[] installed = {"com.vivo.permissionmanager/.activity.BgStartUpManagerActivity",
                "com.huawei.systemmanager/.optimize.process.ProtectActivity"};
        // Both components are registered, yet only ProtectActivity is expected, so the app's own
        // order of candidates decides which opens, not this array; the click must also store
        // chinesePermission as 1.
        for (String name : installed) shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(name));
        open();
        pref("pref_perm_autostart").performClick();
        assertEquals("ProtectActivity", target(next()));
        assertEquals(1, prefs.getInt("chinesePermission", 0));
    }

    @Test
    public void nightModeSubscribeAndMenu() throws Exception {
        open();
        // Inflates the fragment's options menu into a RoboMenu so its items can be inspected; the
        // settings item stays hidden on the settings screen itself.
        RoboMenu menu = new RoboMenu(screen);
        settings.onCreateOptionsMenu(menu, screen.getMenuInflater());
        assertFalse(menu.findItem(R.id.menu_settings).isVisible());
        pref("pref_subscribe").performClick();
        assertEquals("InhabiHimsel", target(next()));
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_ads, R.id.menu_store,
                R.id.menu_video, R.id.menu_home, R.id.menu_feedback};
        StringBuilder opened = new StringBuilder();
        for (int item : items) {
            shadowOf(screen).clickMenuItem(item);
            opened.append(target(next())).append(", ");
        }
        // store and videos are the last path segments of their links, and feedback goes through a
        // chooser with no data, which target() turns into "CHOOSERnull".
        assertEquals("GathereThirty, SixteeBitter, PortrayHjrpf, InhabiHimsel, store, videos, GentileReigned, CHOOSERnull, ",
                opened.toString());

        pref("pref_night_mode").performClick();
        // One tap stores modType 2 and switches AppCompat to MODE_NIGHT_YES, whose value is also
        // 2.
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toolbarNotificationButtonsOpenTheirScreens() throws Exception {
        // Off: no toolbar at app start; on: it starts with home.
        defaults.edit().putBoolean("pref_toolbar", false).apply();
        Device.database();
        Device.start(new Intent(app, GentileReigned.class));
        // With pref_toolbar false, starting home must start no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        defaults.edit().putBoolean("pref_toolbar", true).apply();
        Device.start(new Intent(app, GentileReigned.class));
        Intent start = shadowOf(app).getNextStartedService();
        // Runs the toolbar service once from the recorded start, then inflates its foreground
        // notification's RemoteViews into a real view so its buttons can be clicked.
        HearkeXovbp toolbar = Robolectric.buildService(HearkeXovbp.class, start).create().startCommand(0, 1).get();
        View bar = shadowOf(toolbar).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertTrue(prefs.getBoolean("toolbarRunning", false));

        // App in use: each button opens its screen directly.
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        // Parallel to actions: button i must send a service intent whose action is actions[i].
        int[] buttons = {R.id.hunrigZrnh, R.id.gspoonsLiars, R.id.espendEdom, R.id.udczySongs, R.id.nmajesLocusts, R.id.rholydaTwcoa};
        StringBuilder opened = new StringBuilder();
        while (next() != null) continue;
        // Gives the Daily button a stored daily verse to open; the string is read only by the code
        // under test.
        prefs.edit().putString("dailyVerse", "65|65|1|3|2|1|Jude|Beloved").apply();
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = press(bar, buttons[i], actions[i]);
            // A "from" extra marks the Daily button's AssyriaDistr start, telling it apart from
            // Random's.
            opened.append(target(intent)).append(intent.getStringExtra("from") == null ? ", " : " daily, ");
        }
        assertEquals("GentileReigned, GathereThirty, SixteeBitter, AssyriaDistr daily, AssyriaDistr, SanctAbsent, ",
                opened.toString());

        // Back from Favorites or Settings, a tap on the toolbar's body opens home alone.
        Intent body = shadowOf(shadowOf(toolbar).getLastForegroundNotification().contentIntent).getSavedIntent();
        // Indexes 1 and 5 are Favorites and Settings; after each, starting the body intent must
        // start nothing more, and leftover service starts are drained so the next press reads its
        // own.
        int[] reopened = {1, 5};
        for (int i : reopened) {
            Device.start(press(bar, buttons[i], actions[i]));
            Device.start(body);
            assertNull(next());
            while (shadowOf(app).getNextStartedService() != null) continue;
        }

        // App left: through the splash, which opens home, which opens the button's screen.
        prefs.edit().putBoolean("appActive", false).apply();
        // With appActive false the Notes button sends the splash intent carrying Action "Notes";
        // the screen after it must be home with Ref "Splash", which then starts SixteeBitter.
        Intent splash = press(bar, R.id.espendEdom, "Notes");
        assertEquals("Notes", splash.getStringExtra("Action"));
        Activity home = Device.next(Device.start(splash));
        assertEquals("Splash", home.getIntent().getStringExtra("Ref"));
        assertEquals("SixteeBitter", target(next()));

        // The switch off stops it.
        open();
        // The loop skips other stopped services until HearkeXovbp's stop appears; the stop is only
        // recorded, so onDestroy is called by hand and must set toolbarRunning back to false.
        pref("pref_toolbar").performClick();
        while (!target(shadowOf(app).getNextStoppedService()).equals("HearkeXovbp")) continue;
        toolbar.onDestroy();
        assertFalse(prefs.getBoolean("toolbarRunning", true));
    }

    /**
     * Clicks a notification button, checks the action sent, runs BattlGarde with that intent, then
     * idles up to 100 rounds until an activity start appears, since the service may post it;
     * returns null if none appears, after checking the action was stored as ExtraData.
     */
    private Intent press(View bar, int button, String action) throws Exception {
        bar.findViewById(button).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(action, sent.getAction());
        Robolectric.buildService(BattlGarde.class, sent).create().startCommand(0, 1);
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Device.idle();
            intent = next();
        }
        assertEquals(action, prefs.getString("ExtraData", null));
        return intent;
    }

    @Test
    public void ibhsxMembersAppliesNightModeAndOpensSettings() throws Exception {
        // Stored before create so IbhsxMembers finds MODE_NIGHT_YES while it is being made.
        prefs.edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).apply();
        // As ConsecZachar builds it. Only created: the mode change recreates it, which Robolectric can't mid-setup.
        Robolectric.buildActivity(IbhsxMembers.class, new Intent(app, IbhsxMembers.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("Daily", 1)).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The screen forwards at once to SanctAbsent and must carry FLAG_ACTIVITY_NO_HISTORY over
        // to that intent.
        Intent intent = next();
        assertEquals("SanctAbsent", target(intent));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }
}
