/*
 * Text view built on LinkEnabledTextView that applies YesUApp.regularTypeface through super right
 * after construction; only the XML constructor exists.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.app.yesu.YesUApp;

public class CustomTextViewRegular extends LinkEnabledTextView {

	public CustomTextViewRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	private void applyTypeface() {
		super.setTypeface(YesUApp.regularTypeface);
	}
}
