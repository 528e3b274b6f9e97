/*
 * Backs a ViewPager with one DayFragment per Day in dayList, and the pager calls getItem only for
 * pages it builds.
 */
package cn.fenvetix.pregnancytracker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.fragment.DayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One DayFragment a page, one page a day of dayList.
 */
public class DayPagerAdapter extends FragmentStatePagerAdapter {
	public List<Day> dayList = new ArrayList<Day>();

	public DayPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Each call makes a new fragment, and the base class drops pages that leave the view and
		// keeps their saved state.
		return new DayFragment(dayList.get(position));
	}

	@Override
	public int getCount() {
		return dayList.size();
	}
}
