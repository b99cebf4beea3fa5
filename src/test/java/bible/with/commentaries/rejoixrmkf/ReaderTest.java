/*
 * Robolectric tests start the chapter grid and the reader with intents built as their callers
 * build them. They then check list rows, shared preferences, database rows, started intents,
 * dialogs, the clipboard and the speech shadow. Before each test, setUp resets the Device helper
 * and acquires its database, and tearDown stops the helper, so no state carries over. read and
 * show open a reader and wait for its list. view, text and vis look up a view inside a row, while
 * menu, pick and sheet drive the row menu and the colour sheet. Each call to started pops the next
 * activity the application launched, so the assertions consume intents in launch order.
 */
package bible.with.commentaries.rejoixrmkf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import bible.with.commentaries.Device;
import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.R;
import bible.with.commentaries.whereasheigh.SanctAbsent;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The chapter grid (WildernRejoici) and the reader (ChildrePriest), opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTest.Engine.class)
public class ReaderTest {

    /** A speech engine as on a device: a null text is refused, and it speaks until stopped. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Refuses a null text with ERROR and leaves it unrecorded; any other text goes to
         * ShadowTextToSpeech, which adds it to the spoken list read by the tests.
         */
        @Implementation
        protected int speak(CharSequence text, int mode, Bundle params, String id) {
            return text == null ? TextToSpeech.ERROR : super.speak(text, mode, params, id);
        }

