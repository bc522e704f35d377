/*
 * Shows a list of dictionary terms from DictionaryAdapter that narrows as the user types, and
 * opens FragmentDictionaryDetail for a tapped row. onCreateView only inflates the layout; views,
 * listeners and the adapter are wired in onActivityCreated, once getView() returns that layout.
 * Text changes feed the adapter's filter, and a row tap hands the chosen term to a new detail
 * fragment that the host activity swaps in. The host must be a HelpFragmentActivity, since
 * onItemClick and onStart cast getActivity() to it.
 */
package com.app.yesu.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.DictionaryAdapter;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;

import java.util.Locale;

public class FragmentDictionary extends Fragment implements TextWatcher, AdapterView.OnItemClickListener {

    ListView dictionaryList = null;
    private EditText searchInput;
    private RelativeLayout searchBar;
    private DictionaryAdapter adapter = null;

    /**
     * Depends on getView() being non-null, so it may only run after onCreateView has returned the
     * layout, as it does from onActivityCreated.
     */
    private void initViews() {

        View rootView = getView();
        dictionaryList = (ListView) rootView.findViewById(R.id.listDictionary);
        searchInput = (EditText) rootView.findViewById(R.id.edtTxtSearch);
        searchBar = (RelativeLayout) rootView.findViewById(R.id.relSearchBar);
        dictionaryList = (ListView) rootView.findViewById(R.id.listDictionary);
        dictionaryList.setOnItemClickListener(this);
        adapter = new DictionaryAdapter(getActivity());
        dictionaryList.setAdapter(adapter);
        searchInput.addTextChangedListener(this);
    }

    /**
     * A bar that is GONE or INVISIBLE becomes VISIBLE, and a VISIBLE one becomes GONE. It must not
     * be called before onActivityCreated, because searchBar is null until initViews runs.
     */
    public void toggleSearchBar() {

        searchBar.setVisibility(searchBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_dictionary, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the listDictionary list open a detail screen; any other source falls
        // through to default.
        switch (parent.getId()) {
            case R.id.listDictionary:

                FragmentDictionaryDetail fragmentDictionaryDetail = new FragmentDictionaryDetail();
                // The term has to be set before replaceFragment, because the detail fragment binds
                // it in its own onActivityCreated.
                fragmentDictionaryDetail.setDictionaryEntry(adapter.getWord(position));
                // Clearing the box fires onTextChanged, which filters with an empty string, so the
                // list is reset when the user comes back.
                searchInput.setText("");
                ((HelpFragmentActivity) getActivity()).replaceFragment(fragmentDictionaryDetail, true, String.valueOf(53));

                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((HelpFragmentActivity) getActivity()).setCurrentScreen(52);
        ((HelpFragmentActivity) getActivity()).updateToolbar();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (CommonUtils.isNotEmpty(adapter)) {
                // The query is read from the EditText rather than from s, and lowercased with the
                // default locale before filtering. Any exception is printed and swallowed, so
                // typing never crashes the screen.
                String text = searchInput.getText().toString().toLowerCase(
                        Locale.getDefault());
                adapter.getFilter().filter(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
