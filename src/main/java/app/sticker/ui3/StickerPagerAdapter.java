/*
 * Backs a ViewPager with a list of BaseFragment pages, which the adapter serves by position and
 * titles through BaseFragment.getTitle. Pages are copied in at construction and can be inserted
 * later with addPage. getItemPosition reports a page's current index or POSITION_NONE, which is
 * what lets the pager keep or drop pages after a data change.
 */
package app.sticker.ui3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that returns a fragment corresponding to
 * one of the pages.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * A separate list from the one passed in, so later changes to the caller's list are not seen.
     */
    private List pages = new ArrayList<BaseFragment>();

    public StickerPagerAdapter(FragmentManager fm, List fragments) {
        // Behaviour 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode.
        this(fm, 1, fragments);
    }

    private StickerPagerAdapter(FragmentManager fm, int behavior, List fragments) {
        super(fm, behavior);
        pages.addAll(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return (Fragment) pages.get(position);
    }

    /**
     * addPage does not notify the pager itself, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void addPage(BaseFragment fragment, int location) {
        if (location < 0) {
            return;
        }
        // An index past the end appends: with 3 pages, location 5 puts the page at index 3.
        if (location < pages.size()) {
            pages.add(location, fragment);
        } else {
            pages.add(fragment);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (!pages.contains(object)) {
            return POSITION_NONE;
        }
        return pages.indexOf(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page must be a BaseFragment, or this cast throws.
        BaseFragment page = (BaseFragment) pages.get(position);
        return page.getTitle();
    }
}
