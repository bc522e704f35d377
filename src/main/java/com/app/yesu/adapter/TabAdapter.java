/*
 * A list adapter that draws one tab for each CounterState, reusing row views through a holder kept
 * in the view's tag. A tab's title is the string resource whose id is its count. An active tab
 * takes its background colour from the resource id in total and its indicator colour from the one
 * in limit, with white text. Inactive tabs use the primary colour for both, with blue text.
 * clearSelection only resets the active flags, so the caller must refresh the list before the
 * change shows.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.model.CounterState;

import java.util.ArrayList;

public class TabAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<CounterState> tabs = new ArrayList<>();
    private Context context;


    public TabAdapter(Context context, ArrayList<CounterState> tabs) {
        this.tabs = tabs;
        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class TabViewHolder {
        TextView title;
        View indicator;
        LinearLayout container;
    }

    public CounterState getTab(int index) {
        return this.tabs.get(index);
    }

    /**
     * Sets every tab inactive without notifying the adapter; callers usually mark the new tab
     * active and then refresh.
     */
    public void clearSelection() {

        for (int pos = 0; pos < this.getCount(); pos++) {
            CounterState tab = this.getTab(pos);
            tab.setActive(false);
        }
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public Object getItem(int index) {
        return this.getTab(index);
    }

    @Override
    public long getItemId(int pos) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        TabViewHolder holder;

        // A new row is inflated only when none is recycled. Its child views are found once and
        // cached in the tag, so later calls skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_doc_tab, null);

            holder = new TabViewHolder();
            holder.title = (TextView) view.findViewById(R.id.txtTabTitle);
            holder.container = (LinearLayout) view.findViewById(R.id.linTab);
            holder.indicator = view.findViewById(R.id.viewIndicator);

            view.setTag(holder);
        } else {
            holder = (TabViewHolder) view.getTag();
        }

        CounterState tab = this.tabs.get(index);
        // getCount is used as a string resource id here, not as a number to display.
        holder.title.setText(context.getResources().getString(tab.getCount()));

        // Mark as selected or mark as unselected
        if (!tab.isActive()) {
            //unselected
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.PrimaryColor));
            holder.title.setTextColor(context.getResources().getColor(R.color.tab_text_blue));
            holder.indicator.setBackgroundColor(context.getResources().getColor(R.color.PrimaryColor));

        } else {
            //selected
            holder.container.setBackgroundColor(context.getResources().getColor(tab.getTotal()));
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.indicator.setBackgroundColor(context.getResources().getColor(tab.getLimit()));
        }

        return view;
    }


}
