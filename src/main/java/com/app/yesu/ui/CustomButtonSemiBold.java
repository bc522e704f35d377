/*
 * Button that applies YesUApp.semiboldTypeface in every constructor, whether inflated or created
 * in code; the shared field is read once, when the button is built.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.app.yesu.YesUApp;

public class CustomButtonSemiBold extends Button {

	public CustomButtonSemiBold(Context context) {
		super(context);
		applyTypeface();
	}

	public CustomButtonSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public CustomButtonSemiBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	private void applyTypeface() {
		setTypeface(YesUApp.semiboldTypeface);
	}
}
