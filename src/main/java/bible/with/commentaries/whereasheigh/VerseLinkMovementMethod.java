/*
 * Handles taps on link spans in a TextView and turns passage links into navigation. When the
 * finger lifts, the touch point becomes a character offset, and a URLSpan there whose URL starts
 * with "B" is parsed into book, chapter and verse. Those values are resolved through the
 * activity's database, saved as the last-read position in preferences, and passed to
 * ChildrePriest. Every other event goes to a gesture detector, and LinkMovementMethod's own link
 * handling is never invoked. Callers get the shared instance from getInstance().
 */
package bible.with.commentaries.whereasheigh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.rejoixrmkf.ChildrePriest;

public class VerseLinkMovementMethod extends LinkMovementMethod {

    /**
     * Long presses are ignored; onFling returns true, so flings are reported as handled.
     */
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {

            //  Don't care
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            //  Don't care

            return true;
        }
    });

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Removing padding and adding scroll gives layout coordinates, e.g. touch x 120,
            // padding 16, scrollX 40 gives 144.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns the spans covering that offset; only the first is used.
            URLSpan[] urlSpanArray = buffer.getSpans(off, off, URLSpan.class);

            if (urlSpanArray.length != 0) {

                String url = urlSpanArray[0].getURL();

                // Passage links look like "B:5 3:16-18": the book number follows the first colon,
                // then chapter:verse after the space. Only the start of a verse range is used, so
                // this example gives book 5, chapter 3, verse 16. A link missing these parts
                // throws when split or parsed.
                if (url.startsWith("B")) {
                    //  Link to another passage

                    Context context = PhilistWorsh.getAppContext();

                    // Requires an existing BaseActivity instance, because the database and
                    // preferences come from it.
                    BaseActivity baseActivity = BaseActivity.getInstance();
                    DatabaseHelper database = baseActivity.bibleDatabase;
                    SharedPreferences pref = baseActivity.getPreferences(context);

                    // Opens the database when the activity has none yet, so the lookups below have
                    // data to work on.
                    if (database == null) {

                        database = baseActivity.openDatabase(context);
                    }

                    Intent intent;
                    String[] urlParts = url.split(" ");

                    String[] urlIDs = urlParts[0].split(":");
                    String[] chapVers = urlParts[1].split(":");
                    // Integer.valueOf throws NumberFormatException on non-numeric parts.
                    int bookNumber = Integer.valueOf(urlIDs[1]);
                    int chapter = Integer.valueOf(chapVers[0]);
                    // A range such as "16-18" keeps only "16".
                    int verse = Integer.valueOf(chapVers[1].split("-")[0]);
                    String bookName = database.getBookNameByNumber(bookNumber);
                    // The book number from the link differs from the database ID, and the ID is
                    // what the preferences and intent use.
                    int bookId = database.getBookIdByNumber(bookNumber);
                    int chapterCount = database.getChapterCount(bookId);

                    SharedPreferences.Editor e = pref.edit();
                    // The chapter is stored as a string under "last" plus the book name; lastBook
                    // holds the ID.
                    e.putString("last" + bookName, String.valueOf(chapter));
                    e.putInt("lastBook", bookId);
                    e.apply();

                    intent = new Intent(context, ChildrePriest.class);
                    // Needed because the activity starts from the application context, not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    context.startActivity(intent);

                    // Consumes the lift so no other handling follows for passage links.
                    return true;
                }
            }
        }

        // Non-passage links fall through here, so tapping them does nothing.
        return gestureDetector.onTouchEvent(event);
    }

    private static VerseLinkMovementMethod instance;
    /**
     * Created on first call and reused afterwards.
     */
    public static VerseLinkMovementMethod getInstance() {

        if (instance == null)
            instance = new VerseLinkMovementMethod();
        return instance;
    }

    /**
     * Returns the static field without creating it, so it yields null until getInstance() has run.
     */
    public MovementMethod getInstance(Context context) {
        
        return instance;
    }
}
