/*
 * An expandable list with one group per string in items, each showing that string as its title.
 * Every group has exactly one child, inflated from a fixed layout and returned without binding, so
 * all children look the same. getChild and getGroup both return the group's string.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.app.yesu.R;

import java.util.List;

public class FaqGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> items;

    public FaqGroupAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public String getItemText(int pos) {
        return items.get(pos);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Returns the group's own text; childPos is ignored because each group has one child.
        return items.get(groupPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean lastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No data is bound here, so a child shows only what its layout holds.
            convertView = inflater.inflate(R.layout.expandable_item_faq_child, null);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Exactly one child per group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPos) {
        return getItemText(groupPos);
    }

    @Override
    public int getGroupCount() {
        // One group per string, so an empty list shows nothing.
        return items.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int pos, boolean isExpanded, View convertView, ViewGroup parent) {

        String text = getItemText(pos);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_item, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        txtTitle.setText(text);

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
}
