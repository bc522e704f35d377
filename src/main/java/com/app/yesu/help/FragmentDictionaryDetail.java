package com.app.yesu.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;
import com.app.yesu.model.DictionaryTerm;

/**
 * Shows the definition of one DictionaryTerm. setDictionaryEntry must be called before the
 * fragment is added; if the fragment is recreated without an entry, nothing is bound.
 */
public class FragmentDictionaryDetail extends Fragment implements View.OnClickListener {

	private DictionaryTerm dictionaryEntry;
	private TextView definitionText;

	private void bindDefinition() {
		definitionText = (TextView) getView().findViewById(R.id.txtDictionary);
		if (dictionaryEntry != null) {
			definitionText.setText(dictionaryEntry.getDefinition());
		}
	}

	public void setDictionaryEntry(DictionaryTerm dictionaryEntry) {
		this.dictionaryEntry = dictionaryEntry;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bindDefinition();

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dictionary_detail, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		((HelpFragmentActivity) getActivity()).setCurrentScreen(53);
		((HelpFragmentActivity) getActivity()).updateToolbar();
		// The toolbar title is replaced only when there is a term and it has a name; otherwise
		// it stays as updateToolbar left it.
		if (dictionaryEntry != null && !CommonUtils.isEmpty(dictionaryEntry.getName())) {
			((HelpFragmentActivity)getActivity()).setTitle(dictionaryEntry.getName());
		}
	}

}
