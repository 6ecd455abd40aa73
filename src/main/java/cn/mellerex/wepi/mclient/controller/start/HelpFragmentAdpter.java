/*
 * Pager adapter that builds one HelpFragment per image id up front, giving each its image and the
 * shared isFirst flag.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HelpFragmentAdpter extends FragmentPagerAdapter {
	private List<HelpFragment> helpFragmentList = new ArrayList<HelpFragment>();

	public HelpFragmentAdpter(Context context , FragmentManager fm,int[] imgsSrc,boolean isFirst) {
		super(fm);
		for (int imgSrc : imgsSrc) {
			HelpFragment fra = new HelpFragment();
			fra.setImgSrc(imgSrc);
			fra.setFirst(isFirst);
			helpFragmentList.add(fra);
		}

	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same prebuilt instance each time; position must be below getCount() or the
		// list throws.
		return helpFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return helpFragmentList.size();
	}

	
}
