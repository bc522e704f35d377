package com.app.yesu.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.model.DictionaryTerm;

import java.util.Locale;

/**
 * TextView whose links become clickable: web addresses in the current text open in the browser,
 * and dictionary terms (YesUApp.dictionaryTerms) show their definition.
 */
public class LinkEnabledTextView extends TextView {

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the links of the text set so far clickable; call it again after each setText.
     */
    public void enableLinks() {
        SpannableString text = new SpannableString(getText());
        // Linkify would drop links the text already carries (e.g. from HTML), so it runs only
        // on text that has none.
        boolean linked = text.getSpans(0, text.length(), URLSpan.class).length > 0
                || Linkify.addLinks(text, Linkify.WEB_URLS);
        if (YesUApp.dictionaryTerms != null) {
            String lower = text.toString().toLowerCase(Locale.US);
            for (final DictionaryTerm term : YesUApp.dictionaryTerms) {
                String name = term.getName();
                if (name == null || name.trim().isEmpty()) {
                    continue;
                }
                int start = lower.indexOf(name.toLowerCase(Locale.US));
                while (start >= 0) {
                    int end = start + name.length();
                    if (isWordBoundary(lower, start - 1) && isWordBoundary(lower, end)
                            && text.getSpans(start, end, ClickableSpan.class).length == 0) {
                        text.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                CommonUtils.showDefinitionDialog("Dictionary", term.getName(),
                                        term.getDefinition(), getContext());
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        linked = true;
                    }
                    start = lower.indexOf(name.toLowerCase(Locale.US), end);
                }
            }
        }
        if (linked) {
            setText(text);
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static boolean isWordBoundary(String text, int index) {
        return index < 0 || index >= text.length() || !Character.isLetterOrDigit(text.charAt(index));
    }
}
