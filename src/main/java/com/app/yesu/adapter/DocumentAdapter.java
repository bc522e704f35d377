/*
 * A RecyclerView adapter that shows each Document as a tile with its name and a thumbnail, and
 * marks tiles whose document already holds user data with a coloured overlay and a selected
 * marker. The overlay colour and marker image come from setBackgroundColorRes and
 * setSelectedImageResource, so both should be called before the first bind. Holders are created in
 * onCreateViewHolder and filled in bindDocument. A click on a tile looks up the document at that
 * holder's current adapter position and passes it to CommonUtils.openUploadFragment.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.model.Document;
import com.app.yesu.model.UserDocument;

import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter {

    private static final String TAG = DocumentAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Document> documents;
    /**
     * Resolved colour value, not a resource id; it stays 0 until setBackgroundColorRes is called.
     */
    private int backgroundColor;
    /**
     * Drawable id for the marker on filled tiles; it stays 0 until setSelectedImageResource is
     * called.
     */
    private int selectedImageResId;

    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public DocumentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_doc, null);
        DocumentViewHolder viewHolder = new DocumentViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDocument((DocumentViewHolder) viewHolder, position);
    }

    public void bindDocument(DocumentViewHolder viewHolder, int position) {

        Document document = documents.get(position);

        // A document with at least one user document counts as filled when its type id is "1",
        // whatever the data holds; for any other type it needs at least one user document with
        // non-empty data. For example, type "2" with two user documents whose data are "" and "x"
        // is filled, while "" and "" is not.
        Boolean dataAdded = false;
        if (document.getUserDocuments() != null && document.getUserDocuments().size() > 0) {

            if (document.getDocTypeId().equalsIgnoreCase("1")) {
                dataAdded = true;
            } else {
                // any user document with data marks the document as filled
                for (UserDocument userDocument : document.getUserDocuments()) {
                    if (!CommonUtils.isEmpty(userDocument.getData())) {
                        dataAdded = true;
                    }

                }

            }


        } else {
            dataAdded = false;
        }


        // Views are recycled, so both branches set every view they touch; without the else branch,
        // a tile reused from a filled document would keep its overlay and marker.
        if (dataAdded) {
            viewHolder.overlayView.setBackgroundColor(backgroundColor);
            viewHolder.selectedView.setImageResource(selectedImageResId);

            viewHolder.overlayView.setVisibility(ImageView.VISIBLE);
            viewHolder.selectedView.setVisibility(ImageView.VISIBLE);
            viewHolder.thumbnailView.setVisibility(ImageView.VISIBLE);
            // CENTER_CROP suits the attachment preview; the placeholder branch below switches back
            // to CENTER_INSIDE.
            viewHolder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (document.getDocTypeId().equalsIgnoreCase("1")) {

                // Only the first user document is previewed. The earlier size check guarantees
                // that it exists.
                CommonUtils.loadAttachmentPreview(document.getUserDocuments().get(0), viewHolder.thumbnailView);

            } else {
                viewHolder.thumbnailView.setImageResource(R.drawable.document_placeholder);
                viewHolder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

        } else {
            viewHolder.overlayView.setVisibility(ImageView.GONE);
            viewHolder.selectedView.setVisibility(ImageView.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.document_placeholder);
            viewHolder.thumbnailView.setVisibility(ImageView.VISIBLE);
            viewHolder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        viewHolder.nameView.setText(document.getName());
        // Cleared on every bind so that a recycled row does not show stale text.
        viewHolder.detailView.setText("");

    }

    /**
     * Replaces the list reference only; the caller must notify the adapter so that it redraws.
     */
    public void setDocuments(ArrayList<Document> docs) {
        this.documents = docs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setBackgroundColorRes(int backgroundColorRes) {

        // Converts the colour resource to a colour value once, so binding needs no resource
        // lookup.
        this.backgroundColor = context.getResources().getColor(backgroundColorRes);
    }

    public void setSelectedImageResource(int selectedImageResourceId) {

        this.selectedImageResId = selectedImageResourceId;
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView overlayView;
        ImageView selectedView;
        ImageView thumbnailView;
        TextView nameView;
        TextView detailView;

        public DocumentViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            thumbnailView = (ImageView) view.findViewById(R.id.imgDoc);
            selectedView = (ImageView) view.findViewById(R.id.imgDocSelected);
            overlayView = (ImageView) view.findViewById(R.id.imgDocOverLay);
            nameView = (TextView) view.findViewById(R.id.txtDocName);
            detailView = (TextView) view.findViewById(R.id.txtDocDetail);
        }

        @Override
        public void onClick(View v) {

            // NO_POSITION is returned while the item is being removed or laid out; indexing the
            // list with it would fail, so the click is ignored.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Document document = documents.get(position);
            CommonUtils.logError(TAG, document.toString());


            CommonUtils.openUploadFragment(context, document);


        }
    }


}
