/*
 * Wraps a prebuilt SQLite Bible database that is copied from the app's assets and opened directly
 * by path, not through the helper's create and upgrade callbacks. It holds verses, books,
 * commentaries, subheadings, notes and a bless table. A single shared instance holds one
 * connection, which acquireDatabase and releaseDatabase open and close by reference count. Most
 * query methods use that field directly and assume it is open, while the book lookups open it
 * themselves when needed. checkUpgrade runs first: it either marks the database ready at once or
 * runs a background task that copies the file or loads the bless statements before setting
 * PhilistWorsh.databaseReady. Verse rows are keyed by book id, while notes, comments, subheadings
 * and the bless table use book numbers, so getVerse converts through getBookIdByNumber.
 */
package bible.with.commentaries.whereasheigh;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

@SuppressWarnings("All")
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Process-wide instance created lazily by getInstance; the context passed on the first call is
	 * the one kept.
	 */
	private static DatabaseHelper instance;

	/**
	 * Same value as ID; both name the _id column and are used interchangeably.
	 */
	public static final String ID_COLUMN = "_id";

	public static final String VERSICULOS = "versiculos";
	public static final String COMENTARIOS = "comentarios";
	public static final String LIBROS = "libros";
	public static final String NOTAS = "notas";
	public static final String BLESS = "bless";
	public static final String BOOK_NUMBER = "book_number";
	public static final String CHAPTER_NUMBER_FROM = "chapter_number_from";
	public static final String VERSE_NUMBER_FROM = "verse_number_from";

	public static final String ID = "_id";
	public static final String NUMERO = "numero";
	public static final String CAPITULO = "capitulo";
	public static final String LIBRO = "libro";
	public static final String TEXTO = "texto";
	public static final String TEXT = "text";
	public static final String NOMBRE = "nombre";
	public static final String BIS = "bis";
	public static final String MARK = "mark";

	/**
	 * Same value as CAPITULO; used where chapters are grouped or counted.
	 */
	public static final String CAPITULO_ALT = "capitulo";

	/**
	 * The one shared connection. acquireDatabase opens it and it closes when the open count
	 * returns to zero; most query methods dereference it without checking, so it must already be
	 * open when they run.
	 */
	private SQLiteDatabase database;

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Copy of the isUpgraded preference, read at construction and read again by loadBlessSql and
	 * getRandomBless, because the background task may change the preference after construction.
	 */
	private boolean upgraded;
	private final PreferenceHelper utils = PreferenceHelper.INSTANCE;

	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

	/**
	 * Number of acquireDatabase calls not yet matched by releaseDatabase; only the steps from 0 to
	 * 1 and from 1 to 0 open or close the connection.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	/**
	 * Background step of checkUpgrade: it does the file work off the main thread, then on the main
	 * thread publishes readiness and caches the book count.
	 */
	private class UpgradeTask extends AsyncTask<Void, Void, Void> {

		UpgradeTask(DatabaseHelper db) {
		}

		@Override
		protected Void doInBackground(Void... args) {
			// A missing or unopenable file gets a fresh copy from assets, and isUpgraded is set
			// right after, so loadBlessSql is not run for a fresh copy.
			if (!databaseFileExists()) {
				copyDatabaseFromAssets();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			} else {
				// An existing file may lack the bless table; loadBlessSql does nothing once
				// isUpgraded is true.
				loadBlessSql();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground returns, so databaseReady becomes true
			// only after the file work is done.
			prefs.edit().putBoolean("etmifrAccepta", true).apply();
			PhilistWorsh.databaseReady = true;
			// cache the book count once
			if (prefs.getInt("bookTotal", 0) == 0) {
				// getBookCount needs an open connection, so it is acquired and released around the
				// call; a count of 0 leaves the cache unset and it is tried again next time.
				acquireDatabase();
				prefs.edit().putInt("bookTotal", getBookCount()).apply();
				releaseDatabase();
			}
		}

	}

	/**
	 * Synchronized so two threads cannot both see null and build two helpers with separate
	 * connections and counters.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Closes the shared connection regardless of openCount, then lets the base helper close its
	 * own.
	 */
	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	public DatabaseHelper(Context context) {
		// Version 1 here matches the user version that databaseFileExists stamps on the file.
		super(context,"bible.db", null, 1);
		this.context = context;
		prefs = utils.getPreferences(context);
		// Read once here; checkUpgrade relies on this value for its fast path.
		this.upgraded = prefs.getBoolean("isUpgraded", false);
		// Loads the accent setting into the shared PhilistWorsh.accentMode used by every
		// applyTextMode call, with DEFAULT when unset.
		PhilistWorsh.accentMode = prefs.getString("rwithoutStreets", "DEFAULT");
		File f = context.getDatabasePath("bible.db");
		if (f != null) {
			String string = String.valueOf(f);
		}
	}

	/**
	 * Left empty: the database file comes from assets and is opened by path, not built through
	 * this callback.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void acquireDatabase() {
		// Only the first holder opens the connection; later calls just raise the count. If opening
		// fails the error is logged, database keeps its old value, and the count stays raised.
		if (openCount.incrementAndGet() == 1) {
			try {
				database =
						SQLiteDatabase.openDatabase(
								"data/data/bible.with.commentaries/databases/bible.db",
								null, SQLiteDatabase.OPEN_READWRITE);
				// Switches the file to write-ahead logging, so reads can go on while a write
				// transaction is open.
				database.execSQL("PRAGMA journal_mode=WAL;");
			} catch (SQLiteException e) {
				analytics.logEvent(context, "DB Helper", "Open db", "Error: " + e);
			}
		}
	}

	public void releaseDatabase() {
		// Only the last release closes the connection. The field is not cleared, so isDatabaseOpen
		// then reports false through isOpen rather than through null.
		if (openCount.decrementAndGet() == 0) {
			if (database != null) {
				database.close();
			}
		}
	}

	public boolean isDatabaseOpen() {
		// False before the first open and after the last release has closed the connection.
		return database != null && database.isOpen();
	}

	public void checkUpgrade() {
		// Fast path when both the file and the upgraded flag exist; otherwise UpgradeTask does the
		// file work, and readiness is set only when it finishes.
		if (databaseFileExists() && upgraded) {
			prefs.edit().putBoolean("etmifrAccepta", true).apply();
			PhilistWorsh.databaseReady = true;
		} else {
			new UpgradeTask(this).execute();
		}
	}

	private void loadBlessSql() {
		// Read again so that a flag set since construction is honoured.
		upgraded = prefs.getBoolean("isUpgraded", false);
		if (!upgraded) {
			try {
				acquireDatabase();
				// All statements run in one transaction, so the table and its rows are written
				// together instead of one commit per line.
				database.beginTransactionNonExclusive();
				database.execSQL("CREATE TABLE IF NOT EXISTS " + BLESS +
						" (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
				// Each line of bless.sql goes to execSQL as one statement, so every statement in
				// the asset must fit on a single line.
				String contents = readStream(context.getResources().getAssets().open("bless.sql"));
				Scanner scanner = new Scanner(contents);
				String statement = null;
				while (scanner.hasNextLine()) {
					statement = scanner.nextLine();
					database.execSQL(statement);
				}
				scanner.close();
			} catch (IOException e) {
				analytics.logEvent(context, "DB Helper", "Add update", "Error: " + e);
				e.printStackTrace();
			} finally {
				// The finally block commits and sets isUpgraded even after an IOException, so
				// whatever ran before the error is kept and the load is not tried again.
				database.setTransactionSuccessful();
				database.endTransaction();
				releaseDatabase();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			}
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text in 2048-character chunks and closes the stream even
	 * when reading fails.
	 */
	private static String readStream(InputStream is) throws IOException {
		StringWriter sw = new StringWriter();
		char[] buffer = new char[2048];
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sw.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return sw.toString();
	}

	/**
	 * Copies the bundled bible.db byte for byte over the fixed path in 1024-byte chunks; an I/O
	 * failure is logged and rethrown as an Error, which stops the background task.
	 */
	private void copyDatabaseFromAssets() {
		try {
			InputStream mInput = context.getAssets().open("bible.db");
			String outFileName = "data/data/bible.with.commentaries/databases/bible.db";
			// The databases folder doesn't exist before the app's first database.
			new File(outFileName).getParentFile().mkdirs();
			OutputStream mOutput = new FileOutputStream(outFileName);
			byte[] mBuffer = new byte[1024];
			int mLength;
			// Stops at end of stream, where read returns -1.
			while ((mLength = mInput.read(mBuffer)) > 0) {
				mOutput.write(mBuffer, 0, mLength);
			}
			mOutput.flush();
			mOutput.close();
			mInput.close();
		} catch (IOException e) {
			analytics.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
			throw new Error("Problem copying database from resource file: " + e.getMessage());
		}
	}

	/**
	 * Reports whether the file at the fixed path exists and opens as a SQLite database; the test
	 * connection is closed before returning.
	 */
	private boolean databaseFileExists() {
		SQLiteDatabase db = null;
		boolean mDatabaseOK = false;
		try {
			File dbFile = new File("data/data/bible.with.commentaries/databases/bible.db");
			// A missing path or a directory returns false without an attempt to open it.
			if (!dbFile.exists() || dbFile.isDirectory()) {
				return mDatabaseOK;
			}
			db =
					SQLiteDatabase.openDatabase(
							"data/data/bible.with.commentaries/databases/bible.db", null,
							SQLiteDatabase.OPEN_READWRITE);

			// These calls write to the file: setVersion stamps user version 1, matching the
			// helper's constructor.
			db.setLocale(Locale.getDefault());
			db.setLockingEnabled(true);
			db.setVersion(1);
			mDatabaseOK = true;
		} catch (SQLiteException e) {
			analytics.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
		}

		if (db != null) {
			db.close();
		}
		// True whenever openDatabase returned a connection, even if a later setup call threw.
		return db != null;
	}

	/**
	 * Returns the books whose _id lies in the inclusive range from min to max, positioned on the
	 * first row; min 1 and max 5 give ids 1 to 5. Returns null if the connection cannot be opened.
	 */
	public Cursor getBooksRange(int min, int max) {

		String[] from = new String[] {ID_COLUMN, NOMBRE};
		Cursor cursor = null;

		if (database == null || !database.isOpen()) {
			// Opened here without a matching release, so the connection stays open for later
			// calls.
			acquireDatabase();
		}

		if (database != null && database.isOpen()) {
			cursor = database.query(
					LIBROS, from, ID_COLUMN + " BETWEEN " + min + " AND " + max, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		}
		return cursor;
	}

	/**
	 * Grouping by chapter yields one row per distinct chapter of the given book id; the connection
	 * must already be open.
	 */
	public Cursor getChaptersOfBook(int book) {
		String[] from = new String[] {ID_COLUMN, CAPITULO_ALT};
		String where = LIBRO + " = " + book;
		Cursor cursor = database.query(VERSICULOS, from, where, null, CAPITULO_ALT, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Builds an in-memory copy so each verse text goes through applyTextMode before callers see
	 * it. The source cursor is closed before returning.
	 */
	public Cursor getVersesOfChapter(int book, int chapter) {
		// Preferences are fetched again on each call and stored back in the shared field.
		prefs = utils.getPreferences(context);
		MatrixCursor newCursor = new MatrixCursor(new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK});

		String[] from = new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};
		String where = LIBRO + " = " + book + " AND " + CAPITULO + " = " + chapter;
		Cursor cursor = database.query(VERSICULOS, from, where, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			// A null query result gives an empty cursor instead of null, so callers can iterate
			// without a check.
			return newCursor;
		}

		String verseString = null;
		while (!cursor.isAfterLast()) {
			verseString = cursor.getString(cursor.getColumnIndexOrThrow(TEXTO));
			// Converted per verse with the current accentMode; a change of mode affects the next
			// call, not cursors already built.
			verseString = utils.applyTextMode(verseString, PhilistWorsh.accentMode);
			int _id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
			int versiculo = cursor.getInt(cursor.getColumnIndexOrThrow(NUMERO));
			int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow(CAPITULO));
			int numerolibro = cursor.getInt(cursor.getColumnIndexOrThrow(LIBRO));
			int isbis = cursor.getInt(cursor.getColumnIndexOrThrow(BIS));
			int mark = cursor.getInt(cursor.getColumnIndexOrThrow(MARK));
			newCursor.addRow(new Object[] {_id, versiculo, capitulo, numerolibro, verseString, isbis, mark});
			cursor.moveToNext();
		}
		cursor.close();

		return newCursor;
	}

	/**
	 * Counts the distinct chapters of a book id and caches the count under stemanXjdan_ plus the
	 * id. Zero means not cached, so a book with no verses is queried on every call. For example,
	 * id 3 with chapters 1 to 27 returns 27 and stores it.
	 */
	public int getChapterCount(int bookId) {
		int chapterCount = prefs.getInt("stemanXjdan_" + bookId, 0);

		if (chapterCount == 0) {
			if (database == null || !database.isOpen()) {
				acquireDatabase();
			}

			if (database != null && database.isOpen()) {
				Cursor rs = database.rawQuery(
						"SELECT count(DISTINCT " + CAPITULO_ALT + ") FROM " + VERSICULOS + " WHERE " + LIBRO + " = " + bookId,
						null);

				if (rs != null && rs.moveToFirst()) {
					chapterCount = rs.getInt(0);
					prefs.edit().putInt("stemanXjdan_" + bookId, chapterCount).apply();
				}

				if (rs != null) {
					rs.close();
				}
			}
		}
		return chapterCount;
	}

	/**
	 * Counts distinct _id values in libros and returns 0 when the connection field is null; it
	 * does not open the connection itself, which is why UpgradeTask acquires it first.
	 */
	public int getBookCount() {
		Cursor rs = null;
		int numberOfRows = 0;

		if (database != null) {
			rs = database.rawQuery("SELECT count(DISTINCT " + ID_COLUMN + ") FROM " + LIBROS, null);

			if (rs != null && rs.moveToFirst()) {
				numberOfRows = rs.getInt(0);
			}

			if (rs != null) {
				rs.close();
			}
		}
		return numberOfRows;
	}

	/**
	 * Looks up a name by book id (libros._id), unlike getBookNameByNumber, which looks up by
	 * book_number; the two cache under separate keys.
	 */
	public String getBookName(int bookId) {
		// A null string means not cached. Names are stored after applyTextMode has been applied,
		// so the cache keeps the converted text for the accentMode value in effect when it was
		// written.
		String bookName = prefs.getString("qparabUseth_" + bookId, null);

		if (bookName == null) {
			if (database == null || !database.isOpen()) {
				acquireDatabase();
			}

			if (database != null && database.isOpen()) {
				Cursor rs =
						database.rawQuery("SELECT " + NOMBRE + " FROM " + LIBROS + " WHERE " + ID + " = " + bookId, null);

				// Only a found row is cached; an unknown id returns null and is queried again next
				// time.
				if (rs != null && rs.moveToFirst()) {
					bookName = rs.getString(0);
					bookName = utils.applyTextMode(bookName, PhilistWorsh.accentMode);
					prefs.edit().putString("qparabUseth_" + bookId, bookName).apply();
				}

				if (rs != null) {
					rs.close();
				}
			}
		}
		return bookName;
	}

	/**
	 * The same lookup keyed by book_number, cached under elivedQxckg_ plus the number after
	 * applyTextMode, so a cached name keeps the mode that was in force when it was written.
	 */
	public String getBookNameByNumber(int bookNumber) {
		String bookName = prefs.getString("elivedQxckg_" + bookNumber, null);

		if (bookName == null) {
			if (database == null || !database.isOpen()) {
				acquireDatabase();
			}

			if (database != null && database.isOpen()) {
				Cursor rs =
						database.rawQuery(
								"SELECT " + NOMBRE + " FROM " + LIBROS + " WHERE " + BOOK_NUMBER + " = " + bookNumber, null);

				if (rs != null && rs.moveToFirst()) {
					bookName = rs.getString(0);
					bookName = utils.applyTextMode(bookName, PhilistWorsh.accentMode);
					prefs.edit().putString("elivedQxckg_" + bookNumber, bookName).apply();
				}

				if (rs != null) {
					rs.close();
				}
			}
		}

		return bookName;
	}

	/**
	 * Maps a book_number to libros._id, caching under ibakedExceedi_; 0 stands for not cached and
	 * is also what an unknown number returns.
	 */
	public int getBookIdByNumber(int bookNumber) {
		int bookId = prefs.getInt("ibakedExceedi_" + bookNumber, 0);

		if (bookId == 0) {
			if (database == null || !database.isOpen()) {
				acquireDatabase();
			}

			if (database != null && database.isOpen()) {
				Cursor rs =
						database.rawQuery(
								"SELECT " + ID + " FROM " + LIBROS + " WHERE " + BOOK_NUMBER + " = " + bookNumber, null);

				if (rs != null && rs.moveToFirst()) {
					bookId = rs.getInt(0);
					prefs.edit().putInt("ibakedExceedi_" + bookNumber, bookId).apply();
				}

				if (rs != null) {
					rs.close();
				}
			}
		}
		return bookId;
	}

	/**
	 * Reverse of getBookIdByNumber, cached under svqfjgBreadth_ plus the id, with the same meaning
	 * for 0.
	 */
	public int getBookNumberById(int bookId) {
		int bookNumber = prefs.getInt("svqfjgBreadth_" + bookId, 0);

		if (bookNumber == 0) {
			if (database == null || !database.isOpen()) {
				acquireDatabase();
			}

			if (database != null && database.isOpen()) {
				Cursor rs =
						database.rawQuery(
								"SELECT " + BOOK_NUMBER + " FROM " + LIBROS + " WHERE " + ID + " = " + bookId, null);

				if (rs != null && rs.moveToFirst()) {
					bookNumber = rs.getInt(0);
					prefs.edit().putInt("svqfjgBreadth_" + bookId, bookNumber).apply();
				}

				if (rs != null) {
					rs.close();
				}
			}
		}
		return bookNumber;
	}

	/**
	 * Verses whose bis flag is 1, positioned on the first row; the text comes back as stored,
	 * without applyTextMode.
	 */
	public Cursor getBisVerses() {
		String[] from = new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};
		Cursor cursor = database.query(VERSICULOS, from, BIS + " = 1", null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public Cursor getMarkedVerses() {
		String[] from = new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};

		// Any nonzero mark value counts, matching isVerseMarked.
		Cursor cursor = database.query(VERSICULOS, from, MARK + " != " + 0, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Picks one verse to show and returns five strings in order: verse number, book id, chapter,
	 * converted book name and converted text. An empty list means nothing was found; when the
	 * bless table is missing it is loaded and the empty list is returned.
	 */
	public ArrayList<String> getRandomBless() {
		Cursor blessCursor = null;
		Cursor verseCursor = null;
		ArrayList<String> tempArr = new ArrayList<String>();
		upgraded = prefs.getBoolean("isUpgraded", false);

		if (database != null) {
			if (upgraded && tableExists(database, BLESS)) {
				try {
					// Lowest sent count first, ties broken at random, so rows take turns: a row
					// with sent 2 is not picked while any row still has sent 1.
					blessCursor =
							database.rawQuery("SELECT * FROM " + BLESS + " ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
					if (blessCursor != null && blessCursor.moveToFirst()) {
						// Columns follow the CREATE TABLE in loadBlessSql: 0 id, 1 book, 2
						// chapter, 3 verse, 4 sent. The book is a book number, which getVerse
						// converts to an id.
						verseCursor = getVerse(blessCursor.getInt(1), blessCursor.getInt(2), blessCursor.getInt(3));
						if (verseCursor != null && verseCursor.moveToFirst()) {
							tempArr.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow(NUMERO)));
							tempArr.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow(LIBRO)));
							tempArr.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow(CAPITULO)));
							// LIBRO holds the book id, so the by-id getBookName is used here, not
							// the by-number lookup.
							tempArr.add(getBookName(Integer.parseInt(
									verseCursor.getString(verseCursor.getColumnIndexOrThrow(LIBRO)))));
							tempArr.add(utils.applyTextMode(
									verseCursor.getString(verseCursor.getColumnIndexOrThrow(TEXTO)),
									PhilistWorsh.accentMode)
							);
							ContentValues newUp = new ContentValues();
							// Raising sent puts this row behind the others for the next pick.
							newUp.put("sent", blessCursor.getInt(4) + 1);
							String where = "id=?";
							String[] whereArgs = new String[] {String.valueOf(blessCursor.getInt(0))};
							try {
								database.beginTransaction();
								database.update(BLESS, newUp, where, whereArgs);
								database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
							}
						}
					}

					if (verseCursor != null) {
						verseCursor.close();
					}
					if (blessCursor != null) {
						blessCursor.close();
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// retry a limited number of times when no verse was found
				if (tempArr.isEmpty() && (++PhilistWorsh.blessRetryCount) < 10) {
					// The counter lives in PhilistWorsh and only increases here, so the limit of
					// 10 applies across all calls together, not to each call.
					tempArr = getRandomBless();
				}
			} else {
				// Reached when the flag is false or the table is missing; loadBlessSql runs only
				// for a missing table, and it does nothing once isUpgraded is set.
				if (!tableExists(database, BLESS)) {
					loadBlessSql();
				}
			}
		}

		return tempArr;
	}

	/**
	 * Checks sqlite_master with a bound parameter, so the name is matched exactly and never
	 * spliced into SQL text; any entry with that tbl_name counts.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor =
				db.rawQuery(
						"select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
						new String[] {String.valueOf(tableName)});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	public Cursor searchVerses(int book, int chapter, String query) {
		// The alpha byte is masked off so the hex string holds only the colour; 0xFF336699 becomes
		// 0x336699 and the string 336699.
		int color = ContextCompat.getColor(context, R.color.cydmfkZveu) & 0x00ffffff;
		int background = ContextCompat.getColor(context, R.color.esleptGoods) & 0x00ffffff;
		String hex = Integer.toHexString(color);
		String hex2 = Integer.toHexString(background);
		MatrixCursor newCursor = new MatrixCursor(new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK});
		String verseString = null;
		int results = 0;
		// The texts have already gone through applyTextMode, so the search matches the displayed
		// text.
		Cursor cursor = getVersesOfChapter(book, chapter);

		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			return newCursor;
		}

		while (!cursor.isAfterLast()) {
			verseString = cursor.getString(cursor.getColumnIndexOrThrow(TEXTO));
			// The query is matched as plain text, case-insensitively, and $0 keeps each match's
			// original casing inside the highlight markup.
			verseString = verseString.replaceAll("(?i)" + Pattern.quote(query),
					"<span style='background-color: #" + hex2 + "'><font color='#" + hex + "'>$0</font></span>");
			int _id = cursor.getInt(cursor.getColumnIndexOrThrow(ID_COLUMN));
			int versiculo = cursor.getInt(cursor.getColumnIndexOrThrow(NUMERO));
			int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow(CAPITULO));
			int numerolibro = cursor.getInt(cursor.getColumnIndexOrThrow(LIBRO));
			int hasBis = cursor.getInt(cursor.getColumnIndexOrThrow(BIS));
			int mark = cursor.getInt(cursor.getColumnIndexOrThrow(MARK));
			// A row is kept only when the replacement changed the text, meaning the query occurred
			// at least once; an empty query matches at every position, so every verse would be
			// kept.
			if (!verseString.equals(cursor.getString(cursor.getColumnIndexOrThrow(TEXTO)))) {
				newCursor.addRow(new Object[]
						{_id, versiculo, capitulo, numerolibro, verseString, hasBis, mark}
				);
				results++;
			}
			cursor.moveToNext();
		}

		// With no matches, callers get a closed cursor rather than null.
		if (results == 0) {
			newCursor.close();
		}

		return newCursor;
	}

	/**
	 * Reads the bis column of one verse by _id as a string; only the value 1 counts, and an
	 * unknown id gives false.
	 */
	public boolean isVerseBis(String id) {
		String[] columns = new String[] {BIS};
		String selection = ID + " = ?";
		String[] selectionArgs = {id};

		Cursor mCursor = database.query(VERSICULOS, columns, selection, selectionArgs, null, null, null);
		boolean isBis = false;
		if (mCursor != null) {
			if (mCursor.moveToFirst() && (mCursor.getString(0).equals("1"))) {
				isBis = true;
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return isBis;
	}

	/**
	 * Reads the mark column of one verse by _id; an unknown id gives false.
	 */
	public boolean isVerseMarked(String id) {
		String[] columns = new String[] {MARK};
		String selection = ID + " = ?";
		String[] selectionArgs = {id};

		Cursor mCursor = database.query(VERSICULOS, columns, selection, selectionArgs, null, null, null);
		boolean isMarked = false;
		if (mCursor != null) {
			// Any colour value other than "0" counts as marked.
			if (mCursor.moveToFirst() && (!mCursor.getString(0).equals("0"))) {
				isMarked = true;
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return isMarked;
	}

	/**
	 * Reads the current flag, writes the opposite and returns the new state: true after storing 1,
	 * false after storing 0. The read and the write are separate statements, not one transaction.
	 */
	public boolean toggleBis(String id) {
		boolean isBis = true;

		ContentValues newUp = new ContentValues();

		if (!isVerseBis(id)) {
			newUp.put(BIS, "1");
			isBis = true;
		} else {
			newUp.put(BIS, "0");
			isBis = false;
		}

		try {
			database.beginTransaction();
			database.update(VERSICULOS, newUp, ID + " = ?", new String[] {id});
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return isBis;
	}

	public boolean toggleMark(String id, int color) {
		boolean isMarked = true;

		ContentValues newUp = new ContentValues();

		if (!isVerseMarked(id)) {
			// The colour itself is stored as the mark; passing 0 stores 0, which later reads as
			// unmarked.
			newUp.put(MARK, color);
			isMarked = true;
		} else {
			newUp.put(MARK, "0");
			isMarked = false;
		}

		try {
			database.beginTransaction();

			database.update(VERSICULOS, newUp, ID + " = ?", new String[] {id});
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return isMarked;
	}

	/**
	 * Commentary rows are keyed by book number and by the chapter and verse where the comment
	 * starts. Returns null when the table is absent or no comment starts at that verse, and only
	 * the first matching row is used.
	 */
	public String getComment(int bookNumber, int chapter, int verse) {
		Cursor rs = null;
		String commentary = null;

		if (tableExists(database, COMENTARIOS)) {

			rs = database.rawQuery("SELECT " + TEXT + " FROM " + COMENTARIOS + " WHERE " + BOOK_NUMBER
					+ " = " + bookNumber + " AND " + CHAPTER_NUMBER_FROM + " = " + chapter + " AND "
					+ VERSE_NUMBER_FROM + " = " + verse, null);

			if (rs != null) {
				if (rs.moveToFirst()) {
					commentary = rs.getString(0);
					commentary = utils.applyTextMode(commentary, PhilistWorsh.accentMode);
				}
			}
			if (rs != null) {
				rs.close();
			}
		}
		return commentary;
	}

	public String getSubheading(int bookNumber, int chapter, int verse) {
		// Creates the table on demand, so the query below does not fail on a file without
		// subheadings.
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS cabezales (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "book_number int(11) NOT NULL, "
						+ "chapter int(11) NOT NULL, "
						+ "verse int(11) NOT NULL, "
						+ "subheading text NOT NULL);"
		);
		Cursor rs = null;
		String sub = null;

		rs = database.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + bookNumber
				+ " AND chapter = " + chapter + " AND verse = " + verse, null);

		if (rs != null) {
			if (rs.moveToFirst()) {
				sub = rs.getString(0);
				sub = utils.applyTextMode(sub, PhilistWorsh.accentMode);
			}
		}
		if (rs != null) {
			rs.close();
		}
		return sub;
	}

	/**
	 * Returns text, date and id joined by '|' in that order, or null when the verse has no note;
	 * text Pray, date D and id 7 give Pray|D|7.
	 */
	public String getNote(int bookNumber, int chapter, int verse) {
		Cursor rs = null;
		String note = null;

		rs = database.rawQuery(
				"SELECT _id,text,date FROM " + NOTAS + " WHERE book_number = "
						+ bookNumber + " AND chapter = " + chapter + " AND verse = " + verse, null
		);

		if (rs != null && rs.moveToFirst()) {
			note = rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(0);
		}

		if (rs != null) {
			rs.close();
		}
		return note;
	}

	/**
	 * Returns the note's _id, or 0 when there is none; saveNote treats 0 as absent.
	 */
	public int getNoteId(int bookNumber, int chapter, int verse) {

		Cursor rs = null;
		int noteId = 0;

		rs = database.rawQuery("SELECT _id FROM " + NOTAS + " WHERE book_number = "
				+ bookNumber + " AND chapter = " + chapter + " AND verse = " + verse, null);

		if (rs != null) {
			if (rs.moveToFirst()) {
				noteId = rs.getInt(0);
			}
		}
		if (rs != null) {
			rs.close();
		}
		return noteId;
	}

	/**
	 * Unlike the other verse queries, this column list omits MARK, so reading mark from the
	 * returned cursor throws.
	 */
	public Cursor getVerseById(int vId) {
		String[] from = new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS};
		final String SELECTION = ID + " = " + vId;
		Cursor cursor = database.query(VERSICULOS, from, SELECTION, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Matches the verse by book id, not book number, and converts the text with applyTextMode;
	 * returns null when no verse matches.
	 */
	public String getVerseText(int book, int chapter, int verse) {
		Cursor rs = null;
		String verseString = null;

		rs =
				database.rawQuery("SELECT " + TEXTO + " FROM " + VERSICULOS + " WHERE "
						+ LIBRO + " = " + book + " AND " + CAPITULO + " = " + chapter
						+ " AND " + NUMERO + " = " + verse, null);

		if (rs != null && rs.moveToFirst()) {
			verseString = rs.getString(rs.getColumnIndexOrThrow(TEXTO));
			verseString = utils.applyTextMode(verseString, PhilistWorsh.accentMode);
		}

		if (rs != null) {
			rs.close();
		}
		return verseString;
	}

	/**
	 * Takes a book number, converts it to the book id that versiculos stores in libro, and returns
	 * the matching verse positioned on its row. An unknown number maps to 0 and so matches no
	 * verse.
	 */
	public Cursor getVerse(int bookNumber, int chapter, int verse) {
		int bookId = getBookIdByNumber(bookNumber);

		String[] from = new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK};
		final String SELECTION = LIBRO + " = " + bookId + " AND " + CAPITULO + " = " + chapter
				+ " AND " + NUMERO + " = " + verse;
		Cursor cursor = database.query(VERSICULOS, from, SELECTION, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Deletes by note _id; an id with no row changes nothing.
	 */
	public void deleteNote(int note_id) {
		try {
			database.beginTransaction();
			database.delete(NOTAS, ID + " = " + note_id, null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Keeps one note per verse: an existing note is updated in place, otherwise a new row is
	 * inserted, and the date is refreshed either way.
	 */
	public void saveNote(int book_number, int chapter, int verse, String noteText) {

		final SimpleDateFormat sdf;
		// The date is stored as text in yyyy-MM-dd HH:mm:ss, built with the device's default
		// locale.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final Date date = new Date();
		int noteId;

		noteId = getNoteId(book_number, chapter, verse);
		ContentValues newUp = new ContentValues();
		newUp.put(BOOK_NUMBER, book_number);
		newUp.put("chapter", chapter);
		newUp.put("verse", verse);
		newUp.put(TEXT, noteText);
		newUp.put("date", sdf.format(date));

		if (noteId == 0) {
			try {
				database.beginTransaction();
				database.insert(NOTAS, null, newUp);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} else {
			try {
				database.beginTransaction();
				database.update(NOTAS, newUp, ID + " = " + noteId, null);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Joins every note, in _id order, to its verse and returns one row per note: the seven verse
	 * columns, then the note text under the notas column and the formatted date in parentheses.
	 */
	public Cursor getNotes() {
		Cursor notesCursor = null;
		Cursor versesCursor = null;
		String note = null;
		String date = null;

		MatrixCursor newCursor = new MatrixCursor(
				new String[] {ID, NUMERO, CAPITULO, LIBRO, TEXTO, BIS, MARK, NOTAS, "date"}
		);

		String[] from = new String[] {ID, BOOK_NUMBER, "chapter", "verse", TEXT, "date"};
		notesCursor = database.query(NOTAS, from, null, null, null, null, ID);

		if (notesCursor != null) {
			notesCursor.moveToFirst();
		} else {
			return newCursor;
		}

		String verseString = null;
		while (!notesCursor.isAfterLast()) {

			// Notes store book numbers, so getVerse converts to the book id before matching; the
			// verse cursor it returns is already on its first row.
			versesCursor = getVerse(notesCursor.getInt(notesCursor.getColumnIndexOrThrow(BOOK_NUMBER)),
					notesCursor.getInt(notesCursor.getColumnIndexOrThrow("chapter")),
					notesCursor.getInt(notesCursor.getColumnIndexOrThrow("verse"))
			);

			int _id = versesCursor.getInt(versesCursor.getColumnIndexOrThrow(ID_COLUMN));
			int versiculo = versesCursor.getInt(versesCursor.getColumnIndexOrThrow(NUMERO));
			int capitulo = versesCursor.getInt(versesCursor.getColumnIndexOrThrow(CAPITULO));
			int bookId = versesCursor.getInt(versesCursor.getColumnIndexOrThrow(LIBRO));
			verseString = versesCursor.getString(versesCursor.getColumnIndexOrThrow(TEXTO));
			int isbis = versesCursor.getInt(versesCursor.getColumnIndexOrThrow(BIS));
			int mark = versesCursor.getInt(versesCursor.getColumnIndexOrThrow(MARK));
			note = notesCursor.getString(notesCursor.getColumnIndexOrThrow(TEXT));
			date = notesCursor.getString(notesCursor.getColumnIndexOrThrow("date"));
			// formatDate reshapes the stored text before the parentheses are added.
			date = utils.formatDate(date);
			date = "(" + date + ")";

			newCursor.addRow(new Object[]
					{_id, versiculo, capitulo, bookId, verseString, isbis, mark, note, date}
			);
			versesCursor.close();

			notesCursor.moveToNext();
		}
		notesCursor.close();

		// Each verse cursor is closed in the loop; closing the last one again does nothing.
		if (versesCursor != null) {
			versesCursor.close();
		}

		return newCursor;
	}
}
