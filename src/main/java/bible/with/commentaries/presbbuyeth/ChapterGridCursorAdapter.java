package bible.with.commentaries.presbbuyeth;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.with.commentaries.R;

/**
 * Chapter grid adapter: each cell carries a ViewHolder tag holding its chapter TextView.
 */
public class ChapterGridCursorAdapter extends SimpleCursorAdapter {

    /**
     * Holds the chapter TextView so callers read it from the row tag instead of calling
     * findViewById again.
     */
    public static class ViewHolder {
        public TextView chapterNumberView;
    }

    public ChapterGridCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the layout given to the constructor
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.chapterNumberView = view.findViewById(R.id.yjohananChase);
        // The tag is set only when a view is inflated. Recycled views keep it, so every row from
        // getView carries a ViewHolder.
        view.setTag(holder);
        return view;
    }
}
