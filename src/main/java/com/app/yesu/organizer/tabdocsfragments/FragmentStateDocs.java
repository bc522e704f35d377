/*
 * Shows the fragment's document list in a two-column grid RecyclerView that is built once the host
 * activity exists. The list lives in the documents field. setDocuments swaps it and pushes it to
 * the adapter, but the adapter only exists after onActivityCreated has run setupRecyclerView. A
 * list handed in before then is held and picked up when the adapter is created, and onResume
 * redraws the grid each time the fragment returns.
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
import android.widget.ExpandableListView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.DocumentAdapter;
import com.app.yesu.adapter.DocumentGroupAdapter;
import com.app.yesu.model.Document;

import java.util.ArrayList;

public class FragmentStateDocs extends Fragment {
    private final static String TAG = FragmentStateDocs.class.getSimpleName();
    private GridLayoutManager layoutManager;
    private Context context = null;
    private DocumentGroupAdapter docsHelper = null;
    private ExpandableListView expandableList = null;
    private ArrayList<Document> documents = new ArrayList<>();

    private DocumentAdapter adapter;

    @SuppressWarnings({"ConstantConditions"})
    private void setupRecyclerView() {
        View view = getView();
        layoutManager = new GridLayoutManager(getActivity(), 2);
        RecyclerView recList = (RecyclerView) view.findViewById(R.id.recycler_view);
        recList.setHasFixedSize(true);
        recList.setLayoutManager(layoutManager);
        // The adapter starts with whatever list setDocuments stored before the view existed, or
        // the empty list the field starts with.
        adapter = new DocumentAdapter(getActivity() ,getDocuments());
        adapter.setBackgroundColorRes(R.color.pink);
        adapter.setSelectedImageResource(R.drawable.ic_pink_selected);
        recList.setAdapter(adapter);
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
        refreshAdapter();
    }

    public void refreshAdapter() {
        // Before setupRecyclerView has run the adapter is null, so an early setDocuments call only
        // stores the list for later.
        if (getDocuments() != null && adapter != null) {
            adapter.setDocuments(getDocuments());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_federal_doc,
                null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the redraw when the isNotEmpty check rejects the adapter, as it may before
        // setupRecyclerView has created it.
        if (CommonUtils.isNotEmpty(adapter)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