        /**
         * True only once something has been spoken and the shadow is not in its stopped state.
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    /**
     * Expected text of Genesis 1:1; the tests compare it with verse rows, the clipboard, spoken
     * text and the image screen.
     */
    private static final String VERSE1 = "In the beginning God created the heaven and the earth.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file in which the activities keep "last" plus a book name, lastBook, fontSize and
     * modType, as the assertions read them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    private DatabaseHelper db;
    /**
     * The reader under test and its verse list; show replaces both whenever a new reader is
     * started.
     */
    private ChildrePriest r;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        db = Device.database();
        // Acquired once, the database serves the direct reads and writes the tests make beside the
        // activities, such as saveNote, getNote, isVerseBis and getVersesOfChapter.
        db.acquireDatabase();
    }

    /** The process ends: the next test's application and reader start afresh. */
    @After
    public void tearDown() {
        Device.stop();
    }

    /**
     * Book, Chap, ChapQuant and BookName name the chapter: read(1, 1, 0, 2, "Genesis") opens
     * chapter 1 of 2. Ver is 0 everywhere except the Jude link test, which passes 14 and reads row
     * 13.
     */
    private void read(int book, int chap, int ver, int quant, String name) throws Exception {
        Intent intent = new Intent(app, ChildrePriest.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("Ver", ver).putExtra("ChapQuant", quant).putExtra("BookName", name).putExtra("Daily", 0);
        show((ChildrePriest) Device.start(intent));
    }

    private void show(ChildrePriest reader) throws Exception {
        r = reader;
        list = r.findViewById(android.R.id.list);
        // The list fills asynchronously, so up to 50 idle rounds are run. If it stays empty, the
        // loop gives up and the later row lookups fail instead.
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) Device.idle();
    }

    private static void idle() throws Exception {
        // Five rounds let work posted by a click, and work posted by that work, run before the
        // assertions.
        for (int i = 0; i < 5; i++) Device.idle();
    }

    private View view(int row, int id) {
        // A ListView holds children only for visible rows, so the adapter position is shifted by
        // the first visible one. After setSelection(13) with row 13 on top, view(13, id) reads
        // child 0. A row that is off screen gives a null child.
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
    }

    private int vis(int row, int id) {
        return view(row, id).getVisibility();
    }

    private String text(int row, int id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    private static String place(Intent i) {
        // Ver is left out and checked on its own; missing int extras read as 0. For example, Book
        // 1, Chap 2, ChapQuant 2, Genesis gives "1 2 2 Genesis".
        return i.getIntExtra("Book", 0) + " " + i.getIntExtra("Chap", 0) + " " + i.getIntExtra("ChapQuant", 0)
                + " " + i.getStringExtra("BookName");
    }

    private Intent started() {
        // Returns null once every launched intent has been taken, and startedClass then fails on
        // it.
        return shadowOf(app).getNextStartedActivity();
    }

    private String startedClass() {
        return started().getComponent().getClassName();
    }

    /** Opens a row's context menu by its "more" button and taps the item. */
    private void menu(int row, int id) throws Exception {
        // The "more" button of a row opens the menu as an AlertDialog, which pick then reads as
        // the latest dialog.
        view(row, R.id.bhusbandForasmu).performClick();
        pick(id);
        idle();
    }

    /** Taps an item of the open context menu. */
    private void pick(int id) {
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by id rather than position, so the order of the menu does not
            // matter.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // A null view is passed; the position and id alone select the item.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // A missing item fails the test with its id rather than tapping nothing.
        throw new AssertionError("not in the menu: " + id);
    }

    /** Taps a row: on a verse without highlight the colour sheet opens; taps one of its buttons. */
    private void sheet(int row, int id) throws Exception {
        // The row is used directly as a child index, so this only holds while row 0 is the first
        // visible row. An id of 0 taps the row and presses no button; on a highlighted verse that
        // clears the mark, as favouriteAndTenColours checks.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        if (id != 0) dialog().findViewById(id).performClick();
        idle();
    }

    private static Dialog dialog() {
        // Always the newest dialog shown, so it must be read right after the click that opened it.
        return ShadowDialog.getLatestDialog();
    }

    private String clip() {
        // Reads the first item of the primary clip; an empty clipboard throws here.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Home, favourites, notes, highlighted, daily, random, settings, remove ads: each opens its screen. */
    private void opens(Activity activity, int... items) {
        // Matched to the item ids by index, with daily and random both expected to open
        // AssyriaDistr. Both callers pass eight ids; a ninth would run past the array.
        Class<?>[] screens = {GentileReigned.class, GathereThirty.class, SixteeBitter.class, PortrayHjrpf.class,
                AssyriaDistr.class, AssyriaDistr.class, SanctAbsent.class, InhabiHimsel.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem reports whether the activity handled the item.
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), startedClass());
        }
    }

    private GridView grid(int book, String name) throws Exception {
        // Book and BookName are the only extras the grid is given; it waits up to 50 idle rounds
        // for its cells, as show does for the reader.
        Activity activity = Device.start(new Intent(app, WildernRejoici.class).putExtra("Book", book).putExtra("BookName", name));
        GridView grid = activity.findViewById(R.id.kikhoJoined);
        for (int i = 0; i < 50 && grid.getChildCount() == 0; i++) Device.idle();
        return grid;
    }

    private static TextView cell(GridView grid, int position) {
        // Cells are looked up by child index, which matches the position here because every cell
        // of the short grid is laid out.
        return grid.getChildAt(position).findViewById(R.id.yjohananChase);
    }

    @Test
    public void gridMarksLastReadTapOpensReader() throws Exception {
        // Chapter 2 is stored as last read before the grid opens. Cell 1 (chapter 2) is then drawn
        // white and cell 0 is not.
        prefs.edit().putString("lastGenesis", "2").apply();
        GridView grid = grid(1, "Genesis");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("1 2", cell(grid, 0).getText() + " " + cell(grid, 1).getText());
        // Opened without a book, the grid stays empty and the screen stands.
        Device.start(new Intent(app, WildernRejoici.class));
        // These checks still read the first grid, not the screen started without a book.
        assertEquals(Color.WHITE, cell(grid, 1).getCurrentTextColor());
        assertTrue(cell(grid, 0).getCurrentTextColor() != Color.WHITE);
        // Tapping chapter 1 opens the reader at chapter 1 of 2 and stores "1", replacing the "2"
        // set above.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        assertEquals("1 1 2 Genesis", place(started()));
        assertEquals("1", prefs.getString("lastGenesis", null));
    }

    @Test
    public void gridBookPickerAndMenu() throws Exception {
        WildernRejoici activity = (WildernRejoici) grid(1, "Genesis").getContext();
        // The same custom action-bar view id opens the book picker here and the chapter picker in
        // the reader.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.oinfidelMoney).performClick();
        Dialog dialog = dialog();
        GridView books = dialog.findViewById(R.id.teyesTeach);
        // The dialog's grid is not laid out on its own; measuring and laying it out on a 1080 by
        // 4000 area creates child 7, which would otherwise be null.
        books.measure(0, 0);
        books.layout(0, 0, 1080, 4000);
        assertEquals(66, books.getAdapter().getCount());
        // Genesis, the open book, is the checked cell at position 0.
        assertEquals(0, books.getCheckedItemPosition());
        // Position 7 is Ruth, book 8. The new grid gets no chapter extras, so place shows "8 0 0".
        books.performItemClick(books.getChildAt(7), 7, books.getAdapter().getItemId(7));
        Intent ruth = started();
        assertEquals(WildernRejoici.class.getName(), ruth.getComponent().getClassName());
        assertEquals("8 0 0 Ruth", place(ruth));
        assertEquals(8, prefs.getInt("lastBook", 0));
        // Picking a book stores lastBook and closes the picker.
        assertTrue(!dialog.isShowing());

        opens(activity, R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_daily,
                R.id.menu_random, R.id.menu_settings, R.id.menu_ads);
        // The night item stores modType 2; 1 is only the default used when the key is missing.
        shadowOf(activity).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 1));
    }

    @Test
    public void versesNumbersCommentsSubheadingsNotesOnOff() throws Exception {
        // Stored before the reader opens, so row 0 shows it. getNote in noteAddedChangedDeleted
        // uses the same 10, 1, 1 arguments.
        db.saveNote(10, 1, 1, "My note");
        read(1, 1, 0, 2, "Genesis");
        // Each of the 31 verses of Genesis 1 is one row.
        assertEquals(31, list.getCount());
        assertEquals("1", text(0, R.id.othirtiLikewis));
        assertEquals(VERSE1, text(0, R.id.hconsumNepht));
        // Only row 0 carries the subheading and the comment; row 1 hides both with GONE.
        assertEquals("The Creation", text(0, R.id.fvfnriReturn));
        assertTrue(text(0, R.id.lsacriZeboii).startsWith("The opening words"));
        assertEquals("My note", text(0, R.id.pportersPerpet));
        assertEquals(View.GONE, vis(1, R.id.lsacriZeboii));
        assertEquals(View.GONE, vis(1, R.id.fvfnriReturn));

        // The comments button, then the note and numbers items, switch those parts off.
        r.findViewById(R.id.comments).performClick();
        shadowOf(r).clickMenuItem(R.id.note);
        shadowOf(r).clickMenuItem(R.id.numbers);
        idle();
        assertEquals(View.GONE, vis(0, R.id.lsacriZeboii));
        assertEquals(View.GONE, vis(0, R.id.pportersPerpet));
        // Numbers become INVISIBLE rather than GONE, so their column keeps its space.
        assertEquals(View.INVISIBLE, vis(0, R.id.othirtiLikewis));

        // Comments switched off by the button come back through the comen item.
        shadowOf(r).clickMenuItem(R.id.comen);
        idle();
        assertEquals(View.VISIBLE, vis(0, R.id.lsacriZeboii));
    }

    @Test
    public void prevNextByButtonsAndSwipesAcrossBooks() throws Exception {
        // 3 John is a one-chapter book. Next and prev cross into books 65 and 63, each given
        // ChapQuant 1, and each started() takes one of the two intents.
        read(64, 1, 0, 1, "3 John");
        r.findViewById(R.id.next).performClick();
        assertEquals("65 1 1 Jude", place(started()));
        r.findViewById(R.id.prev).performClick();
        assertEquals("63 1 1 2 John", place(started()));

        read(1, 1, 0, 2, "Genesis");
        // A swipe to the left over the text of verse 2.
        View verse = view(1, R.id.hconsumNepht);
        int[] at = new int[2];
        int[] origin = new int[2];
        verse.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Coordinates are made relative to the list: x at the left edge of the verse 2 text, y at
        // its middle.
        float x = at[0] - origin[0], y = at[1] - origin[1] + verse.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down 5 pixels inside the right edge, a move to the middle, then up 5 pixels from the
        // left edge. This leftward swipe across nearly the whole width leads to chapter 2.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + verse.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + verse.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 5, y, 0));
        Intent next = started();
        assertEquals("1 2 2 Genesis", place(next));
        assertEquals("2", prefs.getString("lastGenesis", null));
        show((ChildrePriest) Device.start(next));
        // Genesis 2 has 25 verses.
        assertEquals(25, list.getCount());
        r.findViewById(R.id.prev).performClick();
        assertEquals("1 1 2 Genesis", place(started()));
        // Going back also rewrites the last-read chapter to "1".
        assertEquals("1", prefs.getString("lastGenesis", null));
    }

    @Test
    public void chapterPickerAndTextSize() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        r.getSupportActionBar().getCustomView().findViewById(R.id.oinfidelMoney).performClick();
        GridView chapters = dialog().findViewById(R.id.fsepulcCalamit);
        chapters.measure(0, 0);
        chapters.layout(0, 0, 1000, 1000);
        // One cell per chapter, from ChapQuant 2; position 1 is chapter 2.
        assertEquals(2, chapters.getAdapter().getCount());
        chapters.performItemClick(chapters.getChildAt(1), 1, chapters.getAdapter().getItemId(1));
        assertEquals("1 2 2 Genesis", place(started()));
        assertEquals("2", prefs.getString("lastGenesis", null));

        // The text button opens the size dialog with a seek bar.
        r.findViewById(R.id.text).performClick();
        Dialog dialog = dialog();
        ((SeekBar) dialog.findViewById(R.id.ygcqoyThrees)).setProgress(5);
        dialog.findViewById(R.id.ok).performClick();
        // Progress 5 is stored as fontSize 5, and the reader restarts itself at the same chapter.
        assertEquals(5, prefs.getInt("fontSize", 0));
        Intent again = started();
        assertEquals("1 1 2 Genesis", place(again));
        Device.start(again);
        // After that restart, progress 5 shows up as a configuration fontScale of 1.5.
        assertEquals(1.5f, app.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void searchMarksTheHitsInTheChapter() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        // This button opens the AppCompat SearchView, whose edit field is search_src_text.
        r.findViewById(R.id.gmorniAchzib).performClick();
        idle();
        EditText search = r.findViewById(androidx.appcompat.R.id.search_src_text);
        search.setText("light");
        idle();
        // Typing filters the list to the 8 verses containing "light". The first is verse 3, where
        // the word occurs twice, so it carries two highlight spans.
        assertEquals(8, list.getCount());
        assertEquals("3", text(0, R.id.othirtiLikewis));
        Spanned verse = (Spanned) ((TextView) view(0, R.id.hconsumNepht)).getText();
        assertEquals(2, verse.getSpans(0, verse.length(), BackgroundColorSpan.class).length);
        // The text is looked for as it is written: the full stop is no wildcard.
        search.setText("light.");
        idle();
        assertEquals(1, list.getCount());
        assertEquals("3", text(0, R.id.othirtiLikewis));
        // An empty query brings back all 31 rows.
        search.setText("");
        idle();
        assertEquals(31, list.getCount());
    }

    private static Engine engine() {
        // The cast holds only because @Config installs Engine for TextToSpeech. The shadow belongs
        // to the newest engine, so after a reader makes a new one, this follows it.
        return (Engine) Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private void play() {
        r.findViewById(R.id.sound).performClick();
        // The test delivers SUCCESS to the init listener itself, so speaking starts at a point it
        // controls.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void readsAloudInChosenLanguageAndVoice() throws Exception {
        // The voice name read back below is the first semicolon field of the stored voice string.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "en_US")
                .putString("pref_audio_voices", "en-us-x-male;en_US;400;200;false;[local]").apply();
        read(1, 1, 0, 2, "Genesis");
        play();
        // The first three utterances are the header, the subheading and verse 1.
        assertEquals("[Genesis 1, The Creation, " + VERSE1 + "]", engine().getSpokenTextList().subList(0, 3).toString());
        assertEquals(Locale.US, engine().getCurrentLanguage());
        assertEquals("en-us-x-male", engine().getCurrentVoice().getName());
        // The header, verse 1 and their pauses are read; stopped, the reading goes on at verse 2.
        for (String id : new String[] {"Header", "Silence", "Chapter", "Silence"}) {
            // Completions are reported in utterance order, each id once, as the engine would send
            // them.
            engine().getUtteranceProgressListener().onDone(id);
        }
        r.findViewById(R.id.sound).performClick();
        assertTrue(engine().isStopped());
        // The count is kept so that get(spoken) is the first utterance after the resume.
        int spoken = engine().getSpokenTextList().size();
        r.findViewById(R.id.sound).performClick();
        assertTrue(engine().getSpokenTextList().get(spoken).startsWith("And the earth was without form"));
        // A third click stops the reading again before the row menu is used.
        r.findViewById(R.id.sound).performClick();

        menu(2, R.id.listen);
        // Listening to row 2 speaks the reference of verse 3, then its text.
        assertTrue(engine().getSpokenTextList().contains("Genesis 1 3"));
        assertEquals("And God said, Let there be light: and there was light.", engine().getLastSpokenText());
    }

    @Test
    public void speechErrorAndEngineReleasedByAnotherReader() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        play();
        // The engine reports an error from its own thread.
        Engine current = engine();
        Throwable[] thrown = new Throwable[1];
        // Any exception the listener throws on the engine's thread lands in thrown, and the test
        // requires there to be none.
        Thread engineThread = new Thread(() -> current.getUtteranceProgressListener().onError("Chapter"));
        engineThread.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
        engineThread.start();
        engineThread.join();
        // One idle round runs the work the handler posted to the main thread, which shows the
        // toast.
        Device.idle();
        assertNull(thrown[0]);
        assertEquals(app.getResources().getStringArray(R.array.bsanctiRefine)[0], ShadowToast.getTextOfLatestToast());

        // Another reader takes the engine and releases it on back: this one starts a new engine.
        play();
        // The first reader is kept so its button can be pressed after the second reader has gone.
        ChildrePriest first = r;
        r.findViewById(R.id.next).performClick();
        show((ChildrePriest) Device.start(started()));
        play();
        // The second reader took the engine by playing and releases it on back. The first reader's
        // next click must then create a new TextToSpeech.
        r.onBackPressed();
        TextToSpeech released = ShadowTextToSpeech.getLastTextToSpeechInstance();
        first.findViewById(R.id.sound).performClick();
        assertTrue(released != ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private int mark(int row) {
        // Reads the stored mark of Genesis 1 straight from the database; row n is verse n plus
        // one. The cursor is closed before returning.
        Cursor verses = db.getVersesOfChapter(1, 1);
        verses.moveToPosition(row);
        int mark = verses.getInt(verses.getColumnIndexOrThrow("mark"));
        verses.close();
        return mark;
    }

    @Test
    public void favouriteAndTenColours() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        menu(0, R.id.fav);
        assertTrue(db.isVerseBis("1"));
        // A favourite verse is shown in italics.
        assertEquals(Typeface.ITALIC, ((TextView) view(0, R.id.hconsumNepht)).getTypeface().getStyle());
        menu(0, R.id.fav);
        assertTrue(!db.isVerseBis("1"));

        // Order matters: the colour at index i stores mark i + 1, so gray is 1, yellow 6 and brown
        // 10.
        int[] colours = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue, R.id.yellow,
                R.id.orange, R.id.violet, R.id.green, R.id.brown};
        for (int i = 0; i < colours.length; i++) {
            sheet(1, colours[i]);
            assertEquals(i + 1, mark(1));
            // Tapping a highlighted verse clears its mark to 0 without showing the sheet.
            sheet(1, 0);
            assertEquals(0, mark(1));
        }
        // A favourite, and at once the menu of verse 3: the reload after the favourite lands while
        // that menu is open, and its mark entry still clears verse 3.
        sheet(2, R.id.yellow);
        view(0, R.id.bhusbandForasmu).performClick();
        // No idle follows this pick, so the reload caused by the favourite is still pending when
        // the next menu opens.
        pick(R.id.fav);
        view(2, R.id.bhusbandForasmu).performClick();
        idle();
        pick(R.id.mark);
        idle();
        assertEquals(0, mark(2));
    }

    @Test
    public void colourSheetActions() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        sheet(0, R.id.txt_favorites);
        assertTrue(db.isVerseBis("1"));
        // The sheet copies the bare verse text, while the row menu's copy adds the reference.
        sheet(0, R.id.txt_copy);
        assertEquals(VERSE1, clip());
        sheet(0, R.id.cneriaNatio);
        // The share action goes through a chooser, whose wrapped intent holds the text and
        // subject.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1\n"));
        assertEquals("Bible verse", share.getStringExtra(Intent.EXTRA_SUBJECT));
        sheet(0, R.id.txt_img);
        assertEquals(1, started().getIntExtra("v_number", 0));
    }

    private void note(String text) {
        // Types into the latest dialog's edit field, which has the same id as a row's note text,
        // and confirms.
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.pportersPerpet)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void noteAddedChangedDeleted() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        menu(0, R.id.note);
        // Delete is disabled while the verse has no note.
        assertTrue(!dialog().findViewById(R.id.delete).isEnabled());
        note("First");
        // The stored value begins with the text followed by a bar.
        assertTrue(db.getNote(10, 1, 1).startsWith("First|"));
        Intent back = started();
        // Saving restarts the reader with From set to 1, and show rebinds r and list to it.
        assertEquals(1, back.getIntExtra("From", 0));
        show((ChildrePriest) Device.start(back));
        assertEquals("First", text(0, R.id.pportersPerpet));

        // Tapping the note text opens the dialog filled with the current note.
        view(0, R.id.pportersPerpet).performClick();
        assertEquals("First", ((EditText) dialog().findViewById(R.id.pportersPerpet)).getText().toString());
        note("Second");
        assertTrue(db.getNote(10, 1, 1).startsWith("Second|"));

        menu(0, R.id.note);
        dialog().findViewById(R.id.delete).performClick();
        // Deleting removes the row, so getNote returns null.
        assertNull(db.getNote(10, 1, 1));
    }

    @Test
    public void copyAndShare() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        menu(0, R.id.copy);
        String copied = clip();
        // The copy format is the reference line and then the verse in quotes. It is kept to
        // compare with the shared text.
        assertTrue(copied.startsWith("Genesis 1:1\n\"" + VERSE1));
        menu(0, R.id.copycom);
        assertTrue(clip().startsWith("The opening words"));

        menu(0, R.id.share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(copied, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Bible verse", share.getStringExtra(Intent.EXTRA_SUBJECT));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the com.whatsapp package makes the whats item target it; that text starts
        // with the reference between asterisks.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        menu(0, R.id.whats);
        Intent wa = started();
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*"));

        menu(0, R.id.face);
        assertEquals(FacebookActivity.class.getName(), startedClass());
        // This row button and the face menu item both open FacebookActivity.
        view(0, R.id.qremembOverflo).performClick();
        assertEquals(FacebookActivity.class.getName(), startedClass());

        menu(0, R.id.share_as_img);
        Intent image = started();
        // The image intent names the verse by from, verse, chapter and book id, all 1 for Genesis
        // 1:1.
        assertEquals("verse 1 1 1", image.getStringExtra("from") + " " + image.getIntExtra("v_number", 0) + " "
                + image.getIntExtra("c_number", 0) + " " + image.getIntExtra("b_id", 0));
        Activity picture = Device.start(image);
        idle();
        // The image screen shows the verse in quotes.
        assertEquals("\"" + VERSE1 + "\"", ((TextView) picture.findViewById(R.id.msecondJerusa)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verseLinkOpensPassage() throws Exception {
        // NATIVE graphics give real text layout, so the link's offset maps to a pixel. Ver 14
        // opens at verse 14, and setSelection(13) keeps its row on screen.
        read(65, 1, 14, 1, "Jude");
        list.setSelection(13);
        idle();
        TextView comment = (TextView) view(13, R.id.lsacriZeboii);
        Spanned spanned = (Spanned) comment.getText();
        // Offset of the first link in the comment.
        int start = spanned.getSpanStart(spanned.getSpans(0, spanned.length(), URLSpan.class)[0]);
        Layout layout = comment.getLayout();
        int line = layout.getLineForOffset(start);
        int x = 0;
        while (layout.getOffsetForHorizontal(line, x) <= start) x++;
        // Layout coordinates exclude padding, so it is added to reach view coordinates; y is the
        // middle of the line.
        x += comment.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + comment.getTotalPaddingTop();
        long t = SystemClock.uptimeMillis();
        comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        comment.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent passage = started();
        assertEquals(ChildrePriest.class.getName(), passage.getComponent().getClassName());
        // The link opens Genesis chapter 2 of 2 at verse 7.
        assertEquals("1 2 2 Genesis", place(passage));
        assertEquals(7, passage.getIntExtra("Ver", 0));
    }

    @Test
    public void readerMenu() throws Exception {
        read(1, 1, 0, 2, "Genesis");
        // The reader uses its own ids for home, favourites, notes and highlighted, yet opens the
        // same eight screens as the grid.
        opens(r, R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_daily,
                R.id.menu_random, R.id.menu_settings, R.id.menu_ads);
        shadowOf(r).clickMenuItem(R.id.chapters);
        // These menu items open the same dialogs as the action-bar and text buttons, identified by
        // the grid and seek bar inside them.
        assertTrue(dialog().findViewById(R.id.fsepulcCalamit) != null);
        shadowOf(r).clickMenuItem(R.id.text_size);
        assertTrue(dialog().findViewById(R.id.ygcqoyThrees) != null);
        // The home button opens GentileReigned, as the init menu item does.
        r.findViewById(R.id.home).performClick();
        assertEquals(GentileReigned.class.getName(), startedClass());
        shadowOf(r).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 1));
    }
}
