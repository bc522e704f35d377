/*
 * GridView that measures tall enough to hold all of its rows instead of scrolling within a fixed
 * height.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The caller's height spec is ignored in favour of AT_MOST with a huge limit, so the grid
		// sizes to its full content; shifting by 2 keeps the size within the 30 bits MeasureSpec
		// leaves after its two mode bits.
		int heightMeasureSpec_custom = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
	}

}
