/*
 * NumberPicker that restyles child views as they are added: every TextView passing through the
 * three addView overloads gets text size 25 (scaled units, the setTextSize default) and colour
 * #333333.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

public class CustomNumberPicker extends NumberPicker {
	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		styleTextChild(child);

	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		styleTextChild(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		styleTextChild(child);
	}

	/**
	 * Non-TextView children are added unchanged.
	 */
	private void styleTextChild(View child) {
		if (child instanceof TextView) {
			((TextView) child).setTextSize(25);
			((TextView) child).setTextColor(Color.parseColor("#333333"));
		}
	}
}
