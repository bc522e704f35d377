// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had): the conversation
// screen, showing plainly the message it was opened with.
package com.helpshift.support.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationFlowFragment extends Fragment {

    public static ConversationFlowFragment newInstance(Bundle bundle) {
        ConversationFlowFragment fragment = new ConversationFlowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        String message = getArguments() != null ? getArguments().getString("message") : null;
        text.setText(message != null ? "Conversation: " + message : "Conversation");
        return text;
    }
}
