package com.zalrerex.citycop.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.login.SelectAvatar;

import java.util.ArrayList;

/**
 * Avatar carousel of SelectAvatar and Change_Avatar: one MyFragment per drawable in the list. While
 * scrolling, the page leaving the centre shrinks and the next one grows; the page selected becomes
 * the screen's avatarId.
 */
public class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private SelectAvatar selectAvatar;
	private Change_Avatar changeAvatar;
	private ViewPager pager;
	private FragmentManager fm;
	private ArrayList<Integer> imgList;
	private int firstPage;
	private float bigScale, smallScale, diffScale;

	public MyPagerAdapter(SelectAvatar context, FragmentManager fm, ArrayList<Integer> imgList) {
		super(fm);
		this.selectAvatar = context;
		this.pager = context.pager;
		this.fm = fm;
		this.imgList = imgList;
		firstPage = SelectAvatar.FIRST_PAGE;
		bigScale = SelectAvatar.BIG_SCALE;
		smallScale = SelectAvatar.SMALL_SCALE;
		diffScale = SelectAvatar.DIFF_SCALE;
	}

	public MyPagerAdapter(Change_Avatar context, FragmentManager fm, ArrayList<Integer> imgList) {
		super(fm);
		this.changeAvatar = context;
		this.pager = context.pager;
		this.fm = fm;
		this.imgList = imgList;
		firstPage = Change_Avatar.FIRST_PAGE;
		bigScale = Change_Avatar.BIG_SCALE;
		smallScale = Change_Avatar.SMALL_SCALE;
		diffScale = Change_Avatar.DIFF_SCALE;
	}

	@Override
	public Fragment getItem(int position) {
		// The first page starts big, the others small.
		float scale;
		if (position == firstPage)
			scale = bigScale;
		else
			scale = smallScale;

		if (selectAvatar != null)
			return MyFragment.newInstance(selectAvatar, position, scale, imgList.get(position));
		else
			return MyFragment.newInstance(changeAvatar, position, scale, imgList.get(position));
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left; positionOffset goes from 0 to 1 as the next one
		// reaches the centre. The last page has no next one, and a page not made yet has no view.
		MyLinearLayout cur = getRootView(position);
		if (cur != null)
			cur.setScaleBoth(bigScale - diffScale * positionOffset);

		if (position + 1 < getCount()) {
			MyLinearLayout next = getRootView(position + 1);
			if (next != null)
				next.setScaleBoth(smallScale + diffScale * positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only this writes the avatar index the screen sends (plus one) to the server.
		if (selectAvatar != null)
			SelectAvatar.avatarId = position;
		else
			Change_Avatar.avatarId = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private MyLinearLayout getRootView(int position) {
		Fragment f = fm.findFragmentByTag(this.getFragmentTag(position));
		if (f == null || f.getView() == null)
			return null;
		return (MyLinearLayout) f.getView().findViewById(R.id.root);
	}

	/**
	 * The tag FragmentPagerAdapter gives each page it adds to the pager.
	 */
	private String getFragmentTag(int position) {
		return "android:switcher:" + pager.getId() + ":" + position;
	}
}
