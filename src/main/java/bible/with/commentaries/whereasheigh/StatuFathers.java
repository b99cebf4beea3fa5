/*
 * Adds nothing to AppCompatTextView; it offers only the code constructor and the two-argument one
 * that layout inflation calls with XML attributes.
 */
package bible.with.commentaries.whereasheigh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView used in the verse screen layouts.
 */
public class StatuFathers extends AppCompatTextView {

    public StatuFathers(Context context) {
        super(context);
    }

    public StatuFathers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
