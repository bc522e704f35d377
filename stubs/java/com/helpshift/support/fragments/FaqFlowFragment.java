// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had): the FAQ screen,
// showing plainly which FAQs were asked for.
package com.helpshift.support.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.support.flow.FaqFlowPresenter;

/**
 * Shows only a text line naming the requested FAQs. The presenter is made in onCreate, so
 * getPresenter gives null before then.
 */
public class FaqFlowFragment extends Fragment {

    private FaqFlowPresenter presenter;

    public static FaqFlowFragment newInstance(Bundle config) {
        FaqFlowFragment fragment = new FaqFlowFragment();
        fragment.setArguments(config);
        return fragment;
    }

    public FaqFlowPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FaqFlowPresenter(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        presenter.attach(text);
        return text;
    }
}
