/*
 * EditText that applies YesUApp.lightTypeface outside the layout editor and sends the back key to
 * itself before the soft keyboard handles it.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;

public class CustomEditTextLight extends EditText {

	public CustomEditTextLight(Context context) {
		super(context);
		applyTypeface();
	}

	public CustomEditTextLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public CustomEditTextLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	private void applyTypeface() {
		// Skipped in the layout editor preview, where YesUApp's typefaces are not set up.
		if (!isInEditMode()) {
			setTypeface(YesUApp.lightTypeface);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is dispatched to this view first, and returning false still lets the keyboard
		// handle it; both the down and the up events pass through here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			CommonUtils.logError("EditText", "back");
			handled = false;
			dispatchKeyEvent(event);
		} else {
			handled = super.onKeyPreIme(keyCode, event);
		}

		return handled;
	}
}
