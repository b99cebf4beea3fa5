/*
 * Shows titled cursor rows in the layout timothy_abomina. SimpleCursorAdapter first writes the
 * mapped columns into the row. The title text is then passed through
 * PreferenceHelper.applyTextMode with the current PhilistWorsh.accentMode and written back. Item
 * ids are read inside a guard that drops the cursor if the read fails.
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

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

public class TitledCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {

        public final TextView titleView;
        public final ImageView iconView;

        public ViewHolder(View rootView) {
            titleView = rootView.findViewById(R.id.fmorninDistres);
            iconView = rootView.findViewById(R.id.krabbaGkbfs);
        }
    }

    public TitledCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.timothy_abomina, parent, false);
        // Attach view holder
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The cast holds only because newView tags every row it inflates with this ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();

        // This reads the text that super.bindView has just written. titleView must therefore be
        // one of the to views, or the text left from a recycled row would be transformed again.
        String tmpTitle = holder.titleView.getText().toString();

        // accentMode is read on every bind. A change takes effect the next time rows are rebound,
        // for example after notifyDataSetChanged.
        tmpTitle = PreferenceHelper.INSTANCE.applyTextMode(tmpTitle, PhilistWorsh.accentMode);

        holder.titleView.setText(tmpTitle);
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
            swapCursor(null);
            return 0;
        }
    }
}
