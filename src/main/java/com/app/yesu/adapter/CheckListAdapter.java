/*
 * Shows TaskStepAnswer options as check rows whose icon reflects each option's selected flag, and
 * toggles that flag on tap. Selection state lives on the TaskStepAnswer objects in the caller's
 * list, which can be read back through getOptions. setChecked applies the single-choice rule when
 * singleMode is set and then redraws the list.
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
import com.app.yesu.model.TaskStepAnswer;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * When true, checking or unchecking a row first clears every other option, so at most one
     * stays selected.
     */
    private boolean singleMode = false;

    private ArrayList<TaskStepAnswer> options = new ArrayList<>();

    public CheckListAdapter(Context context, ArrayList<TaskStepAnswer> options, boolean singleMode) {
        this.options = options;
        this.context = context;
        this.singleMode = singleMode;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TaskStepAnswer getOption(int position) {
        return options.get(position);
    }

    /**
     * Returns the live list, not a copy, so the flags read here match what the rows show.
     */
    public ArrayList<TaskStepAnswer> getOptions() {
        return options;
    }

    /**
     * position must be within 0..size-1, or options.get throws. Example in single mode with three
     * options and index 0 selected: setChecked(2, true) clears 0 and 1, then selects 2. In multi
     * mode only index 2 changes. Unchecking in single mode also clears the others and leaves none
     * selected.
     */
    public void setChecked(int position, boolean isChecked) {
        if (singleMode) {
            for (int i = 0; i < options.size(); i++) {
                if (i != position) {
                    options.get(i).setSelected(false);
                }
            }
        }
        options.get(position).setSelected(isChecked);
        // Redraws every row, so the icons of options cleared above are refreshed along with this
        // one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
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
        CheckViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_template_check_list, null);
            holder = new CheckViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.txtCheckItem);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgChose);

            convertView.setTag(holder);

        } else {
            holder = (CheckViewHolder) convertView.getTag();
        }

        final TaskStepAnswer option = options.get(position);
        holder.text.setText(option.getAnswerText());
        // The icon is picked from the flag on every bind, because a recycled row still carries the
        // icon of its previous option.
        if (option.isSelected()) {
            holder.icon.setImageResource(R.drawable.ic_yellow_checked);
        } else {
            holder.icon.setImageResource(R.drawable.ic_check_pink_deselect);
        }
        final CheckViewHolder finalViewHolder = holder;
        // Flips the option's flag. The icon changes at once, and the redraw from setChecked then
        // updates the rest.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option.isSelected()) {
                    setChecked(position, false);
                    finalViewHolder.icon.setImageResource(R.drawable.ic_check_pink_deselect);
                } else {
                    setChecked(position, true);
                    finalViewHolder.icon.setImageResource(R.drawable.ic_yellow_checked);
                }
            }
        });

        return convertView;
    }

    private class CheckViewHolder {
        private TextView text;
        private ImageView icon;
    }
}
