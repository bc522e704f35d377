/*
 * Text view built on LinkEnabledTextView that applies YesUApp.lightTypeface right after
 * construction; only the XML constructor exists.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.app.yesu.YesUApp;

public class CustomTextViewLight extends LinkEnabledTextView {

	public CustomTextViewLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	private void applyTypeface() {
		setTypeface(YesUApp.lightTypeface);
	}
}
