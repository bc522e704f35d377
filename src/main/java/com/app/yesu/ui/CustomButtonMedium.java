/*
 * Button that applies YesUApp.lightTypefaceAlt in every constructor, whether inflated or created
 * in code; the shared field is read once, when the button is built.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.app.yesu.YesUApp;

public class CustomButtonMedium extends Button {

	public CustomButtonMedium(Context context) {
		super(context);
		applyTypeface();
	}

	public CustomButtonMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public CustomButtonMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	private void applyTypeface() {
		setTypeface(YesUApp.lightTypefaceAlt);
	}
}
