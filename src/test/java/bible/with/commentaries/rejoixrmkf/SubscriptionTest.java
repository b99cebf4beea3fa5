/*
 * Drives the ad-removal purchase screen under Robolectric. Each test opens the screen from the
 * home activity's menu, pauses and resumes it, taps Buy, and then checks the toast, the shared
 * preferences and the restart dialog. Whether the purchase succeeds depends only on what
 * BillingProcessor.markPurchased was given before buy(). tearDown clears that again, so the order
 * of the tests does not matter. One test ends unpaid and finds nothing stored. The other stores a
 * purchase, checks its encoded record and its registration, and follows the restart dialog to an
 * alarm for the splash and a process exit with status 0.
 */
package bible.with.commentaries.rejoixrmkf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.lifecycle.ProcessLifecycleOwner;

import bible.with.commentaries.Device;
import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.R;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Date;

/** The remove-ads screen: opened from the home menu, Buy through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * JUnit builds a new instance for each test, so these are read fresh every time; mode 0 is
     * Context.MODE_PRIVATE, and "BiblePreferences" is the file the assertions below read purchase
     * state from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    @Before
    public void setUp() throws Exception {
        // Reset comes first so each test starts from a fresh Device, and the database is then set
        // up on top of it.
        Device.reset();
        Device.database();
    }

    /** The next test's process starts with its lifecycle only created (ProcessLifecycleOwner is static here). */
    @After
    public void tearDown() {
        Device.stop();
        // Passing null clears any purchase recorded for this product string, so a later test's Buy
        // ends unpaid unless it calls markPurchased itself.
        BillingProcessor.markPurchased(app.getString(R.string.kwhirlwJeconi), null);
    }

    /** Home menu "Remove ads" (both billing strings are set); the user leaves and comes back; Buy. */
    private void buy() throws Exception {
        // Device.start launches the home activity, and the menu click only records the next
        // activity; the screen is then built from that recorded intent, so it gets whatever extras
        // the menu put in.
        Activity home = Device.start(new Intent(app, GentileReigned.class));
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup() runs create, start and resume in one call.
        ActivityController<InhabiHimsel> screen = Robolectric.buildActivity(InhabiHimsel.class, intent).setup();
        // Lets work posted during onCreate finish before the lifecycle round trip below.
        Device.idle();
        screen.pause().stop().restart().resume(); // the billing connection must survive this
        // Clears any registration left from setup, so the later checks on registration_id see only
        // what the purchase path wrote; commit() writes synchronously, so the removal is done
        // before the click.
        prefs.edit().remove("registration_id").commit();
        screen.get().findViewById(R.id.buy).performClick();
        // Runs the posted billing callbacks, so the toast, the preferences and the dialog exist
        // before the tests assert on them.
        Device.idle();
    }

    @Test
    public void buyingEndsUnpaidAndStoresNothing() throws Exception {
        buy();
        // An unpaid Buy shows this string resource as the latest toast.
        assertEquals(app.getString(R.string.pfuvjqAbner), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.contains("purchaseInfo"));
        assertFalse(prefs.contains("registration_id"));
    }

    @Test
    public void aPurchaseIsStoredRegisteredAndRestartsTheApp() throws Exception {
        // A fixed instant keeps the stored record predictable: it appears both as Date.toString()
        // and as the millisecond value.
        Date time = new Date(1700000000000L);
        BillingProcessor.markPurchased(app.getString(R.string.kwhirlwJeconi),
                new PurchaseInfo("sig", new PurchaseData(time, "token")));
        buy();

        assertTrue(prefs.getBoolean("isPurchased", false));
        // purchaseInfo is stored as Base64 without line wrapping, and decoding it as UTF-8 gives
        // the pipe-joined record.
        String info = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.NO_WRAP), "UTF-8");
        String device = android.provider.Settings.Secure.getString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The record is device id, product id, token, date text, milliseconds and signature joined
        // by "|", for example "<id>|remove_ads_yearly|token|<date>|1700000000000|sig".
        assertEquals(device + "|remove_ads_yearly|token|" + time + "|1700000000000|sig", info);
        // buy() removed registration_id before Buy, so a value here was written by the purchase
        // path.
        assertNotNull(prefs.getString("registration_id", null));

        // OK on the restart dialog: the splash is due again in 100 ms, then the process ends.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The current manager is kept so it can be restored in finally; otherwise later tests
        // would still have every exit turned into an exception.
        SecurityManager keep = System.getSecurityManager();
        // All permissions pass, but checkExit throws, so System.exit(status) surfaces as a
        // SecurityException carrying the status instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            dialog.findViewById(R.id.vartfpHonorab).performClick();
            // Reached only if the click returned without calling exit.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(keep);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent keeps the intent it was built with, and that intent shows
        // which activity is relaunched.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(JudgmenStumbli.class.getName(), relaunch.getComponent().getClassName());
        // The click also dismisses the dialog before the exit call.
        assertFalse(dialog.isShowing());
    }
}
