/*
 * Shows the one-time home overlay that the home screen opens on the first visit. Tapping Got it
 * records that it was seen and navigates back.
 */
package com.app.yesu.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;

public class FragmentHomeOverlay extends Fragment implements View.OnClickListener {

    private TextView gotItButton = null;

    private void bindViews() {
        View mainView = getView();
        gotItButton = (TextView) mainView.findViewById(R.id.txtGotIt);
        gotItButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtGotIt:
                // Clearing isFirstTimeHome makes the next home setup start the banner instead of
                // reopening this overlay.
                YesUApp.preferenceHelper.putBoolean("isFirstTimeHome", false);
                YesUApp.preferenceHelper.putBoolean("isFirstTimeBanner", true);
                ((HomeFragmentActivity) getActivity()).navigateBack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home_overlay, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((HomeFragmentActivity) getActivity()).setCurrentScreen(10);
        ((HomeFragmentActivity) getActivity()).updateToolbar();

    }
}
