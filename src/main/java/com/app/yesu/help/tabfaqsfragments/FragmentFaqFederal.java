/*
 * Shows a fixed list of frequently asked questions in an expandable list. onActivityCreated calls
 * setupList once the inflated view exists. setupList finds the list, builds a fresh question list
 * through loadFaqItems and hands it to FaqGroupAdapter, then attaches the group and child
 * listeners.
 */
package com.app.yesu.help.tabfaqsfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.app.yesu.R;
import com.app.yesu.adapter.FaqGroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentFaqFederal extends Fragment {

	private static final String TAG = FragmentFaqFederal.class.getSimpleName();
	private Context context = null;
	private FaqGroupAdapter adapter = null;
	private ExpandableListView listView = null;
	/**
	 * Recreated in setupList before loadFaqItems fills it, so each call starts from an empty list
	 * and never appends to an earlier one.
	 */
	private ArrayList<String> faqItems = null;

	private void setupList() {
		listView = (ExpandableListView) getView().findViewById(R.id.expandableListView);
		faqItems = new ArrayList<String>();
		// loadFaqItems must run after the list above is created, because it adds to faqItems
		// without a null check.
		adapter = new FaqGroupAdapter(getActivity(), this.loadFaqItems());
		listView.setAdapter(adapter);
		
		// Returning false leaves the click unhandled, so ExpandableListView still expands or
		// collapses the group itself.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
						long id) {
					return false;
				}
			});
			listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
				}
			});

			listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

				@Override
				public void onGroupCollapse(int groupPosition) {
				}
			});
			// Returning false marks child clicks as not consumed by this listener.
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					return false;
				}
			});
	}

	/**
	 * Appends fourteen entries to faqItems and returns that same list, so the adapter receives the
	 * field's own instance.
	 */
	private List<String> loadFaqItems() {
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		faqItems.add("Do i qualify for federal Aid?");
		
		return faqItems;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs here and not in onCreateView because setupList reads getView(), which is set
		// only after onCreateView returns.
		setupList();
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no parent passed, the layout parameters declared on the XML root are not resolved
		// against the container.
		ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.fragment_faq_federal, null);

		return myView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
