package com.teltevex.necon.drawer;

/**
 * One entry of the remote screen's drawer: the device type it adds, its title and its icon.
 */
public class RemoconDrawerItem extends DrawerItem {

	public RemoconDrawerItem(int did, String title, int icon) {
		super(did, title, icon);
	}

	public int getDid() {
		return getIndex();
	}
}
