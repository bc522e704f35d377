/*
 * Builds a fixed-height list row in code. It has a title and a subtitle to the right of a 40dp
 * square slot, which shows a text badge, a thumbnail or both, plus a hidden checkbox over the
 * lower right of that slot. The constructor adds each child and then edits the FrameLayout params
 * that addView created, with every size passed through DisplayUtils.dpToPx. onMeasure fixes the
 * row height, and setTextAndValueAndTypeAndThumb fills the row and shows or hides the badge and
 * thumbnail on each call.
 */
package com.app.yesu.Utils.getdirectory;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class TextDetailDocumentsCell extends FrameLayout {

    private TextView titleView;
    private TextView subtitleView;
    private TextView badgeView;
    private ImageView thumbView;
    private CheckBox checkBox;

    public TextDetailDocumentsCell(Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.LEFT);
        addView(titleView);
        // A new view has no layout params until addView gives it FrameLayout defaults, so the
        // params are fetched after adding, and the cast to FrameLayout.LayoutParams holds.
        LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.topMargin = DisplayUtils.dpToPx(10);
        // 71dp clears the 16dp left inset plus the 40dp badge or thumbnail slot (56dp), leaving a
        // 15dp gap before the text.
        layoutParams.leftMargin = DisplayUtils.dpToPx(71);
        layoutParams.rightMargin = DisplayUtils.dpToPx(16);
        layoutParams.gravity = Gravity.LEFT;
        titleView.setLayoutParams(layoutParams);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xff8a8a8a);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setSingleLine(true);
        subtitleView.setGravity(Gravity.LEFT);
        addView(subtitleView);
        layoutParams = (LayoutParams) subtitleView.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // The subtitle starts 35dp from the top, under the 16dp title that starts at 10dp, so both
        // fit in the 64dp row.
        layoutParams.topMargin = DisplayUtils.dpToPx(35);
        layoutParams.leftMargin = DisplayUtils.dpToPx(71);
        layoutParams.rightMargin = DisplayUtils.dpToPx(16);
        layoutParams.gravity = Gravity.LEFT;
        subtitleView.setLayoutParams(layoutParams);

        badgeView = new TextView(context);
        badgeView.setBackgroundColor(0xff757575);
        badgeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setSingleLine(true);
        badgeView.setTextColor(0xffd1d1d1);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        badgeView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(badgeView);
        layoutParams = (LayoutParams) badgeView.getLayoutParams();
        layoutParams.width = DisplayUtils.dpToPx(40);
        layoutParams.height = DisplayUtils.dpToPx(40);
        // The badge and thumbnail share the same size, margins and vertical centering. The
        // thumbnail is added later, so it draws over the badge when both are visible.
        layoutParams.leftMargin = DisplayUtils.dpToPx(16);
        layoutParams.rightMargin = DisplayUtils.dpToPx(0);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        badgeView.setLayoutParams(layoutParams);

        thumbView = new ImageView(context);
        addView(thumbView);
        layoutParams = (LayoutParams) thumbView.getLayoutParams();
        layoutParams.width = DisplayUtils.dpToPx(40);
        layoutParams.height = DisplayUtils.dpToPx(40);
        layoutParams.leftMargin = DisplayUtils.dpToPx(16);
        layoutParams.rightMargin = DisplayUtils.dpToPx(0);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        thumbView.setLayoutParams(layoutParams);

        checkBox = new CheckBox(context);
        checkBox.setVisibility(View.GONE);
        addView(checkBox);
        layoutParams = (LayoutParams) checkBox.getLayoutParams();
        layoutParams.width = DisplayUtils.dpToPx(22);
        layoutParams.height = DisplayUtils.dpToPx(22);
        // The 22dp checkbox spans 38dp to 60dp across and 34dp to 56dp down, overlapping the lower
        // right of the 16dp to 56dp slot.
        layoutParams.topMargin = DisplayUtils.dpToPx(34);
        layoutParams.leftMargin = DisplayUtils.dpToPx(38);
        layoutParams.rightMargin = 0;
        layoutParams.gravity = Gravity.LEFT;
        checkBox.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged, while the height is forced to exactly 64dp
        // whatever the children ask for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(64), MeasureSpec.EXACTLY));
    }

    /**
     * animated is not used. The first call makes the checkbox visible, and nothing in this class
     * hides it again.
     */
    public void setChecked(boolean value, boolean animated) {
        if (checkBox.getVisibility() != VISIBLE) {
            checkBox.setVisibility(VISIBLE);
        }
        checkBox.setChecked(value);
    }

    public void setTextAndValueAndTypeAndThumb(String text, String value, String type, String thumb, int resId) {
        titleView.setText(text);
        subtitleView.setText(value);
        // A null type hides the badge, and any non-null type, even an empty one, shows it.
        if (type != null) {
            badgeView.setVisibility(VISIBLE);
            badgeView.setText(type);
        } else {
            badgeView.setVisibility(GONE);
        }
        // A file path wins over a resource id when both are given, and resId 0 counts as no
        // resource. With neither, the thumbnail is hidden so an image from an earlier call does
        // not stay on screen.
        if (thumb != null || resId != 0) {
            if (thumb == null) {
                thumbView.setImageResource(resId);
            } else {
                // The path is wrapped as a file Uri for the ImageView to load.
                thumbView.setImageURI(Uri.fromFile(new File(thumb)));
            }
            thumbView.setVisibility(VISIBLE);
        } else {
            thumbView.setVisibility(GONE);
        }
    }
}
