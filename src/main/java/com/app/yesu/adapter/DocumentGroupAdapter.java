/*
 * An expandable list with three fixed groups, whose titles come from groupTitles. Each group has
 * exactly one child: a grid backed by a new DocumentAdapter2. That adapter holds only the
 * documents that have a category mapping whose subcategory id equals the group index plus one. The
 * same instance is the click listener for every grid. It reads the tapped document from whichever
 * grid adapter raised the event and opens the upload screen for it.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.model.CategoryMapping;
import com.app.yesu.model.Document;
import com.app.yesu.ui.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class DocumentGroupAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Group order fixes the category ids: position 0 filters on "1", 1 on "2" and 2 on "3".
     * getGroupCount is the length of this array.
     */
    private int[] groupTitles = {R.string.personal_documents, R.string.tax_documents, R.string.financial_documents};
    private Context context;

    private List<Document> documents;

    public DocumentGroupAdapter(Context context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    /**
     * A document is added once for each matching mapping, so a document with two mappings to the
     * same subcategory appears twice. Ids are compared without regard to case.
     */
    private ArrayList<Document> filterDocuments(String categoryId) {

        ArrayList<Document> filteredDocuments = new ArrayList<>();

        for (Document document : this.documents) {
            for (CategoryMapping mapping : document.getCategoryMappings()) {

                if (mapping.getDocSubcategoryId().equalsIgnoreCase(categoryId)) {
                    filteredDocuments.add(document);
                }
            }
        }

        return filteredDocuments;
    }


    public String getGroupTitle(int pos) {

        return context.getString(this.groupTitles[pos]);
    }

    /**
     * Only the reference is replaced; the grids pick up the new list the next time getChildView
     * runs.
     */
    public void setDocuments(List<Document> docs) {
        this.documents = docs;

    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Returns the whole filtered list for the group, whatever childPos is, because each
        // group's single child is the entire grid.
        return this.filterDocuments(String.valueOf(groupPos + 1));
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean lastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_item_gridview, null);
        }

        // The grid is looked up and rebound on every call, including for recycled views, so its
        // contents always match groupPos.
        CustomGridView grid = (CustomGridView) convertView.findViewById(R.id.gridView);
        ArrayList<Document> categoryDocs = new ArrayList<>();

        // This uses the same index-to-id rule as getChild, written out. Any group position above 2
        // leaves the list empty.
        switch (groupPos) {
            case 0:
                categoryDocs = this.filterDocuments("1");
                break;
            case 1:
                categoryDocs = this.filterDocuments("2");
                break;
            case 2:
                categoryDocs = this.filterDocuments("3");
                break;
        }

        // A fresh adapter is built on each call, and it is given a colour resource and a drawable
        // for filled tiles before the grid receives it.
        DocumentAdapter2 adapter = new DocumentAdapter2(context, categoryDocs);
        adapter.setOverlayColor(R.color.green);
        adapter.setSelectedImageResource(R.drawable.ic_green_selected);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // One child per group, holding the grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPos) {
        return getGroupTitle(groupPos);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int pos, boolean isExpanded, View convertView, ViewGroup parent) {

        String title = getGroupTitle(pos);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_item, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        ImageView img = (ImageView) convertView.findViewById(R.id.imgDownArrow);

        // The arrow points up while the group is expanded and down while it is collapsed.
        int imgRes = isExpanded ? R.drawable.ic_up_arrrow : R.drawable.ic_down_arrow;
        img.setImageResource(imgRes);

        txtTitle.setText(title);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // The adapter is taken from the grid that was clicked, so one listener serves all three
        // grids.
        DocumentAdapter2 adapter = (DocumentAdapter2) parent.getAdapter();
        Document document = adapter.getDocument(pos);
        CommonUtils.openUploadFragment(context, document);
    }
}
