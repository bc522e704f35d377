// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had): the FAQ flow's
// state. It shows which FAQs were asked for (the tags and their operator); reset() brings the
// flow back to that first screen.
package com.helpshift.support.flow;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

public class FaqFlowPresenter {

    private final Bundle config;
    private TextView view;

    public FaqFlowPresenter(Bundle config) {
        this.config = config != null ? config : new Bundle();
    }

    public void attach(TextView view) {
        this.view = view;
        reset();
    }

    public void reset() {
        if (view == null) {
            return;
        }
        Bundle tagging = config.getBundle("withTagsMatching");
        String[] tags = tagging != null ? tagging.getStringArray("tags") : null;
        if (tags == null || tags.length == 0) {
            view.setText("FAQs: all");
        } else {
            view.setText("FAQs: tags " + tagging.getString("operator", "or") + " ["
                    + TextUtils.join(", ", tags) + "]");
        }
    }
}
