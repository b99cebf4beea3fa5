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

    private final int layoutType;

    public static class ViewHolder {

        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView dateView;
        public final TextView detailView;
        public final TextView countView;
        public final TextView statusView;
        public final ImageView iconView;
        public final ImageView thumbView;

        public ViewHolder(View rootView) {
            titleView = rootView.findViewById(R.id.hconsumNepht);
            subtitleView = rootView.findViewById(R.id.rshilhiPreser);
            dateView = rootView.findViewById(R.id.lsacriZeboii);
            detailView = rootView.findViewById(R.id.pportersPerpet);
            countView = rootView.findViewById(R.id.aturneAfterwa);
            statusView = rootView.findViewById(R.id.iburninReproa);
            iconView = rootView.findViewById(R.id.bhusbandForasmu);
            thumbView = rootView.findViewById(R.id.qremembOverflo);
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
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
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
