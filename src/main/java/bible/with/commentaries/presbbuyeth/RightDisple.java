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

public class RightDisple extends SimpleCursorAdapter {

    public static class ugodSave {

        public final TextView brebelliMaiden;
        public final TextView iinnoceTreasur;
        public final TextView cdestroCuttin;
        public final TextView oanointSende;
        public final TextView phundredUnpuni;
        public final ImageView inwfpoCease;
        public final ImageView yvxestZebulun;
        public final LinearLayout containerLayout;

        public ugodSave(View rootView) {
            brebelliMaiden = rootView.findViewById(R.id.hconsumNepht);
            iinnoceTreasur = rootView.findViewById(R.id.othirtiLikewis);
            cdestroCuttin = rootView.findViewById(R.id.lsacriZeboii);
            oanointSende = rootView.findViewById(R.id.pportersPerpet);
            phundredUnpuni = rootView.findViewById(R.id.fvfnriReturn);
            inwfpoCease = rootView.findViewById(R.id.bhusbandForasmu);
            yvxestZebulun = rootView.findViewById(R.id.qremembOverflo);
            containerLayout = rootView.findViewById(R.id.ver_holder);
        }
    }

    public RightDisple(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.daugh_yrmwp, parent, false);
        view.setTag(new ugodSave(view));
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
            swapCursor(null);
            return 0;
        }
    }
}
