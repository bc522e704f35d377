/*
 * Shows Document groups in an expandable list through DocumentGroupAdapter. The list held here
 * goes to the adapter when initList runs in onActivityCreated. After that, setDocuments pushes
 * each new list into the adapter and refreshes it. Earlier calls only store the list for initList
 * to pick up.
 */
package com.app.yesu.organizer.tabdocsfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.app.yesu.R;
import com.app.yesu.adapter.DocumentGroupAdapter;
import com.app.yesu.model.Document;

import java.util.ArrayList;

public class FragmentAllDocs extends Fragment{

	private static final String TAG = FragmentAllDocs.class.getSimpleName();
	private Context context = null;
	
	private DocumentGroupAdapter adapter = null;
	/**
	 * Starts as an empty list so initList never hands the adapter null if setDocuments was not
	 * called first.
	 */
	private ArrayList<Document> documents = new ArrayList<Document>();
	
	private ExpandableListView listView = null;
	
	/**
	 * Needs getView, so it runs from onActivityCreated after the layout is inflated.
	 */
	private void initList(){
		listView = (ExpandableListView) getView().findViewById(R.id.expandableListView);

		adapter = new DocumentGroupAdapter(getActivity(), getDocuments());
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Returning false lets the list expand or collapse the group as it normally would.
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
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The child click is not consumed, so the list's default handling still applies.
				return false;
				
			}
		});
		
	}
	
	
	public ArrayList<Document> getDocuments() {
		return documents;
	}
	
	/**
	 * Safe to call before the view exists; the list is kept and refreshAdapter skips until the
	 * adapter is built.
	 */
	public void setDocuments(ArrayList<Document> documents) {
		this.documents = documents;
		refreshAdapter();
	}
	
	public void refreshAdapter(){
		// Skips when the adapter has not been created yet or the list is null.
		if(getDocuments()!= null && adapter != null){
			adapter.setDocuments(getDocuments());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the host attaches the view.
		return (ViewGroup)inflater.inflate(R.layout.fragment_all_docs, null);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
}
