/*
 * Shows dictionary terms from YesUApp in a ListView and filters them by a case-insensitive match
 * anywhere in the term's name. The Filter builds a matching list in performFiltering and swaps it
 * into words in publishResults. After that, getCount, getItem and getView read the new list, while
 * allWords stays the source for each later filter.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.model.DictionaryTerm;

import java.util.ArrayList;

public class DictionaryAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * words is the list shown, and allWords is the filter source. Both start from
	 * YesUApp.getDictionaryTerms().
	 */
	private ArrayList<DictionaryTerm> words = YesUApp.getDictionaryTerms();
	private ArrayList<DictionaryTerm> allWords = new ArrayList<DictionaryTerm>();
	
	public DictionaryAdapter(Context ctx) {
		super();
		allWords = YesUApp.getDictionaryTerms();
		this.context = ctx;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// getters and setters
	public DictionaryTerm getWord(int i) {
		return this.words.get(i);
	}
	
	@Override
	public int getCount() {
		return this.words.size();
	}

	@Override
	public Object getItem(int i) {
		return getWord(i);
	}
	
	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		final DictionaryViewHolder holder;
		// New rows are inflated once and keep their holder in the view tag. Reused rows fetch the
		// holder back, so findViewById is not repeated.
		if(v == null) {
			v = inflater.inflate(R.layout.list_item_dictioary, null);
			holder = new DictionaryViewHolder();
			holder.wordView = (TextView)v.findViewById(R.id.txtWord);
			v.setTag(holder);
		} else {
			holder = (DictionaryViewHolder)v.getTag();
		}

		holder.wordView.setText(getWord(position).getName());


		return v;
	}

	Filter filter = new Filter() {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<DictionaryTerm> filtered = new ArrayList<DictionaryTerm>();
			
			// A null source becomes an empty list, so filtering then returns no items instead of
			// failing.
			if (allWords == null) {
				allWords = new ArrayList<DictionaryTerm>(filtered);
			}  

			if (constraint == null || constraint.length() == 0) {
				results.count = allWords.size();
				// An empty or null constraint shows the source list object itself, not a copy.
				results.values = allWords;
			}  
			else {  
				// The constraint is lowercased and trimmed, and each name is lowercased too. So "
				// Loan " matches a term named "Student loan".
				constraint = constraint.toString().toLowerCase().trim();
				for (DictionaryTerm word : allWords) {
					if (word.getName().toLowerCase().contains(constraint.toString())) {
						filtered.add(word);
					}
				} 
				results.count = filtered.size();
				results.values = filtered;
			}  
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			words = (ArrayList<DictionaryTerm>) results.values;
			// Redraws the list so it reads the new words list.
			notifyDataSetChanged();
		}  

	};

	@Override
	public android.widget.Filter getFilter() {
	  return filter;
	}

	private class DictionaryViewHolder {
		private TextView wordView;
	}
}
