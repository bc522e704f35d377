/*
 * EditText that applies YesUApp.lightTypefaceAlt in every constructor except in the layout editor
 * preview, where the app's shared typefaces are not available.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.app.yesu.YesUApp;

public class CustomEditTextMedium extends EditText {

	public CustomEditTextMedium(Context context) {
		super(context);
		applyTypeface();
	}

	public CustomEditTextMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public CustomEditTextMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	private void applyTypeface() {
		if (!isInEditMode()) {
			setTypeface(YesUApp.lightTypefaceAlt);
		}
	}
}
