/*
 * Pill-shaped progress bar that draws a filled background, a border, a progress fill and a
 * percentage label. animateProgress drives setProgress through an ObjectAnimator, and setProgress
 * recomputes the fill rectangle from the current width and redraws. onSizeChanged sizes the
 * background, and onMeasure fixes the height to barHeight dp. The animation's start value lives in
 * the static lastProgress, which is shared by every instance.
 */
package com.app.yesu.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.app.yesu.Utils.CommonUtils;

public class CustomProgressBar extends View {

	/**
	 * Divisor for the fill width in setProgress; changing it via setMax only takes effect on the
	 * next setProgress call.
	 */
	private int max = 100;
	private int progress = 0;
	private float barHeight = 20f;

	private RectF backgroundRect;
	private Paint backgroundPaint, borderPaint;
	private Paint progressPaint;
	private Paint textPaint;

	private float padding;

	private float textSize = 9f;

	private RectF progressRect;

	private int textOffsetY = 4;

	private int textOffsetX = 25;

	/**
	 * Static, so all bars share one start value for their next animation.
	 */
	public static int lastProgress = 0;

	public CustomProgressBar(Context context) {
		super(context);
		initPaints();
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.parseColor("#334960"));

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(CommonUtils.dpToPx(getContext(), 1));
		borderPaint.setColor(Color.parseColor("#334960"));

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(Color.parseColor("#F65B8C"));

		// convert padding dp to px
		padding = CommonUtils.dpToPx(getContext(), 4);

		// Width and height are still 0 at construction, so this rectangle is degenerate until
		// setProgress recomputes it after layout.
		progressRect = new RectF(padding, padding, (getWidth() - padding) * progress / max, getHeight() - padding);
		backgroundRect = new RectF();

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);

		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		textPaint.setTypeface(font);

		// 9dp is converted to pixels and truncated to an int; at density 3 that is 27px.
		int textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSizePx);
	}

	/**
	 * Animates from lastProgress to p over 500 ms, except that the start resets to 0 after
	 * reaching 100 or when p is 0; e.g. last 40 and p 70 runs 40 to 70, while last 100 and p 30
	 * runs 0 to 30.
	 */
	public void animateProgress(final int p) {
		if (lastProgress == 100)
			lastProgress = 0;
		if (p == 0)
			lastProgress = 0;

		// ObjectAnimator finds the public setProgress(int) by the property name "progress", so
		// renaming that method breaks the animation.
		ObjectAnimator anim = ObjectAnimator.ofInt(CustomProgressBar.this, "progress", lastProgress, p);
		anim.setDuration(500);
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// lastProgress only moves once the animation ends, so the next call starts from
				// this target.
				lastProgress = p;
				CommonUtils.logError("Last Progress", lastProgress + "");
				CommonUtils.logError("Current Progress", p + "");
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw background
		canvas.drawRoundRect(backgroundRect, backgroundRect.height() / 2, backgroundRect.height() / 2, backgroundPaint);

		// Draw border
		canvas.drawRoundRect(backgroundRect, backgroundRect.height() / 2, backgroundRect.height() / 2, borderPaint);

		// Draw progress
		canvas.drawRoundRect(progressRect, progressRect.height() / 2, progressRect.height() / 2, progressPaint);

		// Draw text
		float textWidth = textPaint.measureText(String.valueOf(progress) + "%");
		// The label sits near the right end of the fill: x is the fill width minus half the text
		// width minus 25px, and y is the fill height plus 4px; e.g. fill 200, text 30 gives x 160.
		canvas.drawText(String.valueOf(progress) + "%", progressRect.width() - (textWidth / 2) - textOffsetX, progressRect.height() + textOffsetY, textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is forced to barHeight (20dp) converted to pixels, whatever the parent asked
		// for.
		setMeasuredDimension(widthMeasureSpec, CommonUtils.dpToPx(getContext(), barHeight));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int borderWidth = CommonUtils.dpToPx(getContext(), 2);
		// The background is inset 2dp, while the fill is inset by padding (4dp), so a ring of
		// background shows around the fill.
		backgroundRect.set(borderWidth, borderWidth, w - borderWidth, h - borderWidth);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Right edge = (width − padding) × progress / max, in float arithmetic; e.g. width 300,
		// padding 12, progress 50, max 100 gives 144.
		progressRect.set(padding, padding, (getWidth() - padding) * this.progress / max, getHeight() - padding);
		invalidate();
	}
}
