/*
 * Lists SchoolInfo entries with a colored circle holding the first letter, the name, a select icon
 * and two optional flag icons, and filters them by part of the name. Selection is held in each
 * SchoolInfo's saved flag. Clicking the icon or the name toggles it through setSelected, which
 * clears the other rows unless multiSelect is on, then redraws the list. The listener fires only
 * when a row is deselected. Filtering replaces schools with a subset of allSchools, so positions
 * passed to setSelected refer to the list on screen.
 */
package com.app.yesu.adapter;

import android.content.Context;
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
import com.app.yesu.model.SchoolInfo;

import java.util.ArrayList;

public class SchoolAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	private ArrayList<SchoolInfo> allSchools = new ArrayList<SchoolInfo>();

	SimpleCallback listener = null;
	boolean multiSelect = false;
	boolean showExtras = false;

	public SchoolAdapter(Context ctx, ArrayList<SchoolInfo> schools) {
		super();

		this.schools = schools;
		// Both fields start as the caller's list object. Filtered lists hold the same SchoolInfo
		// objects, so saved flags carry over between filters.
		allSchools = schools;
		this.context = ctx;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	// getters and setters
	public SchoolInfo getSchool(int i) {
		return this.schools.get(i);
	}

	public ArrayList<SchoolInfo> getSchools() {
		return this.schools;
	}

	/**
	 * Replaces only the shown list. It neither calls notifyDataSetChanged nor touches allSchools,
	 * and the next filter starts from allSchools again.
	 */
	public void setSchools(ArrayList<SchoolInfo> schools2) {
		this.schools = schools2;
	}

	public void setShowExtras(boolean show) {
		this.showExtras = show;
	}
	
	public void setListener(SimpleCallback cb) {
		this.listener = cb;
	}
	
	public void setMultiSelect(boolean b) {
		this.multiSelect = b;
	}
	
	public void setSelected(int pos, boolean value) {
		// With multiSelect false, every other row is deselected first. With it true, other rows
		// keep their state.
		if (!multiSelect) {
			// In single-select mode, every other row's saved flag is cleared first. For example,
			// if row 2 is saved and row 5 is set to true, row 2 becomes false and row 5 true.
			for(int i=0; i < this.schools.size(); i++) {
				if (i != pos) { this.schools.get(i).setSaved(false); }
			}
		}
		this.schools.get(pos).setSaved(value);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.schools.size();
	}

	@Override
	public Object getItem(int i) {
		return getSchool(i);
	}

	@Override
	public long getItemId(int i) {
		// All rows report id 0, so ids cannot tell schools apart.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		final SchoolViewHolder holder;
		if(v == null) {
			v = inflater.inflate(R.layout.list_item_choose_your_school, null);
			holder = new SchoolViewHolder();
			holder.label = (TextView)v.findViewById(R.id.txtSchoolLable);
			holder.name = (TextView)v.findViewById(R.id.txtSchoolName);
			holder.addIcon = (ImageView)v.findViewById(R.id.imgAdd);
			holder.glBillIcon = (ImageView)v.findViewById(R.id.imgGlBill);
			holder.ribbonIcon = (ImageView)v.findViewById(R.id.imgYellowRibbon);
			v.setTag(holder);
		} else {
			holder = (SchoolViewHolder)v.getTag();
		}

		final SchoolInfo school = this.schools.get(position);
		// A flag icon shows only when showExtras is on and that school's flag is set; in every
		// other case it is GONE.
		if (this.showExtras) {
			if (school.isGiBill()) { holder.glBillIcon.setVisibility(View.VISIBLE); }
			else { holder.glBillIcon.setVisibility(View.GONE); }

			if (school.isYellowRibbon()) { holder.ribbonIcon.setVisibility(View.VISIBLE); }
			else { holder.ribbonIcon.setVisibility(View.GONE); }
		} else {
			holder.glBillIcon.setVisibility(View.GONE);
			holder.ribbonIcon.setVisibility(View.GONE);
		}
		
		holder.name.setText("" + school.getDisplayName());
		// Takes the first character of the display name, so the name must not be empty or
		// charAt(0) throws.
		holder.label.setText("" + school.getDisplayName().charAt(0));
		// A fresh oval is made on each bind and tinted with the school's own color, so reused rows
		// never keep an earlier school's color.
		ShapeDrawable bgcircle = new ShapeDrawable();
		bgcircle.setShape(new OvalShape());
		bgcircle.getPaint().setColor(school.getColor());
		holder.label.setBackground(bgcircle);
		
		if (school.isSaved()) {
			holder.addIcon.setImageResource(R.drawable.ic_school_select);
		}
		else {
			holder.addIcon.setImageResource(R.drawable.ic_school_deselct);
		}
		// Listeners are set again on every bind and capture this bind's position and school, so a
		// reused row acts on its current item. The icon is also set directly for immediate
		// feedback, though setSelected redraws the list anyway.
		holder.addIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (school.isSaved()) {
	        		setSelected(position, false);
	    			holder.addIcon.setImageResource(R.drawable.ic_school_deselct);
	    			// Runs after the saved flag is already cleared, and only on deselect;
	    			// selecting a school never calls the listener.
	    			if (listener != null) { listener.onTriggered(); }
	    		}
	    		else {
	    			setSelected(position, true);
	    			holder.addIcon.setImageResource(R.drawable.ic_school_select);
	    		}
	        }
	    });

		// Clicking the name toggles the row exactly as the icon does.
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (school.isSaved()) {
					setSelected(position, false);
					holder.addIcon.setImageResource(R.drawable.ic_school_deselct);
					if (listener != null) { listener.onTriggered(); }
				}
				else {
					setSelected(position, true);
					holder.addIcon.setImageResource(R.drawable.ic_school_select);
				}
			}
		});

		return v;
	}

	Filter filter = new Filter() {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<SchoolInfo> filtered = new ArrayList<SchoolInfo>();

			// A null source becomes an empty list, so the filter returns nothing rather than
			// failing.
			if (allSchools == null) {
				allSchools = new ArrayList<SchoolInfo>(filtered);
			}  

			if (constraint == null || constraint.length() == 0) {
				results.count = allSchools.size();
				results.values = allSchools;
			}  
			else {  
				// The constraint is lowercased and trimmed and compared with each lowercased
				// display name. For example, "state" matches "Ohio State".
				constraint = constraint.toString().toLowerCase().trim();
				for (SchoolInfo school : allSchools) {
					if (school.getDisplayName().toLowerCase().contains(constraint.toString())) {
						filtered.add(school);
					}
				} 
				results.count = filtered.size();
				results.values = filtered;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// After this line, getView, getSchool and setSelected all index into the filtered
			// list.
			schools = (ArrayList<SchoolInfo>) results.values;
			notifyDataSetChanged();
		}  

	};

	@Override
	public android.widget.Filter getFilter() {
		return filter;
	}


	private class SchoolViewHolder {
		private TextView label;
		private TextView name;
		private ImageView addIcon;
		private ImageView glBillIcon;
		private ImageView ribbonIcon;
	}
}
