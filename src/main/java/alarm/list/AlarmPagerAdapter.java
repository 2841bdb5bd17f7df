package alarm.list;

import androidx.fragment.app.M;
import androidx.fragment.app.k;
import androidx.fragment.app.r;

import java.util.List;

/**
 * Each page is the list's own fragment at that index; the page count follows the list size.
 */
public class AlarmPagerAdapter extends M {
    private List fragments;

    public AlarmPagerAdapter(r fragmentManager, List fragmentList) {
        super(fragmentManager, 1);
        this.fragments = fragmentList;
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public k j(int index) {
        k fragment = (k) fragments.get(index);
        return fragment;
    }
}
