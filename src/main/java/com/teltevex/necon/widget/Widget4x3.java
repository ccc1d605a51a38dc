package com.teltevex.necon.widget;

import com.teltevex.necon.R;

/**
 * The larger home-screen widget: the same station state and buttons as Widget4x1.
 */
public class Widget4x3 extends Widget4x1 {

	@Override
	protected int getLayout() {
		return R.layout.widget_4x3;
	}
}
