/*
 * Shows cursor rows in the fixed layout daugh_yrmwp, whatever layout the constructor is given.
 * Each new row gets a ViewHolder tag, and the columns are bound through the from/to mapping of
 * SimpleCursorAdapter. Reading an item id is guarded: if it fails, the adapter detaches its cursor
 * and the list empties.
 */
package bible.with.commentaries.presbbuyeth;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.with.commentaries.R;

public class SimpleRowCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {

        public final TextView verseTextView;
        public final TextView verseNumberView;
        public final TextView commentaryView;
        public final TextView noteView;
        public final TextView subheadingView;
        public final ImageView moreButton;
        public final ImageView shareButton;
        public final LinearLayout containerLayout;

        public ViewHolder(View rootView) {
            verseTextView = rootView.findViewById(R.id.hconsumNepht);
            // This id differs from the verse-number id that LayoutSwitchCursorAdapter uses. Each
            // holder only resolves views that exist in its own layout.
            verseNumberView = rootView.findViewById(R.id.othirtiLikewis);
            commentaryView = rootView.findViewById(R.id.lsacriZeboii);
            noteView = rootView.findViewById(R.id.pportersPerpet);
            subheadingView = rootView.findViewById(R.id.fvfnriReturn);
            moreButton = rootView.findViewById(R.id.bhusbandForasmu);
            shareButton = rootView.findViewById(R.id.qremembOverflo);
            containerLayout = rootView.findViewById(R.id.ver_holder);
        }
    }

    public SimpleRowCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // The layout is fixed here, so a layout argument passed to the constructor does not change
        // how rows look.
        View view = LayoutInflater.from(context).inflate(R.layout.daugh_yrmwp, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Bind standard SimpleCursorAdapter fields
        super.bindView(view, context, cursor);

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public long getItemId(int position) {
        // If the id can't be read, drop the cursor instead of crashing
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            // Once the cursor is null, getCount reports 0 and observers get an invalidation, so
            // the list stops asking for rows.
            swapCursor(null);
            // CursorAdapter also returns 0 when it has no valid data, so callers see the same
            // value in both cases.
            return 0;
        }
    }
}
