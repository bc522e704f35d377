/*
 * Text view built on LinkEnabledTextView that applies YesUApp.semiboldTypeface right after
 * construction; only the XML constructor exists.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.app.yesu.YesUApp;

public class CustomTextViewSemiBold extends LinkEnabledTextView {

	public CustomTextViewSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	private void applyTypeface() {
		setTypeface(YesUApp.semiboldTypeface);
	}
}
