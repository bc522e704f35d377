/*
 * Shows plain strings as a numbered list, reusing the check-list row layout with its check icon
 * hidden and its count label shown. The number comes from the row position, not from the data, so
 * it follows the current list order. Rows have no click handling.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;

import java.util.ArrayList;

public class NumberedListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;

    private ArrayList<String> items = new ArrayList<>();

    public NumberedListAdapter(Context context, ArrayList<String> options) {
        this.items = options;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NumberedViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_template_check_list, null);
            holder = new NumberedViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.txtCheckItem);
            holder.count = (TextView) convertView.findViewById(R.id.txtCheckItemCount);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgChose);
            // Hidden only at inflation; recycled rows keep it hidden since getView never shows it
            // again.
            holder.icon.setVisibility(View.GONE);

            convertView.setTag(holder);

        } else {
            holder = (NumberedViewHolder) convertView.getTag();
        }
        // Made visible on every bind, so the label appears whatever visibility the shared layout
        // gives it.
        holder.count.setVisibility(View.VISIBLE);
        holder.text.setText(items.get(position).toString());
        // Positions start at zero, so the first row reads "1." and the tenth reads "10.".
        holder.count.setText((position + 1) + ".");
        return convertView;
    }

    private class NumberedViewHolder {
        private TextView text;
        private TextView count;
        private ImageView icon;
    }
}
