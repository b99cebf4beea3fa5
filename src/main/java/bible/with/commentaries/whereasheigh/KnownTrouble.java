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
import bible.with.commentaries.SlaughtAbove;
import bible.with.commentaries.rejoixrmkf.ChildrePriest;

public class KnownTrouble extends LinkMovementMethod {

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

    /**
     * Only ACTION_UP on a link whose URL starts with "B" opens a passage. All other touches go to
     * the gesture detector, not to LinkMovementMethod, so other URL spans are not followed here.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch from view coordinates to layout coordinates. Padding is removed
            // and scroll is added so that the character offset matches what was drawn.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] urlSpanArray = buffer.getSpans(off, off, URLSpan.class);

            if (urlSpanArray.length != 0) {

                String url = urlSpanArray[0].getURL();

                // Passage links look like "B:5 3:16-18": the book index follows the first colon,
                // then chapter:verse after the space. Only the start of a verse range is used, so
                // this example gives book 5, chapter 3, verse 16. A link missing these parts
                // throws when split or parsed.
                if (url.startsWith("B")) {
                    //  Link to another passage

                    Context context = PhilistWorsh.enumberePerfecfdebirRache();

                    SlaughtAbove working = SlaughtAbove.getInstance();
                    UnwisePcajm book = working.ssubscBrick;
                    SharedPreferences pref = working.tproteZbjkn(context);

                    // Loads the book data when it is not cached yet, so the lookups below have
                    // data to work on.
                    if (book == null) {

                        book = working.epkexdDromeda(context);
                    }

                    Intent intent;
                    String[] urlParts = url.split(" ");

                    String[] urlIDs = urlParts[0].split(":");
                    String[] chapVers = urlParts[1].split(":");
                    int book_position = Integer.valueOf(urlIDs[1]);
                    int cha_position = Integer.valueOf(chapVers[0]);
                    int ver_position = Integer.valueOf(chapVers[1].split("-")[0]);
                    String book_name = book.elivedQxckg(book_position);
                    int book_full_number = book.ibakedExceedi(book_position);
                    int cha_ter_book = book.stemanXjdan(book_full_number);

                    // The last chapter and book are stored before the activity starts, so the
                    // reader reopens at this passage.
                    SharedPreferences.Editor e = pref.edit();
                    e.putString("last" + book_name, String.valueOf(cha_position));
                    e.putInt("lastBook", book_full_number);
                    e.apply();

                    intent = new Intent(context, ChildrePriest.class);
                    // The context comes from a static accessor and may not be an Activity, so
                    // starting an activity needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", book_full_number);
                    intent.putExtra("Chap", cha_position);
                    intent.putExtra("Ver", ver_position);
                    intent.putExtra("ChapQuant", cha_ter_book);
                    intent.putExtra("BookName", book_name);
                    context.startActivity(intent);

                    return true;
                }
            }
        }

        return gestureDetector.onTouchEvent(event);
    }

    private static KnownTrouble instance;
    /**
     * Lazily creates one shared instance.
     */
    public static KnownTrouble getInstance() {

        if (instance == null)
            instance = new KnownTrouble();
        return instance;
    }

    public MovementMethod getInstance(Context context) {
        
        return instance;
    }
}
