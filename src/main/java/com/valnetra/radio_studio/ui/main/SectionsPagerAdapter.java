/*
 * Maps the pager's positions to fragments and tab titles: position 0 gives BlankFragment1, 1 gives
 * BlankFragment2, and every other position gives FrContacts, while titles are string resources
 * from TAB_TITLES resolved through the stored context. getCount is the array's length, so the
 * pager asks only for positions 0 to 2.
 */
package com.valnetra.radio_studio.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valnetra.radio_studio.BlankFragment1;
import com.valnetra.radio_studio.BlankFragment2;
import com.valnetra.radio_studio.FrContacts;
import com.valnetra.radio_studio.R;

/**
 * A FragmentPagerAdapter that returns a fragment corresponding to
 * one of the sections/tabs/pages: the logo, the slides and the contacts.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment with two empty arguments, and the default branch is what
        // serves position 2.
        switch (position) {
            case 0:
                return BlankFragment1.newInstance("", "");
            case 1:
                return BlankFragment2.newInstance("", "");
            default:
                return FrContacts.newInstance("", "");
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TAB_TITLES directly, so a position outside 0 to 2 would throw
        // ArrayIndexOutOfBoundsException rather than fall back the way getItem does.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
