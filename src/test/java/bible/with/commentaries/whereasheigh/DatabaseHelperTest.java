/*
 * Runs DatabaseHelper inside a Robolectric app. Each test starts after Device.reset() and ends
 * with Device.stop(). Each test takes the helper from Device.database() and calls
 * acquireDatabase() before querying it. The first test checks what a first run leaves in the
 * preferences and in the static ready flag, then reads verses, maps books and toggles a mark. The
 * second test drops the bless table from the installed file and clears both ready flags. It then
 * calls Device.database() again and expects a verse of the day to be readable from bless.
 */
package bible.with.commentaries.whereasheigh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;

import bible.with.commentaries.Device;
import bible.with.commentaries.PhilistWorsh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.stop();
    }

    @Test
    public void firstRunCopiesTheAssetDatabaseAndReadsAVerse() throws Exception {
        DatabaseHelper database = Device.database();
        SharedPreferences prefs = PreferenceHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
        // databaseReady is static, which is why the second test sets it back to false itself
        // before asking for the database again.
        assertTrue(PhilistWorsh.databaseReady);
        assertTrue(prefs.getBoolean("isUpgraded", false));
        assertEquals(66, prefs.getInt("bookTotal", 0));

        database.acquireDatabase();
        Cursor verses = database.getVersesOfChapter(1, 1);
        // Chapter (1, 1) is expected to give 31 rows, and its first row's texto column holds the
        // opening verse of Genesis.
        assertEquals(31, verses.getCount());
        verses.moveToFirst();
        assertEquals("In the beginning God created the heaven and the earth.",
                verses.getString(verses.getColumnIndexOrThrow("texto")));
        // Book ids and book numbers map both ways; Genesis has two chapters here.
        assertEquals(10, database.getBookNumberById(1));
        assertEquals(1, database.getBookIdByNumber(10));
        assertEquals("Genesis", database.getBookNameByNumber(10));
        assertEquals(2, database.getChapterCount(1));
        // A verse marked in any colour counts as marked, and the toggle clears it.
        assertTrue(database.toggleMark("1", 5));
        assertTrue(database.isVerseMarked("1"));
        assertFalse(database.toggleMark("1", 5));
    }

    @Test
    public void anInstalledDatabaseGetsTheBlessTableAndAVerseOfTheDay() throws Exception {
        DatabaseHelper database = Device.database();
        database.acquireDatabase();
        SharedPreferences prefs = PreferenceHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
        // An older install: the file is there but bless.sql never ran.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                "data/data/bible.with.commentaries/databases/bible.db", null, 0);
        db.execSQL("DROP TABLE bless");
        db.close();
        // Both the stored isUpgraded flag and the static ready flag are cleared, so the next
        // Device.database() call is expected to build the bless table again.
        prefs.edit().putBoolean("isUpgraded", false).commit();
        PhilistWorsh.databaseReady = false;
        // The returned helper is not kept; the queries below go through the helper object fetched
        // at the start of the test.
        Device.database();

        ArrayList<String> verse = database.getRandomBless();
        // [verse, book id, chapter, book name, text] of a row of bless.sql
        assertEquals(5, verse.size());
        // Index 1 of the row is a book id, but getVerse is called here with a book number, so the
        // id goes through getBookNumberById first.
        Cursor row = database.getVerse(database.getBookNumberById(Integer.parseInt(verse.get(1))),
                Integer.parseInt(verse.get(2)), Integer.parseInt(verse.get(0)));
        assertTrue(row.moveToFirst());
        // The book name stored in the bless row must equal the name looked up by the same book id.
        assertEquals(database.getBookName(Integer.parseInt(verse.get(1))), verse.get(3));
    }
}
