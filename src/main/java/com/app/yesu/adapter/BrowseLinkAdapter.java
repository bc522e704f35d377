/*
 * Lists TaskStepAnswer options as plain text rows backed by the caller's list, and turns a tap on
 * either the row or its text into a dictionary lookup. getView reuses rows through a holder stored
 * as the view tag, and hides the browse icon only when a row is first inflated. Fresh click
 * listeners are installed on every bind so they capture the option now at that position. The
 * lookup reads YesUApp.dictionaryTerms when the tap happens, not when the adapter is built.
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
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.model.DictionaryTerm;
import com.app.yesu.model.TaskStepAnswer;

import java.util.ArrayList;

/**
 * Rows show term names. A tap looks up the matching definition in YesUApp.dictionaryTerms and shows
 * it in a dialog labelled with category.
 */
public class BrowseLinkAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;

    /**
     * Holds the caller's list instance, so options added or removed there change getCount and
     * getView once the caller triggers notifyDataSetChanged.
     */
    private ArrayList<TaskStepAnswer> options = new ArrayList<>();
    /**
     * Passed unchanged as the first argument of CommonUtils.showDefinitionDialog.
     */
    String category;

    public BrowseLinkAdapter(Context context, ArrayList<TaskStepAnswer> options, String category) {
        this.options = options;
        this.context = context;
        this.category = category;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TaskStepAnswer getOption(int position) {
        return options.get(position);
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
        BrowseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_user_transfering_link, null);
            holder = new BrowseViewHolder();

            holder.linkText = (TextView) convertView.findViewById(R.id.txtLinks);
            holder.browseIcon = (ImageView) convertView.findViewById(R.id.imgBrowse);
            // Hidden only at inflation; recycled rows stay hidden because nothing in getView shows
            // the icon again.
            holder.browseIcon.setVisibility(View.GONE);

            convertView.setTag(holder);

        } else {
            holder = (BrowseViewHolder) convertView.getTag();
        }
        final TaskStepAnswer option = options.get(position);
        holder.linkText.setText(option.getAnswerText());
        // Replaced on each bind, so a recycled row never keeps the handler of the option it showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String definition = null;
                if (YesUApp.dictionaryTerms != null) {
                    // The loop does not stop at the first match, so each later term with the same
                    // name overwrites definition and the last match wins. For example, terms
                    // [A→"x", A→"y"] give "y". Names are compared with String.equals, which is
                    // exact and case-sensitive.
                    for (DictionaryTerm term : YesUApp.dictionaryTerms) {
                        definition = term.getName().equals(option.getAnswerText()) ? term.getDefinition() : definition;
                    }
                }
                // No dialog appears when dictionaryTerms is null or no term matches.
                if (definition != null) {
                    CommonUtils.showDefinitionDialog(category, option.getAnswerText(), definition, context);
                }
            }
        });
        // Repeats the row's lookup on the text view itself, so taps that land on the text also
        // open the dialog.
        holder.linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String definition = null;
                if (YesUApp.dictionaryTerms != null) {
                    for (DictionaryTerm term : YesUApp.dictionaryTerms) {
                        definition = term.getName().equals(option.getAnswerText()) ? term.getDefinition() : definition;
                    }
                }
                if (definition != null) {
                    CommonUtils.showDefinitionDialog(category, option.getAnswerText(), definition, context);
                }
            }
        });
        return convertView;
    }

    private class BrowseViewHolder {
        private TextView linkText;
        ImageView browseIcon;
    }
}
