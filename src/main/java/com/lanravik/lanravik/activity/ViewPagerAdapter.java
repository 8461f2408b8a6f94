package com.lanravik.lanravik.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import com.lanravik.lanravik.fragment.WelcomeScreen1Fragment;
import com.lanravik.lanravik.fragment.WelcomeScreen2Fragment;
import com.lanravik.lanravik.fragment.WelcomeScreenFragment3;
import com.lanravik.lanravik.fragment.WelcomeScreenFragment4;

/**
 * Supplies the welcome screens for ViewPagerActivity's pager.
 */
class ViewPagerAdapter extends FragmentPagerAdapter {
    final ViewPagerActivity activity;

    public ViewPagerAdapter(ViewPagerActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    // returns the welcome screen fragment for the given page
    @Override
    public Fragment getItem(int i) {
        Fragment returnFragment = null;
        if (i == 0) {
            returnFragment = new WelcomeScreen1Fragment();
        } else if (i == 1) {
            returnFragment = new WelcomeScreen2Fragment();
        } else if (i == 2) {
            returnFragment = new WelcomeScreenFragment3();
        } else {
            returnFragment = new WelcomeScreenFragment4();
        }
        return returnFragment;
    }

    // number of pages
    @Override
    public int getCount() {
        // Must match the branches in getItem(). Raising it without adding a branch repeats the fourth
        // screen.
        return 4;
    }
}
