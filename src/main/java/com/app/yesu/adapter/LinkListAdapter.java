/*
 * Shows each TaskStepAnswer's text as a link row with two actions. A tap hands the text to the
 * system as a URI to view, and a long press copies the same text to the clipboard. Both listeners
 * are set on every bind and capture the option now at that position. The answer text is shown,
 * copied and opened unchanged, so it serves as the link itself.
 */
package com.app.yesu.adapter;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yesu.R;
import com.app.yesu.model.TaskStepAnswer;

import java.util.ArrayList;

public class LinkListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;

    /**
     * Holds the caller's list instance; rows read it on each bind.
     */
    private ArrayList<TaskStepAnswer> options = new ArrayList<>();

    public LinkListAdapter(Context context, ArrayList<TaskStepAnswer> options) {
        this.options = options;
        this.context = context;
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
        LinkViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_user_transfering_link, null);
            holder = new LinkViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.txtLinks);

            convertView.setTag(holder);

        } else {
            holder = (LinkViewHolder) convertView.getTag();
        }

        final TaskStepAnswer option = options.get(position);
        holder.text.setText(option.getAnswerText());
        // Returning true consumes the long press, so the ordinary click does not also fire and
        // open the link.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "text" is only the clip's label; the copied content is the answer text
                // unchanged.
                ClipData clip = ClipData.newPlainText("text", option.getAnswerText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer text is parsed as a URI and opened with ACTION_VIEW. If no activity
                // can handle it, a toast says so.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(option.getAnswerText()));
                try {
                    context.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    private class LinkViewHolder {
        private TextView text;
    }
}
