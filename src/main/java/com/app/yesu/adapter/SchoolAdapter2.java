/*
 * Lists school options from TaskStepAnswer items, each with a round initial badge and a select
 * toggle, and filters them by text. Two lists drive it. allOptions keeps everything given to the
 * constructor and is what the filter searches. displayed feeds getCount, getItem and getView, and
 * is swapped for each filter result. Selection flags live on the TaskStepAnswer objects, so a flag
 * set while filtered is still set when the full list returns. Deselecting a row calls the optional
 * listener, while selecting one does not.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.callbacks.SimpleCallback;
import com.app.yesu.model.TaskStepAnswer;

import java.util.ArrayList;

public class SchoolAdapter2 extends BaseAdapter implements Filterable {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Starts as the very list passed in; after filtering it points either to allOptions or to a
     * new list of matches.
     */
    private ArrayList<TaskStepAnswer> displayed = new ArrayList<>();
    private ArrayList<TaskStepAnswer> allOptions = new ArrayList<>();
    /**
     * Package-visible and set from outside. It is called only when a row goes from selected to
     * unselected, and null means no call.
     */
    SimpleCallback listener = null;

    public SchoolAdapter2(Context context, ArrayList<TaskStepAnswer> options) {
        this.displayed = options;
        this.allOptions = options;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TaskStepAnswer getOption(int position) {
        return displayed.get(position);
    }

    /**
     * Returns the displayed list, which after a filter holds only the matching options.
     */
    public ArrayList<TaskStepAnswer> getOptions() {
        return displayed;
    }

    /**
     * Clears every other displayed option, then sets this one. Options hidden by the filter are
     * untouched: with school A selected and a filter showing only B, selecting B leaves A selected
     * too.
     */
    public void setChecked(int position, boolean isChecked) {
        for (int i = 0; i < displayed.size(); i++) {
            if (i != position) {
                displayed.get(i).setSelected(false);
            }
        }
        displayed.get(position).setSelected(isChecked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayed.size();
    }

    /**
     * Under Android's Filter, performFiltering runs on a worker thread and publishResults runs on
     * the UI thread.
     */
    Filter filter = new Filter() {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the result list; for an empty query this is allOptions itself rather than a
            // copy.
            displayed = (ArrayList<TaskStepAnswer>) results.values;
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<TaskStepAnswer> filteredArrayNames = new ArrayList<TaskStepAnswer>();

            // A null list is replaced by an empty one, so filtering then yields no rows instead of
            // throwing.
            if (allOptions == null) {
                allOptions = new ArrayList<TaskStepAnswer>(filteredArrayNames);
            }
            // A null or empty query restores the full list.
            if (constraint == null || constraint.length() == 0) {
                results.count = allOptions.size();
                results.values = allOptions;
            } else {
                // The match is a case-insensitive substring test. The query is trimmed and
                // lowercased, and item text is lowercased but not trimmed. For example, " Ohio "
                // matches "Ohio State" and "southern ohio". A query of spaces alone trims to "",
                // which every text contains, so every item lands in a new list.
                constraint = constraint.toString().toLowerCase().trim();
                for (TaskStepAnswer item : allOptions) {
                    if (item.getAnswerText().toLowerCase().contains(constraint)) {
                        filteredArrayNames.add(item);
                    }
                }
                results.count = filteredArrayNames.size();
                results.values = filteredArrayNames;
            }
            return results;
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SchoolViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_choose_your_school, null);
            holder = new SchoolViewHolder();

            holder.letter = (TextView) convertView.findViewById(R.id.txtSchoolLable);
            holder.name = (TextView) convertView.findViewById(R.id.txtSchoolName);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.imgAdd);

            convertView.setTag(holder);

        } else {
            holder = (SchoolViewHolder) convertView.getTag();
        }

        final TaskStepAnswer option = displayed.get(position);
        holder.name.setText("" + option.getAnswerText());
        // Answer text must be non-empty, since the badge takes charAt(0).
        holder.letter.setText("" + option.getAnswerText().charAt(0));

        // A new oval drawable filled with rgb(41, 120, 236) is built on each bind and set as the
        // badge background.
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new OvalShape());
        drawable.getPaint().setColor(Color.rgb(41, 120, 236));
        holder.letter.setBackground(drawable);
        if (option.isSelected()) {
            holder.addIcon.setImageResource(R.drawable.ic_school_select);
        } else {
            holder.addIcon.setImageResource(R.drawable.ic_school_deselct);
        }
        final SchoolViewHolder finalViewHolder = holder;
        // The icon and the name share the same toggle logic, so a tap on either changes the
        // selection.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option.isSelected()) {
                    setChecked(position, false);
                    finalViewHolder.addIcon.setImageResource(R.drawable.ic_school_deselct);
                    if (listener != null) {
                        listener.onTriggered();
                    }
                } else {
                    setChecked(position, true);
                    finalViewHolder.addIcon.setImageResource(R.drawable.ic_school_select);
                }
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option.isSelected()) {
                    setChecked(position, false);
                    finalViewHolder.addIcon.setImageResource(R.drawable.ic_school_deselct);
                    if (listener != null) {
                        listener.onTriggered();
                    }
                } else {
                    setChecked(position, true);
                    finalViewHolder.addIcon.setImageResource(R.drawable.ic_school_select);
                }
            }
        });
        return convertView;
    }

    private class SchoolViewHolder {
        private TextView letter, name;
        private ImageView addIcon;
    }
}
