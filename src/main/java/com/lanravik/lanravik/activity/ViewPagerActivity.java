/*
 * Runs a paged screen backed by ViewPagerAdapter and makes back move to the previous page before
 * leaving.
 */
package com.lanravik.lanravik.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanravik.lanravik.R;

public class ViewPagerActivity extends FragmentActivity {

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	
	@Override
	public void onBackPressed() {
		// Back leaves the activity only from page 0. From page 2, for example, it goes to page 1.
		if(viewPager.getCurrentItem()==0){
			super.onBackPressed();
		}
		else{
			viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		// The adapter takes the support fragment manager because this activity extends the support
		// FragmentActivity.
		pagerAdapter = new ViewPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}
}
