/*
 * Button that applies YesUApp.lightTypeface in every constructor, so instances built from XML and
 * from code look the same; the shared field is read once, at construction.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.app.yesu.YesUApp;

public class CustomButtonLight extends Button {

	public CustomButtonLight(Context context) {
		super(context);
		applyTypeface();
	}

	public CustomButtonLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public CustomButtonLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	private void applyTypeface() {
		setTypeface(YesUApp.lightTypeface);
	}
}
