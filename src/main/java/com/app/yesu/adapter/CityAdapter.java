/*
 * Supplies StateAidProgram items to a list, showing only each item's name in the item_spn_city
 * layout. getItem returns the StateAidProgram object itself, so callers get the chosen program and
 * not just its text. Rows are recycled through a holder kept as the view tag.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.model.StateAidProgram;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;

    /**
     * Holds the caller's list, so changes made there appear after notifyDataSetChanged.
     */
    private ArrayList<StateAidProgram> cities = new ArrayList<>();

    public CityAdapter(Context context, ArrayList<StateAidProgram> cities) {
        this.cities = cities;
        this.context = context;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public StateAidProgram getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spn_city, null);
            holder = new CityViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.txtCity);

            convertView.setTag(holder);

        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        // Set on every bind, which overwrites the text left in a recycled row.
        holder.text.setText(getCity(position).getName());
        return convertView;
    }

    private class CityViewHolder {
        TextView text;
    }
}
