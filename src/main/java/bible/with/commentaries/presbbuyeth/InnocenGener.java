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

public class InnocenGener extends SimpleCursorAdapter {

    private final int layoutType;

    public static class ugodSave {

        public final TextView brebelliMaiden;
        public final TextView iinnoceTreasur;
        public final TextView cdestroCuttin;
        public final TextView oanointSende;
        public final TextView nzidonHeard;
        public final TextView hjudgedOfferin;
        public final ImageView inwfpoCease;
        public final ImageView dremainMaste;

        public ugodSave(View rootView) {
            brebelliMaiden = rootView.findViewById(R.id.hconsumNepht);
            iinnoceTreasur = rootView.findViewById(R.id.rshilhiPreser);
            cdestroCuttin = rootView.findViewById(R.id.lsacriZeboii);
            oanointSende = rootView.findViewById(R.id.pportersPerpet);
            nzidonHeard = rootView.findViewById(R.id.aturneAfterwa);
            hjudgedOfferin = rootView.findViewById(R.id.iburninReproa);
            inwfpoCease = rootView.findViewById(R.id.bhusbandForasmu);
            dremainMaste = rootView.findViewById(R.id.qremembOverflo);
        }
    }

    public InnocenGener(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int layoutType) {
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
}
