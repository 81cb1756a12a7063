/*
 * Feeds fragments from the list given to setFragments to a ViewPager, with getFragment calling
 * getItem. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
 */
package com.selmemex.mobilesdk.audit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selmemex.mobilesdk.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public final class GroupPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Always two pages, whatever the list size, so the list must hold at least two fragments
        // before the pager calls getItem.
        return 2;
    }

    public final Fragment getFragment(int position) {
        return getItem(position);
    }

    public final void setFragments(List<BaseFragment> fragmentList) {
        fragments = fragmentList;
    }

    public GroupPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
