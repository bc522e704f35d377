/*
 * Backs a list of link texts. Each row shows a TextValue's text. A long press copies that text to
 * the clipboard and shows a short toast, and a tap opens the text in a browser as an https
 * address. Both listeners are attached on every bind, so a recycled row acts on the item it now
 * shows.
 */
package com.app.yesu.adapter;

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
import com.app.yesu.model.TextValue;

import java.util.ArrayList;

public class TransferLinksAdapter extends BaseAdapter {
 
	private Context context;
	private LayoutInflater inflater = null;
	
	private ArrayList<TextValue> items = new ArrayList<TextValue>();
	
	public TransferLinksAdapter(Context context, ArrayList<TextValue> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public TextValue getItemAt(int index){
		return items.get(index);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}
	
    private class ViewHolder {
        private TextView linksText;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
        ViewHolder viewHolder = null;		
		// New rows are inflated and given a holder in their tag; recycled rows reuse the holder
		// stored there.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.list_item_user_transfering_link, null);
			viewHolder = new ViewHolder();
			
			viewHolder.linksText = (TextView)convertView.findViewById(R.id.txtLinks);
			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		// Final so the anonymous listeners below can capture the item for this position.
		final TextValue item = items.get(position); 
		viewHolder.linksText.setText(item.getText());
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", item.getText());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(context,"Copied to clipboard",Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://" + item.getText()));
				context.startActivity(i);
			}
		});
		return convertView;
	}	
}
