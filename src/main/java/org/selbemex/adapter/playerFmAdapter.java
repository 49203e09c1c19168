package org.selbemex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 播放页下方的分页：每页一个 Fragment
 */
public class playerFmAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public playerFmAdapter(FragmentManager fm, List<Fragment> _fragments) {
		super(fm);
		fragments = _fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
