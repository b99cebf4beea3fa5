package bible.with.commentaries.whereasheigh;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import bible.with.commentaries.R;

/**
 * The app's content provider. Each Uri answers one DatabaseHelper query. The Uris are made once, so
 * callers may compare them with ==.
 */
public class NaturEverla extends ContentProvider {

    /**
     * Every Uri below is built from this authority, so it has to match the authority registered
     * for this provider or no query reaches it.
     */
    public static final String AUTHORITY = "bible.with.commentaries.NaturEverla";

    /** All books */
    public static final Uri BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books");
    /** The first ppronounTomorro books */
    public static final Uri FIRST_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books/first");
    /** The books after the first ppronounTomorro */
    public static final Uri REST_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books/rest");
    /** Chapters of a book; the book id comes in sortOrder */
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/chapters");
    /** Verses of a chapter; the chapter comes in selection, the book id in sortOrder */
    public static final Uri VERSES_URI = Uri.parse("content://" + AUTHORITY + "/verses");
    /** Notes */
    public static final Uri NOTES_URI = Uri.parse("content://" + AUTHORITY + "/notes");
    /** Marked verses */
    public static final Uri MARKED_URI = Uri.parse("content://" + AUTHORITY + "/marked");

    /**
     * Match codes must stay distinct; a Uri matching none of them gives UriMatcher.NO_MATCH and
     * query returns null.
     */
    private static final int BOOKS = 1;
    private static final int BOOKS_FIRST = 2;
    private static final int BOOKS_REST = 3;
    private static final int CHAPTERS = 4;
    private static final int VERSES = 5;
    private static final int NOTES = 6;
    private static final int MARKED = 7;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "books", BOOKS);
        matcher.addURI(AUTHORITY, "books/first", BOOKS_FIRST);
        matcher.addURI(AUTHORITY, "books/rest", BOOKS_REST);
        matcher.addURI(AUTHORITY, "chapters", CHAPTERS);
        matcher.addURI(AUTHORITY, "verses", VERSES);
        matcher.addURI(AUTHORITY, "notes", NOTES);
        matcher.addURI(AUTHORITY, "marked", MARKED);
    }

    private static NaturEverla instance;

    /** The provider Android made, once its onCreate has run. */
    public static synchronized NaturEverla getInstance() {
        // A call before onCreate creates a provider of its own, and onCreate later replaces it
        // with the one Android made.
        if (instance == null) {
            instance = new NaturEverla();
        }
        return instance;
    }

    @Override
    public boolean onCreate() {
        synchronized (NaturEverla.class) {
            instance = this;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DatabaseHelper database = DatabaseHelper.getInstance(getContext().getApplicationContext());
        // The database is opened on the first query that finds it closed, not in onCreate.
        if (!database.isDatabaseOpen()) {
            database.acquireDatabase();
        }

        Cursor cursor = null;
        switch (matcher.match(uri)) {
            case BOOKS:
                cursor = database.getBooksRange(0, 100);
                break;
            case BOOKS_FIRST:
                // The bounds meet without overlap: a resource value of 5 gives books 0-5 here and
                // 6-100 under BOOKS_REST.
                cursor = database.getBooksRange(0, firstBooks());
                break;
            case BOOKS_REST:
                cursor = database.getBooksRange(firstBooks() + 1, 100);
                break;
            case CHAPTERS:
                // sortOrder carries the book id; null or non-numeric text throws
                // NumberFormatException.
                cursor = database.getChaptersOfBook(Integer.parseInt(sortOrder));
                break;
            case VERSES:
                // Chapter from selection, book id from sortOrder; both must parse as integers.
                cursor = database.getVersesOfChapter(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                break;
            case NOTES:
                cursor = database.getNotes();
                break;
            case MARKED:
                cursor = database.getMarkedVerses();
                break;
        }

        // Lets a notifyChange on the Uri reload the loader that holds this cursor.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /** Book ids 1 to this number form the first tab (GentileReigned.firstTabBookCount). */
    private int firstBooks() {
        // The resource must hold an integer as text, or every books query throws.
        return Integer.parseInt(getContext().getString(R.string.ppronounTomorro));
    }

    @Override
    public String getType(Uri uri) {
        // Read-only provider: no type, insert gives null, delete and update change 0 rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
