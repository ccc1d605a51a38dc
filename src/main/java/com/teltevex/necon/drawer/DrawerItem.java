package com.teltevex.necon.drawer;

/**
 * One drawer entry: the menu it opens, its title and its icon.
 */
public class DrawerItem {
	private int mIndex;
	private String mTitle;
	private int mIcon;

	public DrawerItem(int index, String title, int icon) {
		mIndex = index;
		mTitle = title;
		mIcon = icon;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getIcon() {
		return mIcon;
	}
}
