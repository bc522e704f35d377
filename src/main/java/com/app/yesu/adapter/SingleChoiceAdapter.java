/*
 * Shows TaskStepAnswer options as text rows and marks the choice through the TextView's selected
 * state, which a tap toggles. Unlike the check list, there is no icon; how a selected row looks is
 * left to the layout. Selection flags live on the options in the caller's list, and singleMode
 * decides whether choosing one clears the others.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.model.TaskStepAnswer;

import java.util.ArrayList;

public class SingleChoiceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * When true, any setChecked call clears all other options first, leaving at most one selected.
     */
    private boolean singleMode = false;

    private ArrayList<TaskStepAnswer> options = new ArrayList<>();

    public SingleChoiceAdapter(Context context, ArrayList<TaskStepAnswer> options, boolean singleMode) {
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
     * Returns the live list, so the caller reads the same flags the rows display.
     */
    public ArrayList<TaskStepAnswer> getOptions() {
        return options;
    }

    /**
     * position must be within 0..size-1, or options.get throws. Example with singleMode and
     * options [a, b*, c]: setChecked(0, true) gives [a*, b, c], while without singleMode it gives
     * [a*, b*, c].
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
        ChoiceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_template_check_list_single_selected, null);
            holder = new ChoiceViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.txtAnswers);

            convertView.setTag(holder);

        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        final TaskStepAnswer option = options.get(position);
        holder.text.setText(option.getAnswerText());
        // Set on every bind so a recycled text view drops the selected state of its previous
        // option.
        if (option.isSelected()) {
            holder.text.setSelected(true);
        } else {
            holder.text.setSelected(false);
        }
        final ChoiceViewHolder finalViewHolder = holder;
        // Flips the flag through setChecked. Its redraw then refreshes any rows it cleared, while
        // this row's state is set directly.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option.isSelected()) {
                    setChecked(position, false);
                    finalViewHolder.text.setSelected(false);
                } else {
                    setChecked(position, true);
                    finalViewHolder.text.setSelected(true);
                }
            }
        });

        return convertView;
    }

    private class ChoiceViewHolder {
        private TextView text;
    }
}
