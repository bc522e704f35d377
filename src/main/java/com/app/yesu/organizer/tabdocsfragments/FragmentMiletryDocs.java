/*
 * Shows Document items in a two-column grid through DocumentAdapter, with the actionbar colour and
 * a blue selected icon. The list is handed to the adapter in initRecycler during
 * onActivityCreated. setDocuments pushes later lists into the adapter, and onResume redraws the
 * grid whenever the fragment returns.
 */
package com.app.yesu.organizer.tabdocsfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.DocumentAdapter;
import com.app.yesu.model.Document;

import java.util.ArrayList;

public class FragmentMiletryDocs extends Fragment{

	private static final String TAG = FragmentMiletryDocs.class.getSimpleName();

	private Context context = null;
	private GridLayoutManager layoutManager;
    private DocumentAdapter adapter = null;
    /**
     * Starts empty so the adapter is never built with null when no list was set beforehand.
     */
    private ArrayList<Document> documents = new ArrayList<Document>();
    
    
	
	/**
	 * Reads getView, so it must run after onCreateView; the grid has two columns.
	 */
	private void initRecycler(){
		View view = getView();
		layoutManager = new GridLayoutManager(getActivity(), 2);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // setHasFixedSize tells the RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DocumentAdapter(getActivity(),getDocuments());
        adapter.setBackgroundColorRes(R.color.actionbar_color);
        adapter.setSelectedImageResource(R.drawable.ic_blue_selected);
        
        recyclerView.setAdapter(adapter);
        
	}
	public ArrayList<Document> getDocuments() {
		return documents;
	}
	
	public void setDocuments(ArrayList<Document> documents) {
		this.documents = documents;
		refreshAdapter();
	}
	
	/**
	 * Does nothing until initRecycler has made the adapter, or when the list is null.
	 */
	public void refreshAdapter(){
		if(getDocuments()!= null && adapter != null){
			adapter.setDocuments(getDocuments());
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRecycler();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		this.context = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same layout as the federal tab, which supplies the recycler_view id.
		return (ViewGroup)inflater.inflate(R.layout.fragment_federal_doc, null);
	}
	
	@Override
	public void onResume() {
		// Redraws on each resume, so changes made to the shared list while this fragment was away
		// show up.
		super.onResume();
		if(CommonUtils.isNotEmpty(adapter))
			adapter.notifyDataSetChanged();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
}
