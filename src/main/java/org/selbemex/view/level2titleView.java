/*
 * Inflates the section layout into this LinearLayout and keeps its title TextView, so setTitleText
 * can change the heading; the tile table inside is reached only through findViewById on this view.
 */
package org.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.selbemex.boosjapp.R;

/**
 * 首页的一个栏目：标题 level_title 与放视频块的表格 listTab
 */
public class level2titleView extends LinearLayout {
	private TextView titleT;

	public level2titleView(Context context) {
		super(context);
		init(context);
	}

	public level2titleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Both constructors run this, which attaches the layout's views as children of this view.
		LayoutInflater.from(context).inflate(R.layout.level2title_layout, this);
		titleT = (TextView) findViewById(R.id.level_title);
	}

	public void setTitleText(String _title) {
		titleT.setText(_title);
	}
}
