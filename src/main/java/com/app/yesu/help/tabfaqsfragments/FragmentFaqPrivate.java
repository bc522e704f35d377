/*
 * Shows the shared fragment_all_docs layout, inflated without a parent, as a FAQ tab. onAttach
 * keeps the attaching Context in a field, and onCreateView calls setupContent before it returns
 * the view.
 */
package com.app.yesu.help.tabfaqsfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.yesu.R;

public class FragmentFaqPrivate extends Fragment {
	private Context context = null;

	private void setupContent() {}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.fragment_all_docs, null);
		setupContent();

		return myView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
