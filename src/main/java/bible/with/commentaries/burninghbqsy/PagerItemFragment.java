/*
 * Builds pager pages that each display, as plain text, the integer id stored in the fragment's
 * argument bundle.
 */
package bible.with.commentaries.burninghbqsy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Page of FragmentListPagerAdapter: shows the id it was made for.
 */
public class PagerItemFragment extends Fragment {

    /**
     * Values go into the argument bundle instead of fields, so they survive when the system
     * recreates the fragment.
     */
    public static PagerItemFragment newInstance(int id, int count) {
        PagerItemFragment fragment = new PagerItemFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // requireArguments throws if the fragment was built without newInstance and has no
        // arguments.
        view.setText(String.valueOf(requireArguments().getInt("id")));
        return view;
    }
}
