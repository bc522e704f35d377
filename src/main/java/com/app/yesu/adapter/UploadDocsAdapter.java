/*
 * Lists Document entries with an icon that shows whether each one already has uploaded content. A
 * tap opens the upload screen for that document through CommonUtils.openUploadFragment. Upload
 * status is worked out from the document's user documents each time a row is bound. Doc type "1"
 * is judged by list size alone, and other types by whether any entry has data.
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
import com.app.yesu.model.Document;
import com.app.yesu.model.UserDocument;

import java.util.ArrayList;

public class UploadDocsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;

    private ArrayList<Document> documents = new ArrayList<>();

    public UploadDocsAdapter(Context context, ArrayList<Document> documents) {
        this.documents = documents;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Document getDocument(int position) {
        return documents.get(position);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        return getDocument(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DocumentViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_template_upload_docs_list, null);
            holder = new DocumentViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.txtCheckItem);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgChose);

            convertView.setTag(holder);

        } else {
            holder = (DocumentViewHolder) convertView.getTag();
        }

        final Document document = documents.get(position);
        holder.text.setText(document.getName());
        // Set first as a default; each branch below then sets the final icon.
        holder.icon.setImageResource(R.drawable.ic_add_document);

        // "1".equals is null-safe, so a null type id takes the else branch.
        if ("1".equals(document.getDocTypeId())) {
            // For type "1", any non-empty list counts as uploaded, even when its entries hold no
            // data.
            if (document.getUserDocuments() == null || document.getUserDocuments().size() == 0) {
                holder.icon.setImageResource(R.drawable.ic_add_document);
            } else {
                holder.icon.setImageResource(R.drawable.ic_document_upladed);
            }
        } else {
            // Other types count as uploaded only if at least one user document has data that
            // CommonUtils.isEmpty rejects. As in the "1" branch, a null list shows the add
            // icon.
            boolean fileExists = false;
            if (document.getUserDocuments() != null) {
                for (UserDocument file : document.getUserDocuments()) {
                    // The loop does not stop early, and once fileExists is true a later entry
                    // cannot reset it. For entries [empty, "abc", empty] the result is true.
                    fileExists = CommonUtils.isEmpty(file.getData()) ? fileExists : true;
                }
            }
            if (fileExists) {
                holder.icon.setImageResource(R.drawable.ic_document_upladed);
            } else {
                holder.icon.setImageResource(R.drawable.ic_add_document);
            }
        }
        // Captures this row's document, so a tap opens the upload screen for the document bound
        // last.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openUploadFragment(context, document);
            }
        });
        return convertView;
    }

    private class DocumentViewHolder {
        private TextView text;
        private ImageView icon;
    }
}
