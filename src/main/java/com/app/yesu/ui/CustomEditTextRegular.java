/*
 * EditText that applies YesUApp.regularTypeface in every constructor except in the layout editor
 * preview, where the app's shared typefaces are not available.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.app.yesu.YesUApp;

public class CustomEditTextRegular extends EditText {

	public CustomEditTextRegular(Context context) {
		super(context);
		applyTypeface();
	}

	public CustomEditTextRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public CustomEditTextRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	private void applyTypeface() {
		if (!isInEditMode()) {
			setTypeface(YesUApp.regularTypeface);
		}
	}

	/**
	 * Only delegates to super, so input-type behaviour is unchanged from EditText.
	 */
	@Override
	public void setInputType(int type) {
		super.setInputType(type);
	}
}
