/*
 * Binds a list of Document objects to rows that show each document's name and whether the user has
 * supplied it. For each row, getView first works out whether the document is present from its user
 * documents. A present document gets the overlay colour and selection image set through the two
 * setters: type "1" also shows a preview of its first attachment, and other types show a
 * placeholder. A missing document hides both marks and shows the placeholder.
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

public class DocumentAdapter2 extends BaseAdapter {

	private static final String logTag = DocumentAdapter2.class.getSimpleName();
	private Context context = null;
	private ArrayList<Document> documents = null;
	/**
	 * Both values stay 0 until setOverlayColor and setSelectedImageResource are called, so call
	 * those setters before the adapter binds any rows.
	 */
	private int selectedImageResource = 0, overlayColor = 0;

	public DocumentAdapter2(Context context, ArrayList<Document> documents) {
		this.context = context;
		this.documents = documents;
	}


	public Document getDocument(int position) {
		return documents.get(position);
	}

	/**
	 * Takes a colour resource id and stores the resolved colour value, not the id itself.
	 */
	public void setOverlayColor(int colorID) {
		overlayColor = context.getResources().getColor(colorID);
	}

	public void setSelectedImageResource(int imageResource) {
		selectedImageResource = imageResource;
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
		// The position is used as the id, so ids follow list order rather than which document a
		// row holds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Document document = getDocument(position);
		final DocumentViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.recycler_item_doc, null);
			holder = new DocumentViewHolder();
			holder.documentImage = (ImageView) convertView.findViewById(R.id.imgDoc);
			// Stores the layout's own scale type when the row is inflated. An attachment preview
			// can then restore it after a placeholder has set CENTER_INSIDE on a recycled row.
			holder.defaultScaleType = holder.documentImage.getScaleType();
			holder.selectedImage = (ImageView) convertView.findViewById(R.id.imgDocSelected);
			holder.overlayImage = (ImageView) convertView.findViewById(R.id.imgDocOverLay);
			holder.nameText = (TextView) convertView.findViewById(R.id.txtDocName);
			holder.detailText = (TextView) convertView.findViewById(R.id.txtDocDetail);
			convertView.setTag(holder);
		} else {
			holder = (DocumentViewHolder) convertView.getTag();
		}
		// Type "1" counts as present once any user document exists; other types need non-empty data
		Boolean hasDocument = false;
		if (document.getUserDocuments() != null && document.getUserDocuments().size() > 0) {
			if (document.getDocTypeId().equalsIgnoreCase("1")) {
				hasDocument = true;
			} else {
				for (UserDocument userDocument : document.getUserDocuments()) {
					// Once any user document has non-empty data, the flag stays true. For data
					// values "" and "a" the result is true; if every value is empty it stays
					// false.
					hasDocument = !CommonUtils.isEmpty(userDocument.getData()) ? true : hasDocument;
				}
			}
		}
		// Both branches set visibility, image and scale type, because a recycled row still carries
		// the state of the document it showed before.
		if (hasDocument) {
			holder.overlayImage.setVisibility(View.VISIBLE);
			holder.selectedImage.setVisibility(View.VISIBLE);
			holder.overlayImage.setBackgroundColor(overlayColor);
			holder.selectedImage.setImageResource(selectedImageResource);
			if (document.getDocTypeId().equalsIgnoreCase("1")) {
				CommonUtils.logError(logTag, "DOC_TYPE_UPLOAD");
				// Only the first user document is previewed; the outer size check guarantees the
				// list is not empty here.
				UserDocument userDocument = document.getUserDocuments().get(0);
				holder.documentImage.setScaleType(holder.defaultScaleType);
				CommonUtils.loadAttachmentPreview(userDocument, holder.documentImage);
			} else {
				CommonUtils.logError(logTag, "DOC_TYPE_Enter");
				holder.documentImage.setImageResource(R.drawable.document_placeholder);
				holder.documentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		} else {
			holder.overlayImage.setVisibility(View.GONE);
			holder.selectedImage.setVisibility(View.GONE);
			holder.documentImage.setImageResource(R.drawable.document_placeholder);
			holder.documentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		holder.nameText.setText(document.getName());
		return convertView;
	}

	class DocumentViewHolder {
		ImageView documentImage;
		ImageView.ScaleType defaultScaleType;
		ImageView selectedImage;
		ImageView overlayImage;
		TextView nameText;
		TextView detailText;
	}
}
