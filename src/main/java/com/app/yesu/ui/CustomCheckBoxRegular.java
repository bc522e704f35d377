/*
 * Checkbox that applies YesUApp.regularTypeface; only the XML (attrs) constructor exists, so it is
 * meant for inflation from layouts.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.app.yesu.YesUApp;

public class CustomCheckBoxRegular extends CheckBox {

	public CustomCheckBoxRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	private void applyTypeface() {
		super.setTypeface(YesUApp.regularTypeface);
	}
}
