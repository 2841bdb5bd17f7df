/*
 * Supplies a fixed list of fragments to a pager. The page count is the list size, and each page
 * index returns the list element at that index, cast to Fragment.
 */
package alarm.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class AlarmPagerAdapter extends FragmentPagerAdapter {
    private List fragments;

    public AlarmPagerAdapter(FragmentManager fragmentManager, List fragmentList) {
        super(fragmentManager);
        this.fragments = fragmentList;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = (Fragment) fragments.get(index);
        return fragment;
    }
}
