/*
 * Backs a list of chosen schools using military figures. Each row shows an initial badge, the
 * name, GI Bill and Yellow Ribbon badges, the military fee, a housing allowance and a
 * struck-through military total cost. It inflates the same row layout as the getting-started list,
 * but it always shows the fee layout and never fills the description. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.model.SchoolInfo;

import java.util.ArrayList;

public class YourChoicesAdapter extends BaseAdapter {
 
	private Context context;
	private LayoutInflater inflater = null;
	
	private ArrayList<SchoolInfo> items = new ArrayList<SchoolInfo>();
	
	public YourChoicesAdapter(Context context, ArrayList<SchoolInfo> items) {
		// Keeps the caller's list itself, so rows reflect what that list holds when they are
		// bound.
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public SchoolInfo getItemAt(int index){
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
        private TextView schoolLabel;
        private TextView schoolName;
        private TextView housingAllowance;
        private LinearLayout feesLayout;
        private TextView description;
        private TextView totalCost;
        private TextView youPay;
        
        private ImageView glBillImage;
        private ImageView yellowRibbon;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
        ViewHolder viewHolder = null;		
		// Only freshly inflated rows have the housing allowance line made visible; recycled rows
		// keep that state, since nothing below hides it.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.list_item_your_choices_of_school, null);
			viewHolder = new ViewHolder();
			
			viewHolder.schoolLabel = (TextView)convertView.findViewById(R.id.txtSchoolLable);
			viewHolder.schoolName = (TextView)convertView.findViewById(R.id.txtSchoolName);
			viewHolder.housingAllowance = (TextView)convertView.findViewById(R.id.txtHousingAllowance);
			viewHolder.feesLayout = (LinearLayout)convertView.findViewById(R.id.linFees);
			viewHolder.description = (TextView)convertView.findViewById(R.id.txtDescription);
			viewHolder.totalCost = (TextView)convertView.findViewById(R.id.txtTotalCost);
			viewHolder.youPay = (TextView)convertView.findViewById(R.id.txtYouPay);
			viewHolder.glBillImage = (ImageView)convertView.findViewById(R.id.imgGlBill);
			viewHolder.yellowRibbon = (ImageView)convertView.findViewById(R.id.imgYellowRibbon);
			
			viewHolder.housingAllowance.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		SchoolInfo item = items.get(position); 
		
		// Each badge is set both ways because a recycled row may still show the previous school's
		// badges.
		if(item.isGiBill()){
			viewHolder.glBillImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.glBillImage.setVisibility(View.GONE);
		}
		
		if(item.isYellowRibbon()){
			viewHolder.yellowRibbon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.yellowRibbon.setVisibility(View.GONE);
		}
		
		viewHolder.feesLayout.setVisibility(View.VISIBLE);
		viewHolder.schoolName.setText(item.getDisplayName());
		// An empty military fee leaves the field blank; a non-empty value must parse as a number
		// or parseDouble throws.
		if(CommonUtils.isEmpty(item.getSchoolFeeMilitary())){
			viewHolder.youPay.setText("");
		}else{
			Double value = Double.parseDouble(item.getSchoolFeeMilitary()) ;
			viewHolder.youPay.setText("$" + CommonUtils.formatAmount(value));
		}
		// An empty allowance shows a dash in place of an amount; for example "1800" parses to
		// 1800.0 and follows "Housing Allowance: $" once formatted.
		if(CommonUtils.isEmpty(item.getHousingAllowance())){
			viewHolder.housingAllowance.setText("Housing Allowance: - ");
		}else{

			Double value = Double.parseDouble(item.getHousingAllowance()) ;
			viewHolder.housingAllowance.setText("Housing Allowance: $" + CommonUtils.formatAmount(value));
		}
		
		viewHolder.totalCost.setVisibility(View.VISIBLE);
		
		// An empty total leaves the field blank. Any other value must be numeric, or parseDouble
		// throws NumberFormatException.
		if(CommonUtils.isEmpty(item.getTotalCostOfAttendanceMilitary())){
			viewHolder.totalCost.setText("");
		}else{
			Double value1 = Double.parseDouble(item.getTotalCostOfAttendanceMilitary()) ;
			viewHolder.totalCost.setText("$" + CommonUtils.formatAmount(value1));
		}
		// Strike-through is ORed into the existing flags, so the total shows crossed out beside
		// the fee.
		viewHolder.totalCost.setPaintFlags(viewHolder.totalCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		// The display name must be non-empty, since its first character becomes the badge text on
		// a new blue oval.
		viewHolder.schoolLabel.setText(item.getDisplayName().charAt(0) + "");
        ShapeDrawable circle = new ShapeDrawable();
        circle.setShape(new OvalShape());
        circle.getPaint().setColor(Color.rgb(41, 120, 236));
        viewHolder.schoolLabel.setBackground(circle);		
		return convertView;
	}	
	
}
