/*
 * Drives the app under Robolectric with both ad networks answering no fill, and reads the outcome
 * from the messages logged under the FirebaseAnalytics tag. The tests cover the app-open ad at
 * start and on return, the web banner fallback on the reader and verse screens, the Facebook
 * interstitial on chapter changes, no requests once ads are bought, screen-view events and
 * consent. Every test begins with Device.reset and ends with Device.stop, and screens are started
 * through Device so background callbacks get time to arrive.
 */
package bible.with.commentaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;

import bible.with.commentaries.rejoixrmkf.AssyriaDistr;
import bible.with.commentaries.rejoixrmkf.ChildrePriest;
import bible.with.commentaries.whereasheigh.ConsentManager;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Ads (no fill from both networks), analytics and consent, as the app's screens join them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    /** The next test's process starts with its lifecycle only created (ProcessLifecycleOwner is static here). */
    @After
    public void tearDown() {
        Device.stop();
    }

    /** What reached the Firebase Analytics stand-in. */
    private static String events() {
        // Every message under the tag, one per line; the assertions use the whole text as their
        // failure message, so a failing check prints all events.
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) all.append(item.msg).append('\n');
        return all.toString();
    }

    /** Both networks reported no fill for the native ad, and AdMob for the banner. */
    private static void assertNativeAndBannerHadNoFill() {
        String events = events();
        assertTrue(events, events.contains("Admob Bundle[{Label=Error: Code: 3, Message: No fill., Action=Native}]"));
        assertTrue(events, events.contains("Admob Bundle[{Label=Error: Code: 3, Message: No fill., Action=Banner}]"));
        assertTrue(events, events.contains("Facebook Bundle[{Label=Error: No fill, Action=Native}]"));
    }

    private static int count(String text) {
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
        // occurrence count even when the text ends the log: two matches give three pieces, count
        // 2. Pattern.quote makes the brackets and braces literal.
        return events().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private Activity launch() throws Exception {
        // Starts the launcher activity named in the manifest, which the first test shows to be a
        // splash that moves on to GentileReigned.
        return Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Facebook's app on the device, seen by the app's ad setup at start. */
    private void facebookInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        // The package is registered first and setupAds called afterwards, so this setup runs with
        // the Facebook app present.
        shadowOf(app.getPackageManager()).installPackage(info);
        PreferenceHelper.INSTANCE.setupAds(app);
    }

    private Activity reader() throws Exception {
        // Opens the reader directly at book 1, chapter 1, named Genesis, with 50 chapters, without
        // passing through home.
        Intent intent = new Intent(app, ChildrePriest.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genesis");
        return Device.start(intent);
    }

    private static void assertNoAdLeft(ViewGroup container) {
        // Only direct children are checked: any view class from the Google Mobile Ads package left
        // inside the container fails the test.
        for (int i = 0; i < container.getChildCount(); i++) {
            String type = container.getChildAt(i).getClass().getName();
            assertFalse(type, type.startsWith("com.google.android.gms.ads"));
        }
    }

    @Test
    public void appOpenAdAtStartAndOnReturnToTheForeground() throws Exception {
        Activity splash = launch();
        Device.idle();
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(GentileReigned.class.getName(), toHome.getComponent().getClassName());
        String noFill = "Admob Bundle[{Label=Error: No fill., Action=Splash}]";
        assertEquals(1, count(noFill));

        ActivityController<GentileReigned> home = Robolectric.buildActivity(GentileReigned.class, toHome).setup();
        // Pausing, stopping, restarting and resuming plays the user leaving the app and coming
        // back.
        home.pause().stop();
        home.restart().resume();
        // What ProcessLifecycleOwner calls on ON_START when the app comes back.
        ((PhilistWorsh) app).onMoveToForeground();
        Device.idle();
        // A second no-fill entry proves the return asked again, and the home screen stays open
        // after the failure.
        assertEquals(2, count(noFill));
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void readerAdsFallBackToTheWebBannerOnNoFill() throws Exception {
        // The reader shows verses from the database, so it must be copied and ready first.
        Device.database();
        facebookInstalled();
        Activity reader = reader();
        // Ten rounds give about a second of main-thread time plus short sleeps, enough for both
        // networks' failure callbacks.
        for (int i = 0; i < 10; i++) Device.idle();
        assertNativeAndBannerHadNoFill();
        assertNoAdLeft(reader.findViewById(R.id.gburdensFcmg));
        WebView banner = reader.findViewById(R.id.ybreathBaptis);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("https://localhost:8443/a/bible.with.commentaries.banner.html", shadowOf(banner).getLastLoadedUrl());
        // 31 rows, the verse count of Genesis 1, show the chapter loaded despite every ad failing.
        assertEquals(31, ((ListView) reader.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void verseScreenAdsFallBackToTheWebBannerOnNoFill() throws Exception {
        Device.database();
        facebookInstalled();
        Activity home = Device.start(new Intent(app, GentileReigned.class));
        shadowOf(home).clickMenuItem(R.id.menu_random);
        Activity verse = Device.next(home);
        assertTrue(verse instanceof AssyriaDistr);
        for (int i = 0; i < 10; i++) Device.idle();
        assertNativeAndBannerHadNoFill();
        assertNoAdLeft(verse.findViewById(R.id.nderisiEshcol));
        WebView banner = verse.findViewById(R.id.wpbstWsqoj);
        assertEquals("https://localhost:8443/a/bible.with.commentaries.banner.html", shadowOf(banner).getLastLoadedUrl());
        assertTrue(((TextView) verse.findViewById(R.id.msecondJerusa)).getText().length() > 0);
    }

    @Test
    public void chapterChangesAskForTheFacebookInterstitial() throws Exception {
        Device.database();
        facebookInstalled();
        Activity reader = reader();
        // Up to three Next taps, stopping at the first Facebook_Ads event, so the test does not
        // fix which chapter change asks for the interstitial.
        for (int i = 0; i < 3 && !events().contains("Facebook_Ads"); i++) {
            reader.findViewById(R.id.next).performClick();
            reader = Device.next(reader);
        }
        assertTrue(events(), events().contains("Facebook_Ads Bundle[{Label=Error: No fill, Action=Interstitial}]"));
        assertFalse(reader.isFinishing());
    }

    @Test
    public void noAdIsAskedForOnceAdsAreRemoved() throws Exception {
        Device.database();
        facebookInstalled();
        // Stored before any screen starts, so every screen here sees ads as removed.
        app.getSharedPreferences("BiblePreferences", 0).edit().putBoolean("isPurchased", true).commit();
        Activity reader = reader();
        reader.findViewById(R.id.next).performClick();
        Device.next(reader);
        Device.start(new Intent(app, AssyriaDistr.class));
        for (int i = 0; i < 5; i++) Device.idle();
        // Neither network logged anything, not even an error, so no request was made.
        assertFalse(events(), events().contains("Admob") || events().contains("Facebook"));
        assertNull(shadowOf((WebView) reader.findViewById(R.id.ybreathBaptis)).getLastLoadedUrl());
        // Besides the banner never loading, the native ad container is hidden rather than left
        // empty.
        assertEquals(View.GONE, reader.findViewById(R.id.gburdensFcmg).getVisibility());
    }

    @Test
    public void screenViewsAndEventsReachAnalyticsFromAppStart() throws Exception {
        Activity home = Device.next(launch());
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        String events = events();
        // screen_view carries both the class and the name Home; menu clicks log with Label and
        // Action.
        assertTrue(events, events.contains("screen_view Bundle[{screen_class=GentileReigned, screen_name=Home}]"));
        assertTrue(events, events.contains("Home_menu Bundle[{Label=Favorites, Action=Click}]"));
    }

    @Test
    public void theBaseActivityAsksForConsentSoAdsMayBeRequested() throws Exception {
        ConsentManager consent = ConsentManager.getInstance(app);
        // Before any activity runs, ads may not be requested; reaching home sets the activity's
        // flag, the application's static flag and the manager's answer together.
        assertFalse(consent.canRequestAds());
        BaseActivity home = (BaseActivity) Device.next(launch());
        assertTrue(home.consentAccepted);
        assertTrue(PhilistWorsh.consentAccepted);
        assertTrue(consent.canRequestAds());
    }
}
