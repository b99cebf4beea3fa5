/*
 * Tests the three verse lists, SixteeBitter for notes, PortrayHjrpf for highlights and
 * GathereThirty for favourites, against the database Device.database gives, seeded in each test
 * through DatabaseHelper before the screen opens. open() keeps the controller in screen so note
 * dialogs can hand their return intent back and lifecycle steps can be replayed. What a screen
 * shows is compared as the visible TextView texts, one per line, in tree order. Row menus are
 * AlertDialogs opened from each row's overflow icon and driven by exact title through choose(),
 * and started() reads the activity starts each action records.
 */
package bible.with.commentaries.rejoixrmkf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bible.with.commentaries.Device;
import bible.with.commentaries.R;
import bible.with.commentaries.whereasheigh.PreferenceHelper;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The notes list, the highlighted list and the favourites list (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set and acquired in setUp before any screen opens, and shared by every helper and assertion
     * in the test.
     */
    private DatabaseHelper db;
    /**
     * Set by open(); noteDialog() and the favourites test use it to deliver new intents and run
     * lifecycle steps on the open screen.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        db = Device.database();
        db.acquireDatabase();
    }

    /** The process lifecycle outlives the test; the next app must find it stopped. */
    @After
    public void tearDown() {
        Device.stop();
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        // setup() runs create, start and resume; settle() then lets rows loaded by posted work
        // appear before the test reads them.
        screen = Robolectric.buildActivity(type, new Intent(app, type)).setup();
        settle();
        return screen.get();
    }

    private static void settle() throws Exception {
        // Five Device.idle rounds, so work posted by work that already ran also gets to finish.
        for (int i = 0; i < 5; i++) Device.idle();
    }

    /** The texts the view shows, one a line. */
    private static String texts(View view) {
        // A view that is not VISIBLE adds nothing and neither do its children, so hidden messages
        // and rows drop out of the result.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Whether the message shows within 2 s; one that replaces another waits for it to leave. */
    private static boolean shows(Activity a, String message) throws Exception {
        // Idles at most 20 times, rechecking after each, so a message that appears only after
        // another leaves is still found.
        for (int i = 0; i < 20 && !texts(a).contains(message); i++) Device.idle();
        return texts(a).contains(message);
    }

    private static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.dcubitTrance);
    }

    private static View row(Activity a, int position) {
        // Positions are adapter positions; subtracting the first visible one gives the child
        // index, so a row scrolled out of view gives null.
        return list(a).getChildAt(position - list(a).getFirstVisiblePosition());
    }

    private static int colour(View view) {
        // Rows are expected to carry a plain colour background; any other drawable fails here with
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int colour(String name) {
        // Asks PreferenceHelper for a mark's colour by name, so assertions need no colour values
        // of their own.
        return PreferenceHelper.INSTANCE.getMarkColor(app, name);
    }

    /** The titles of the row's menu, opened with its overflow icon. */
    private static ListView menu(Activity a, int position) throws Exception {
        // Clicks the row's overflow icon and, after settling, takes the list of the newest dialog,
        // which must be an android.app.AlertDialog.
        row(a, position).findViewById(R.id.bhusbandForasmu).performClick();
        settle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String titles(Activity a, int position) throws Exception {
        ListView items = menu(a, position);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) out.append(items.getItemAtPosition(i)).append('|');
        // Closed once read so the sheet does not stay over the screen for the next steps.
        ShadowDialog.getLatestDialog().dismiss();
        return out.toString();
    }

    private static void choose(Activity a, int position, String title) throws Exception {
        ListView items = menu(a, position);
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getItemAtPosition(i)).equals(title)) {
                // Titles must match exactly; the click passes no view, only the position and its
                // id.
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    private static Menu actionMenu(View view) {
        // Depth-first search returning the first ActionMenuView's menu, or null when the window
        // has none.
        if (view instanceof androidx.appcompat.widget.ActionMenuView) return ((androidx.appcompat.widget.ActionMenuView) view).getMenu();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) return menu;
            }
        }
        return null;
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Missing extras read as 0, so a start without book, chapter or verse fails unless 0 was
     * expected.
     */
    private static void assertReader(Intent intent, int book, String name, int chapter, int verse) {
        assertEquals(ChildrePriest.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(name, intent.getStringExtra("BookName"));
        assertEquals(chapter, intent.getIntExtra("Chap", 0));
        assertEquals(verse, intent.getIntExtra("Ver", 0));
    }

    /** Saves the note in the open note dialog, or deletes it; VerseNoteDialog brings the list back. */
    private void noteDialog(String text, int button) throws Exception {
        Dialog note = ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) note.findViewById(R.id.pportersPerpet)).setText(text);
        note.findViewById(button).performClick();
        Intent back = started(screen.get());
        assertEquals(screen.get().getClass().getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        screen.newIntent(back);
        settle();
    }

    @Test
    public void notesListShowsEachNotedVerseAndATapOpensItInTheReader() throws Exception {
        db.saveNote(10, 1, 1, "Light first");
        db.saveNote(80, 1, 16, "Ruth's choice");
        Activity a = open(SixteeBitter.class);
        String shown = texts(a);
        // (?s) lets .* run across lines; each note is followed by a line in parentheses that must
        // contain a 2 followed by a digit.
        assertTrue(shown, shown.matches("(?s)My notes\nGenesis\n1:\n1\nIn the beginning God created the heaven and the earth.\n"
                + "The opening words.*\n\"Light first\"\n\\(.*2\\d.*\\)\nRuth\n1:\n16\nAnd Ruth said,.*\n\"Ruth's choice\"\n\\(.*\\)\nMy notes\n"));
        // Tapping row 2 must open the reader at Ruth 1:16, with 8 as the book extra.
        row(a, 2).performClick();
        assertReader(started(a), 8, "Ruth", 1, 16);
    }

    @Test
    public void notesListSaysWhenThereAreNone() throws Exception {
        assertTrue(shows(open(SixteeBitter.class), "You have no notes yet"));
    }

    @Test
    public void noteChangedAndDeletedFromTheNotesList() throws Exception {
        db.saveNote(230, 1, 3, "A tree");
        Activity a = open(SixteeBitter.class);
        choose(a, 1, "Edit note");
        // The edit dialog first shows book, chapter and verse on separate lines, then the verse
        // text.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Psalms\n1:\n3\nAnd he shall be like a tree"));
        noteDialog("A tree by the rivers", R.id.ok);
        assertTrue(texts(a).contains("\"A tree by the rivers\"\n"));
        assertTrue(shows(a, "Note saved"));
        choose(a, 1, "Edit note");
        noteDialog(null, R.id.delete);
        // Deleting removes the note from the database as well as from the list.
        assertNull(db.getNote(230, 1, 3));
        // The empty list's text shows first, then the message that replaces it.
        assertEquals("Note deleted\nMy notes\n", texts(a));
    }

    @Test
    public void notesRowMenuMarksCopiesAndShares() throws Exception {
        db.saveNote(10, 1, 1, "Light first");
        db.saveNote(80, 1, 16, "Ruth's choice");
        // A package with this name is installed so the menu offers sharing straight to it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        Activity a = open(SixteeBitter.class);
        choose(a, 1, "Add to favourites");
        // The favourite is stored under the verse id "1"; the toast follows.
        assertTrue(db.isVerseBis("1"));
        assertTrue(shows(a, "Added to favourites"));
        choose(a, 1, "Highlight");
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        settle();
        assertEquals(colour("SoftYellow"), colour(row(a, 1)));
        assertTrue(shows(a, "Verse highlighted"));
        choose(a, 1, "Copy");
        // Expected form of both the copied and the shared text: reference, quoted verse, a blank
        // line, then the store link.
        String text = "Genesis 1:1\n\"In the beginning God created the heaven and the earth.\"\n\nBible with commentaries: "
                + "https://play.google.com/store/apps/details?id=bible.with.commentaries";
        assertEquals(text, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        choose(a, 1, "Share");
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        choose(a, 1, "Share on WhatsApp");
        Intent whats = started(a);
        assertEquals("com.whatsapp", whats.getPackage());
        // The direct app share starts with the reference in asterisks instead of a plain line.
        assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*\n\"In the beginning"));
        choose(a, 1, "Share on Facebook");
        Intent facebook = started(a);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertTrue(String.valueOf(facebook.getExtras()).contains("quote=\"In the beginning God created the heaven and the earth.\" Genesis 1:1"));
        // This icon on the row must start the same FacebookActivity share, with the verse as
        // quote.
        row(a, 1).findViewById(R.id.qremembOverflo).performClick();
        assertTrue(String.valueOf(started(a).getExtras()).contains("quote=\"In the beginning"));
        choose(a, 1, "Share as image");
        Intent image = started(a);
        assertEquals(AssyriaDistr.class.getName(), image.getComponent().getClassName());
        assertEquals("Genesis", image.getStringExtra("b_name"));
        assertEquals(1, image.getIntExtra("b_id", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(1, image.getIntExtra("v_number", 0));
        assertEquals("In the beginning God created the heaven and the earth.", image.getStringExtra("v_text"));
        // The colour sheet of an unmarked verse shares too.
        choose(a, 2, "Highlight");
        // In this sheet wconsecrFirstli shares the verse as text and btittleBetrot as an image,
        // with Ruth's book 8, ChapQuant 1 and verse 16.
        ShadowDialog.getLatestDialog().findViewById(R.id.wconsecrFirstli).performClick();
        assertTrue(((Intent) started(a).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Ruth 1:16\n\"And Ruth said"));
        choose(a, 2, "Highlight");
        ShadowDialog.getLatestDialog().findViewById(R.id.btittleBetrot).performClick();
        image = started(a);
        assertEquals(8, image.getIntExtra("b_id", 0));
        assertEquals(1, image.getIntExtra("ChapQuant", 0));
        assertEquals(16, image.getIntExtra("v_number", 0));
    }

    @Test
    public void rowMenusFollowTheVerse() throws Exception {
        db.saveNote(10, 1, 1, "Light first");
        db.saveNote(10, 1, 2, "Without form");
        db.toggleBis("1");
        db.toggleMark("1", 2);
        Activity a = open(SixteeBitter.class);
        // Verse 1: a favourite, marked, with a commentary and a note; verse 2: a note only.
        String marked = titles(a, 1);
        String plain = titles(a, 2);
        // Full titles in order; a favourite offers removal, a mark offers Remove highlight, and
        // only verse 1 offers Copy commentary.
        assertEquals("Remove from favourites|Remove highlight|Copy|Copy commentary|Share|Share as image|Edit note|Copy note|Share on Facebook|", marked);
        assertEquals("Add to favourites|Highlight|Copy|Share|Share as image|Edit note|Copy note|Share on Facebook|", plain);
        choose(a, 1, "Copy note");
        // Copying a note puts it on the clipboard in quotes.
        assertEquals("\"Light first\"", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        choose(a, 1, "Remove highlight");
        assertEquals(0, db.getMarkedVerses().getCount());
        // Once unmarked, the row falls back to the plain wpharezBlowing colour.
        assertEquals(a.getResources().getColor(R.color.wpharezBlowing), colour(row(a, 1)));
    }

    @Test
    public void highlightedListShowsEachMarkedVerseInItsColourAndATapOpensIt() throws Exception {
        // Marks stored with colour ids that PreferenceHelper gives for these names, so each row
        // must show that name's colour.
        db.toggleMark("1", PreferenceHelper.INSTANCE.getColorId("SoftYellow"));
        db.toggleMark("30", PreferenceHelper.INSTANCE.getColorId("SoftPink"));
        Activity a = open(PortrayHjrpf.class);
        String shown = texts(a);
        assertTrue(shown, shown.matches("(?s)Highlighted verses\nGenesis\n1:\n1\nIn the beginning.*\nGenesis\n1:\n30\nAnd to every beast.*\nHighlighted verses\n"));
        assertEquals(colour("SoftYellow"), colour(row(a, 1)));
        assertEquals(colour("SoftPink"), colour(row(a, 2)));
        row(a, 2).performClick();
        assertReader(started(a), 1, "Genesis", 1, 30);
    }

    @Test
    public void highlightedRowMenuNotesMarksSharesAndClears() throws Exception {
        db.saveNote(10, 1, 1, "Light first");
        // Raw colour ids, used here only to have two marked verses.
        db.toggleMark("1", 6);
        db.toggleMark("30", 3);
        Activity a = open(PortrayHjrpf.class);
        choose(a, 1, "Edit note");
        noteDialog("Light, the first work", R.id.ok);
        // The highlighted list shows a note on its own line without quotes, unlike the notes list.
        assertTrue(texts(a).contains("\nLight, the first work\n"));
        // Verse 30 has no note, so its menu offers Add note instead of Edit note.
        choose(a, 2, "Add note");
        noteDialog("Green herb", R.id.ok);
        assertTrue(texts(a).contains("\nGreen herb\n"));
        choose(a, 2, "Add to favourites");
        assertTrue(db.isVerseBis("30"));
        choose(a, 2, "Copy");
        assertTrue(((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString().startsWith("Genesis 1:30\n\"And to every beast"));
        choose(a, 2, "Share");
        assertTrue(((Intent) started(a).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:30\n"));
        choose(a, 2, "Share on Facebook");
        assertEquals(FacebookActivity.class.getName(), started(a).getComponent().getClassName());
        choose(a, 2, "Share as image");
        Intent image = started(a);
        assertEquals(30, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        // After the first removal verse 30 moves up to position 1, so the second removal clears
        // the last mark and the empty message shows.
        choose(a, 1, "Remove highlight");
        assertTrue(shows(a, "Highlight removed"));
        assertFalse(texts(a).contains("In the beginning"));
        choose(a, 1, "Remove highlight");
        assertEquals(0, db.getMarkedVerses().getCount());
        assertTrue(shows(a, "You have no highlighted verses yet"));
    }

    @Test
    public void favouritesListShowsFavouritesOpensThemAndDropsOnesRemovedElsewhere() throws Exception {
        db.toggleBis("1");
        db.toggleBis("56");
        Activity a = open(GathereThirty.class);
        String shown = texts(a);
        assertTrue(shown, shown.matches("(?s)Genesis\n1:\n1\nIn the beginning.*\nGenesis\n2:\n25\nAnd they were both naked.*\n"));
        ListView list = list(a);
        // Position 1 is the second favourite here, Genesis 2:25, which the reader must open.
        list.performItemClick(row(a, 1), 1, list.getItemIdAtPosition(1));
        assertReader(started(a), 1, "Genesis", 2, 25);
        // Dropped in the database behind the screen; going through pause, stop, restart, start and
        // resume must reload the list down to one row.
        db.toggleBis("1");
        screen.pause().stop().restart().start().resume();
        settle();
        assertFalse(texts(a).contains("In the beginning"));
        assertEquals(1, list.getCount());
    }

    private static String target(Intent in) {
        // Explicit starts give the class name relative to the package, e.g.
        // ".rejoixrmkf.GathereThirty". A chooser is unwrapped to the intent it carries, which
        // gives its data URI, or else its type and first e-mail address.
        if (in.getComponent() != null) return in.getComponent().getShortClassName();
        if (Intent.ACTION_CHOOSER.equals(in.getAction())) in = in.getParcelableExtra(Intent.EXTRA_INTENT);
        return in.getData() != null ? in.getData().toString() : in.getType() + " " + in.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    @Test
    public void listMenusOpenTheirScreens() throws Exception {
        // The same menu is expected on both lists, apart from one line that points to the other
        // list; hidden items are skipped.
        for (Class<? extends Activity> type : new Class[] {SixteeBitter.class, PortrayHjrpf.class}) {
            Activity a = open(type);
            Menu menu = actionMenu(a.getWindow().getDecorView());
            StringBuilder opened = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                if (!menu.getItem(i).isVisible()) continue;
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                opened.append(menu.getItem(i).getTitle()).append(": ").append(target(started(a))).append('\n');
            }
            assertEquals("Home: .GentileReigned\nFavourites: .rejoixrmkf.GathereThirty\n"
                    + (type == SixteeBitter.class ? "Highlighted verses: .rejoixrmkf.PortrayHjrpf\n" : "Notes: .rejoixrmkf.SixteeBitter\n")
                    + "Settings: .whereasheigh.SanctAbsent\nRemove ads: .rejoixrmkf.InhabiHimsel\n"
                    + "Store: https://localhost:8443/store\nVideos: https://localhost:8443/videos\n"
                    + "Feedback: message/rfc822 feedback@localhost\n", opened.toString());
            // The up button must finish the list rather than start another screen.
            shadowOf(a).clickMenuItem(android.R.id.home);
            assertTrue(a.isFinishing());
        }
        // Favourites is checked only for its up button.
        Activity a = open(GathereThirty.class);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
