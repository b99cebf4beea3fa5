/*
 * Checks the verse screen AssyriaDistr in three entry modes. The first passes verse extras as the
 * menu's daily verse does. The second passes no extras, so the screen picks a random verse chosen
 * by Device.nextBless. The third arrives after a call with "from" set to "call". Tests read the
 * verse and reference TextViews, then tap one of them through reader() and check the extras handed
 * to the chapter reader ChildrePriest. The last test presses the share buttons with and without an
 * installed app that accepts images, and checks the intent wrapped inside the chooser.
 */
package bible.with.commentaries.rejoixrmkf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import bible.with.commentaries.Device;
import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.R;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class VerseScreenTest {

    /**
     * The Ruth 1:16 text, passed as an extra; its length decides the text-size band checked in the
     * first test.
     */
    private static final String RUTH = "And Ruth said, Intreat me not to leave thee, or to return from following after thee: "
            + "for whither thou goest, I will go; and where thou lodgest, I will lodge: thy people shall be my people, "
            + "and thy God my God:";

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.database();
    }

    @After
    public void tearDown() {
        Device.stop();
    }

    /**
     * Every view id passed here must be a TextView, or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call sees only the
     * activity started by its own click.
     */
    private static Bundle reader(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ChildrePriest.class.getName(), intent.getComponent().getClassName());
        return intent.getExtras();
    }

    @Test
    public void verseOfTheDayShowsOnItsBackgroundAndOpensTheReader() throws Exception {
        // As GentileReigned's "daily" builds it from the stored verse (Ruth 1:16, book id 8).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssyriaDistr.class)
                .putExtra("ChapQuant", 1).putExtra("v_text", RUTH).putExtra("b_name", "Ruth")
                .putExtra("v_number", 16).putExtra("c_number", 1).putExtra("b_id", 8)
                .putExtra("imgBg", 3).putExtra("from", "daily");
        Activity a = Device.start(intent);
        // The screen wraps the verse in double quotes.
        assertEquals("\"" + RUTH + "\"", text(a, R.id.msecondJerusa));
        assertEquals("Ruth 1:16", text(a, R.id.wnojysArqpd));
        // Compares colours rather than drawables, because the screen and PreferenceHelper each
        // build their own ColorDrawable for background index 3.
        assertEquals(((ColorDrawable) PreferenceHelper.INSTANCE.getBackgroundDrawable(a, 3)).getColor(),
                ((ColorDrawable) a.findViewById(R.id.xheavensImposs).getBackground()).getColor());
        // A verse of 210 characters is shown at 0.9 of its band's size (10 sp beside the empty ad area).
        float size = ((TextView) a.findViewById(R.id.msecondJerusa)).getTextSize() / a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(0.9f * 10, size, 0.05f);
        Bundle open = reader(a, R.id.wnojysArqpd);
        assertEquals(8, open.getInt("Book"));
        assertEquals(1, open.getInt("Chap"));
        assertEquals(16, open.getInt("Ver"));
        assertEquals(1, open.getInt("ChapQuant"));
        assertEquals("Ruth", open.getString("BookName"));
        // Daily is 1 because the screen was opened with "from" set to "daily".
        assertEquals(1, open.getInt("Daily"));
    }

    @Test
    public void withoutExtrasARandomBlessVerseAndANewOneOnRequest() throws Exception {
        // Sets which verse the next random pick returns; with 8 it is Philemon 1:25, as the
        // assertions below show.
        Device.nextBless(8);
        Activity a = Device.start(new Intent(RuntimeEnvironment.getApplication(), GentileReigned.class));
        shadowOf(a).clickMenuItem(R.id.menu_random);
        // Device.next follows the activity the menu click started and returns it.
        a = Device.next(a);
        assertEquals("\"The grace of our Lord Jesus Christ be with your spirit. Amen.\"", text(a, R.id.msecondJerusa));
        assertEquals("Philemon 1:25", text(a, R.id.wnojysArqpd));
        // Philemon has one chapter in the test database.
        assertEquals(1, reader(a, R.id.msecondJerusa).getInt("ChapQuant"));

        // A new verse: Genesis 1:1, and the reader knows Genesis has 2 chapters here.
        Device.nextBless(1);
        // The refresh button draws the next random verse in place; the text changes without
        // starting a new activity.
        a.findViewById(R.id.nkeepetMpiag).performClick();
        assertEquals("In the beginning God created the heaven and the earth.", text(a, R.id.msecondJerusa));
        assertEquals("Genesis 1:1", text(a, R.id.wnojysArqpd));
        Bundle open = reader(a, R.id.msecondJerusa);
        assertEquals(1, open.getInt("Book"));
        assertEquals(1, open.getInt("Ver"));
        // The test database holds two chapters of Genesis, so ChapQuant is 2.
        assertEquals(2, open.getInt("ChapQuant"));
    }

    @Test
    public void afterACallTheVerseStaysWhenTheScreenIsTurned() throws Exception {
        // As PreferenceHelper opens it when a call ends.
        Device.nextBless(1);
        ActivityController<AssyriaDistr> screen = Robolectric.buildActivity(AssyriaDistr.class,
                new Intent(RuntimeEnvironment.getApplication(), AssyriaDistr.class).putExtra("from", "call")).setup();
        // Genesis 1:1 is consumed by the first pick; the 8 queued next is what a fresh pick would
        // return.
        Device.idle();
        Device.nextBless(8);
        // If recreate drew a new verse it would show Philemon; the check below expects Genesis
        // 1:1, so the shown verse must survive the configuration change.
        screen.recreate();
        Device.idle();
        assertEquals("Genesis 1:1", text(screen.get(), R.id.wnojysArqpd));
        // A new verse still comes on request.
        screen.get().findViewById(R.id.nkeepetMpiag).performClick();
        // The queued 8 is still unused after the recreate and goes to this request.
        assertEquals("Philemon 1:25", text(screen.get(), R.id.wnojysArqpd));
    }

    @Test
    public void shareSendsThePictureToTheChosenAppOrTheTextAlone() throws Exception {
        Device.nextBless(1);
        Activity a = Device.start(new Intent(RuntimeEnvironment.getApplication(), AssyriaDistr.class));
        // No app takes an image: the chooser gets the text only.
        a.findViewById(R.id.cneriaNatio).performClick();
        // The started activity is the chooser, and EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A text-only share is the reference, the quoted verse, a blank line and the app's store
        // line.
        assertEquals("Genesis 1:1\n\"In the beginning God created the heaven and the earth.\"\n\n"
                + "Bible with commentaries: https://play.google.com/store/apps/details?id=bible.with.commentaries",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // WhatsApp installed and taking images: the screen's picture goes to WhatsApp.
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        pm.installPackage(info);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        pm.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(whatsapp, filter);
        a.findViewById(R.id.ocanaanKeepers).performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Setting the package limits the send to that one app, and the screen's picture goes as a
        // JPEG stream.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Instagram is not there: the chooser is not limited to it.
        a.findViewById(R.id.zgirdeSorrows).performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // No matching package is installed for this button, so the send intent has no package and
        // every app may take it.
        assertNull(send.getPackage());

        // Home goes to the main menu.
        a.findViewById(R.id.wqdstzManass).performClick();
        // The home button starts the main menu activity.
        assertEquals(GentileReigned.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
