/*
 * Supplies a pager with one PagerItemFragment for each entry of an id list, and passes each
 * fragment its own id and the total page count.
 */
package bible.with.commentaries.presbbuyeth;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import bible.with.commentaries.burninghbqsy.PagerItemFragment;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Integer> itemIds;

    public FragmentListPagerAdapter(FragmentManager fm, int behavior, List<Integer> ids) {
        super(fm, behavior);
        itemIds = ids;
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // The position is used directly as the list index, so position 0 gets itemIds.get(0). The
        // list is kept as the caller passed it, so its size at call time sets getCount and the
        // count handed to every new fragment.
        return PagerItemFragment.newInstance(itemIds.get(position), getCount());
    }

    @Override
    public int getCount() {
        return itemIds.size();
    }
}
