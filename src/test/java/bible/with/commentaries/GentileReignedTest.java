/*
 * Exercises the home screen under Robolectric: the book grid with its three tabs and swipes, each
 * menu item's target screen, the exit dialog, run counting with the daily alarm and prompts, and
 * the pending screen stored in ExtraData. Each test starts from Device.reset; home() readies the
 * database and waits until the grid shows all 66 books, and next() takes the intents started
 * anywhere in the application, one per call, which target() shortens to a comparable name.
 */
package bible.with.commentaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GentileReignedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences file, opened with mode 0 (MODE_PRIVATE), so the test reads the
     * counters and flags the screens write.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.stop();
    }

    private GentileReigned home(String ref) throws Exception {
        Device.database();
        // A Ref of "Splash" makes the start count as a run; null does not, as the run test shows.
        GentileReigned home = (GentileReigned) Device.start(new Intent(app, GentileReigned.class).putExtra("Ref", ref));
        books(home, 66);
        return home;
    }

    private String books(Activity home, int count) throws Exception {
        GridView grid = home.findViewById(R.id.teyesTeach);
        // Up to 100 idle rounds for the grid to load, then a hard check; the result reads like
        // "Genesis-Revelation" from the first and last titles.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() != count; i++) Device.idle();
        assertEquals(count, grid.getAdapter().getCount());
        return name(grid, 0) + "-" + name(grid, count - 1);
    }

    private String name(GridView grid, int position) {
        // Builds the item view for the position and reads its title text.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.fmorninDistres)).getText().toString();
    }

    private void swipe(GridView grid, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down at x 160, a move halfway and up at 160 + dx over 100 ms; dx -200 ends at x -40, a
        // leftward swipe.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
    }

    private Intent next() {
        // The application shadow sees activities started from any context; each call removes the
        // intent it returns, so an empty queue gives null.
        return shadowOf(app).getNextStartedActivity();
    }

    private String target(Intent intent) {
        String name = intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
        // Keeps what follows the last '=' if any, else the last '/', else the last '.': a class
        // name gives its simple name, a data string ending in "/apps" gives apps.
        return name.substring(name.lastIndexOf(name.contains("=") ? '=' : name.contains("/") ? '/' : '.') + 1);
    }

    private AlertDialog newDialog(int before) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Null unless more dialogs were shown than before, which tells a new prompt apart from one
        // already counted.
        return shown.size() > before ? (AlertDialog) shown.get(shown.size() - 1) : null;
    }

    @Test
    public void tabsSwipesAndBooks() throws Exception {
        GentileReigned home = home(null);
        GridView grid = home.findViewById(R.id.teyesTeach);
        assertEquals("Genesis-Revelation", books(home, 66));
        home.findViewById(R.id.epleasaStones).performClick();
        assertEquals("Genesis-Malachi", books(home, 39));
        home.findViewById(R.id.rpossessMeasure).performClick();
        assertEquals("Matthew-Revelation", books(home, 27));
        // Left: second, all, first, second; right: back.
        int[] counts = {66, 39, 27, 39, 66, 27};
        for (int i = 0; i < counts.length; i++) {
            swipe(grid, i < 3 ? -200 : 200);
            books(home, counts[i]);
        }
        // A book opens its chapters; it and the tab come back on the next start, the grid scrolled to it.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, grid.getAdapter().getItemId(5));
        Intent chapters = next();
        // Position 5 of the 27 New Testament books is Romans, whose book number is 45; the chapter
        // list screen is WildernRejoici.
        assertEquals("WildernRejoici 45 Romans", target(chapters) + " " + chapters.getIntExtra("Book", 0) + " "
                + chapters.getStringExtra("BookName"));
        // Without a Ref, the restarted home brings back the stored New Testament tab.
        GentileReigned again = (GentileReigned) Device.start(new Intent(app, GentileReigned.class));
        assertEquals("Matthew-Revelation", books(again, 27));
        for (int i = 0; i < 10; i++) Device.idle();
        // Selected item id 45 matches the book tapped, after extra rounds for the scroll.
        assertEquals(45, ((GridView) again.findViewById(R.id.teyesTeach)).getSelectedItemId());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        GentileReigned home = home(null);
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The store and video items are shown in this build of the menu.
        assertTrue(menu.findItem(R.id.menu_store).isVisible() && menu.findItem(R.id.menu_video).isVisible());
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_random, R.id.menu_settings,
                R.id.menu_ads, R.id.menu_more, R.id.menu_store, R.id.menu_video, R.id.menu_rateus, R.id.menu_daily};
        StringBuilder opened = new StringBuilder();
        for (int item : items) {
            shadowOf(home).clickMenuItem(item);
            // Targets come out in the order of the items array; the rate-us item's target is the
            // package's own id.
            opened.append(target(next())).append(", ");
        }
        assertEquals("GathereThirty, SixteeBitter, PortrayHjrpf, AssyriaDistr, SanctAbsent, InhabiHimsel, apps, "
                + "store, videos, bible.with.commentaries, AssyriaDistr, ", opened.toString());
        // Rating from the menu stores rateMeNow, the same flag the promo prompt's answer sets.
        assertEquals(1, prefs.getInt("rateMeNow", 0));

        prefs.edit().putString("dailyVerse", "65|65|1|3|2|1|Jude|Beloved").apply();
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        // The stored daily verse is passed on as extras: book 65 Jude, chapter 1, verse 3, with
        // from set to daily.
        Bundle daily = next().getExtras();
        assertEquals("daily 65 Jude 1:3 Beloved", daily.get("from") + " " + daily.get("b_id") + " " + daily.get("b_name")
                + " " + daily.get("c_number") + ":" + daily.get("v_number") + " " + daily.get("v_text"));

        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        // Feedback opens a chooser; the mail intent sits inside it under EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback: bible.with.commentaries", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(home).clickMenuItem(R.id.menu_share);
        // Share also goes through a chooser, with text ending in the package id.
        assertTrue(next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("=bible.with.commentaries"));

        // Night mode: toggled and stored; the item then offers day mode.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        // The mode is applied process-wide as well as stored, which is why Device.stop sets it
        // back after each test.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // After the toggle the item's title becomes the day-mode string.
        assertEquals(home.getString(R.string.pravenAnoin), menu.findItem(R.id.menu_night).getTitle());
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, prefs.getInt("modType", 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        GentileReigned home = home(null);
        // Each of these buttons closes the exit dialog and keeps home open.
        int[] stay = {R.id.no, R.id.uwruxjPrayest};
        for (int button : stay) {
            home.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            exit.findViewById(button).performClick();
            assertFalse(exit.isShowing());
        }
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The more button opens the apps page and also finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals("apps", target(next()));
        assertTrue(home.isFinishing());

        // A fresh home, since the first is finishing.
        GentileReigned other = home(null);
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(other.isFinishing());
        // The default of true makes a false here proof that leaving wrote the flag.
        assertFalse(prefs.getBoolean("appActive", true));
    }

    @Test
    public void startsFromTheSplashCountSetTheAlarmOnceAndPrompt() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Device.next(Device.start(launch));
        // The splash passes Ref Splash to home.
        assertEquals("Splash", first.getIntent().getStringExtra("Ref"));
        // The splash made the database ready: all books under the three tabs.
        assertEquals("Genesis-Revelation", books(first, 66));
        for (int tab : new int[] {R.id.ifmkdbDarkis, R.id.epleasaStones, R.id.rpossessMeasure}) {
            assertTrue(first.findViewById(tab).isShown());
        }
        // The first start through the splash counts as run 1, schedules one alarm and shows no
        // dialog.
        assertEquals(1, prefs.getInt("numRun", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNull(newDialog(0));
        // Were it set again, it would be at this time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "9:30").apply();

        // Run 2 shows the tool prompt (its "never" sets rateMeTool), run 3 the promo (rateMeNow).
        String[] keys = {"rateMeTool", "rateMeNow"};
        for (String key : keys) {
            int shown = ShadowDialog.getShownDialogs().size();
            home("Splash");
            // A missing prompt makes newDialog return null and the test fail here.
            newDialog(shown).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            Device.idle();
            assertEquals(key, 1, prefs.getInt(key, 0));
            home(null); // not counted
        }
        // Runs 4 and 5: both answered, none shown.
        int shown = ShadowDialog.getShownDialogs().size();
        home("Splash");
        GentileReigned home = home("Splash");
        assertNull(newDialog(shown));
        // Runs 4 and 5 bring numRun to 5, still with one scheduled alarm.
        assertEquals(5, prefs.getInt("numRun", 0));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        // Hour 8 rather than 9 shows the alarm was not set again with the stored 9:30.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));

        // A tap on the title opens the promo dialog on any run.
        home.findViewById(R.id.oinfidelMoney).performClick();
        assertTrue(newDialog(shown).isShowing());
    }

    @Test
    public void pendingExtraDataOpensOnceAndFontSizeApplies() throws Exception {
        // Notes is stored as pending before home starts, with font size 5.
        prefs.edit().putString("ExtraData", "Notes").putInt("fontSize", 5).apply();
        Device.database();
        ActivityController<GentileReigned> controller = Robolectric.buildActivity(GentileReigned.class,
                new Intent(app, GentileReigned.class).putExtra("Ref", "Splash")).setup();
        // Home opens the pending notes screen, SixteeBitter, on its own.
        assertEquals("SixteeBitter", target(next()));
        // It then blanks the value so the request is used once.
        assertEquals("", prefs.getString("ExtraData", null));
        // Font size 5 appears as a 1.5 font scale in the activity's configuration.
        assertEquals(1.5f, controller.get().getResources().getConfiguration().fontScale, 0.001f);
        controller.pause().resume();
        // A resume with the value blank starts nothing.
        assertNull(next());

        prefs.edit().putString("dailyVerse", "65|65|1|3|2|1|Jude|Beloved").apply();
        String[] screens = {"Daily", "Settings", "Favorites", "Random"};
        StringBuilder opened = new StringBuilder();
        // Each value gets a fresh home, which opens the matching screen; Daily carries verse 3
        // from dailyVerse, the others no verse number.
        for (String screen : screens) {
            prefs.edit().putString("ExtraData", screen).apply();
            home(null);
            Intent intent = next();
            opened.append(target(intent)).append(" ").append(intent.getIntExtra("v_number", 0)).append(", ");
        }
        assertEquals("AssyriaDistr 3, SanctAbsent 0, GathereThirty 0, AssyriaDistr 0, ", opened.toString());
    }
}
