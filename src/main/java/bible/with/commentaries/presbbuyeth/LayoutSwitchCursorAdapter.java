/*
 * Shows cursor rows in a layout that is chosen once, from a layoutType fixed when the adapter is
 * built. Each new row is inflated, tagged with a ViewHolder of its child views, and then filled by
 * the SimpleCursorAdapter mapping from the from columns to the to view ids. newView picks the
 * layout here, so the layout argument given to the constructor does not decide how rows are
 * inflated.
 */
package bible.with.commentaries.presbbuyeth;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.with.commentaries.R;

public class LayoutSwitchCursorAdapter extends SimpleCursorAdapter {

    /**
     * Only the value 2 selects neither_behol. The value 0 and every other value, such as 1 or -1,
     * fall back to canno_declar.
     */
    private final int layoutType;

    public static class ViewHolder {

        public final TextView verseTextView;
        public final TextView verseNumberView;
        public final TextView commentaryView;
        public final TextView noteView;
        public final TextView chapterNumberView;
        public final TextView bookNameView;
        public final ImageView moreButton;
        public final ImageView shareButton;

        /**
         * findViewById returns null for an id that is not in the inflated layout. Either layout
         * may lack some of these views, so a field can be null and must be checked before use.
         */
        public ViewHolder(View rootView) {
            verseTextView = rootView.findViewById(R.id.hconsumNepht);
            verseNumberView = rootView.findViewById(R.id.rshilhiPreser);
            commentaryView = rootView.findViewById(R.id.lsacriZeboii);
            noteView = rootView.findViewById(R.id.pportersPerpet);
            chapterNumberView = rootView.findViewById(R.id.aturneAfterwa);
            bookNameView = rootView.findViewById(R.id.iburninReproa);
            moreButton = rootView.findViewById(R.id.bhusbandForasmu);
            shareButton = rootView.findViewById(R.id.qremembOverflo);
        }
    }

    public LayoutSwitchCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int layoutType) {
        super(context, layout, c, from, to, flags);
        this.layoutType = layoutType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int layoutRes;
        switch (layoutType) {
            case 0:
                layoutRes = R.layout.canno_declar;
                break;
            case 2:
                layoutRes = R.layout.neither_behol;
                break;
            default:
                layoutRes = R.layout.canno_declar;
                break;
        }
        // Passing the parent lets the root's layout params resolve against it. Passing false stops
        // the row being attached, since the list adds and recycles rows itself.
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        // The holder is built once for each inflated row. Rows the list reuses go straight to
        // bindView and keep this tag.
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
}
