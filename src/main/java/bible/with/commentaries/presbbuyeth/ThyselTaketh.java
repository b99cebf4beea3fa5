package bible.with.commentaries.presbbuyeth;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.with.commentaries.R;

/**
 * Chapter grid adapter: each cell carries a ugodSave tag holding its chapter TextView.
 */
public class ThyselTaketh extends SimpleCursorAdapter {

    public static class ugodSave {
        public TextView tyearnMdpwx;
    }

    public ThyselTaketh(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the layout given to the constructor
        View view = super.newView(context, cursor, parent);
        ugodSave holder = new ugodSave();
        holder.tyearnMdpwx = view.findViewById(R.id.yjohananChase);
        view.setTag(holder);
        return view;
    }
}
