/*
 * Hosts a ViewPager whose adapter builds a new category fragment for each position and takes the
 * tab count and titles from cctitles, so the array and the switch in getItem must stay in step.
 * onCreate stores the running instance in the static field before the pager is built.
 */
package com.fendebex.backgrounderaser.code.ccbackground;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fendebex.backgrounderaser.R;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.Beach;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.FamousPlaces;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.Garden;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.HillStation;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.Love;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.MissU;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.Rainy;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.SevenWonders;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.SnowFall;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.Sunset;

/**
 * Background chooser: one tab per category fragment. A fragment puts the picked picture in
 * ccCommanUtil.background and closes this screen through the static activity.
 */
public class ccbackground extends FragmentActivity {
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static ccbackground activity;

	/** Tab titles, in the order of getItem; each is the category its fragment asks for. */
	static final String[] cctitles = {"Love", "Miss U", "Sunset", "Snow Fall", "Beach", "Garden",
			"Hill Station", "Rainy", "7 Wonders", "Famous Places"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccbackground);
		// Assigned before the adapter is set, so the fragments the pager creates can already reach
		// this screen through the static field.
		activity = this;
		ViewPager ccpager = (ViewPager) findViewById(R.id.pager);
		ccpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position above 8 falls to the default: position 9 gives FamousPlaces. A
				// title added to cctitles without a new case here would also show FamousPlaces.
				switch (position) {
				case 0: return new Love();
				case 1: return new MissU();
				case 2: return new Sunset();
				case 3: return new SnowFall();
				case 4: return new Beach();
				case 5: return new Garden();
				case 6: return new HillStation();
				case 7: return new Rainy();
				case 8: return new SevenWonders();
				default: return new FamousPlaces();
				}
			}

			@Override
			public int getCount() {
				// Ten titles, so the pager asks for positions 0 to 9.
				return cctitles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Indexes the array directly, so position has to stay below getCount.
				return cctitles[position];
			}
		});
	}
}
