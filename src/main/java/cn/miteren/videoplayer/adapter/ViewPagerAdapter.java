/*
 * Feeds ViewPager2 pages from a caller-supplied list of fragments, one page per entry.
 */
package cn.miteren.videoplayer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2适配器
 */
public class ViewPagerAdapter extends FragmentStateAdapter {
    
    private List<Fragment> listFragment;
    
    public ViewPagerAdapter(FragmentActivity fragmentActivity, List<Fragment> listFragment) {
        super(fragmentActivity);
        // Keeps the caller's list itself, so changes to it affect the pages.
        this.listFragment = listFragment;
    }

    @Override
    public Fragment createFragment(int position) {
        // A null list or an out-of-range position returns null. getItemCount reports 0 for a null
        // list.
        if (listFragment != null && listFragment.size() > position) {
            return listFragment.get(position);
        } else {
            return null;
        } 
    }

    @Override
    public int getItemCount() {
        return listFragment == null ? 0 : listFragment.size();
    }
}
