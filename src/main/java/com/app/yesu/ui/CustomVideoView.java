/*
 * VideoView whose measured size is whatever setNewDimension last stored, ignoring the parent's
 * constraints.
 */
package com.app.yesu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

	private int videoWidth = 0;
	private int videoHeight = 0;

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only stores the values; the new size applies on the next measure pass, since nothing here
	 * requests a layout.
	 */
	public void setNewDimension(int width, int height) {
		this.videoHeight = height;
		this.videoWidth = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overwrites the size super computed; before setNewDimension is called, both values are 0
		// and the view measures 0 by 0.
		setMeasuredDimension(videoWidth, videoHeight);
	}

}
