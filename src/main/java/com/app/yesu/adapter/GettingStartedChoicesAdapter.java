/*
 * Backs a ListView of chosen schools, turning each SchoolInfo into a row with an initial badge,
 * the name, a struck-through total cost and the fee the student pays. When FragmentGettingStarted
 * reports a family stage, the row shows the fee layout. Otherwise it shows text from one of two
 * static message builders, chosen by the mode string. Both builders read three stored preferences,
 * the home state ID and two aid flags, and compare the school's state with the home state, so
 * changed preferences alter the text on the next bind. Rows are recycled through a ViewHolder kept
 * in each view's tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.model.SchoolInfo;

import java.util.ArrayList;

public class GettingStartedChoicesAdapter extends BaseAdapter {


 
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Picks the row text: "school", in any letter case, selects getChoiceMessage and any other
	 * value selects getAidMessage; it must be non-null because getView calls equalsIgnoreCase on
	 * it.
	 */
	private String mode;
	private ArrayList<SchoolInfo> items = new ArrayList<>();
	
	public GettingStartedChoicesAdapter(Context context, ArrayList<SchoolInfo> items1, String mode) {
		this.mode = mode;
		// Keeps the caller's list itself rather than a copy, so the adapter reads whatever that
		// list holds when rows are bound.
		items = items1;
		mContext = context;
		// The inflater is fetched once here and reused for every new row in getView.
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1, as ArrayList.get
	 * does.
	 */
	public SchoolInfo getItemAt(int index){
		return items.get(index);
	}

	/**
	 * Chooses among fixed texts without needing an adapter instance. A school outside the home
	 * state always gets the "Keep going" text. For an in-state school the two aid flags decide;
	 * for example, school state 5, home state 5, state aid true and undocumented false gives the
	 * "check with the school" text, which every in-state school gets whenever undocumented
	 * students are not allowed.
	 */
	public static String getChoiceMessage(SchoolInfo school) {
		String message = "";
		int homeState = YesUApp.preferenceHelper.getInt("HomeStateID");
		if (school.getStateId() == homeState) {
			if (YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid")) {
				if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
					message = "Great choice! There might be state grants, institutional grants, and in-state tuition available to you at this school. You can also apply to private scholarships. Sounds promising!";
				} else {
					message = "Great choice! You should check with the school for institution-specific grants. Sounds promising!";
				}
			} else {
				if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
					message = "Great choice! There may be institutional grants available to you at this school. You can also apply to private scholarships. Sounds promising!";
				} else {
					message = "Great choice! You should check with the school for institution-specific grants. Sounds promising!";
				}
			}
		} else {
			message = "Great choice! You should check with the school for institution-specific grants. Keep going to learn how!";
		}
		return message;
	}

	/**
	 * Follows the same decision tree as getChoiceMessage with longer aid texts; an in-state school
	 * with undocumented students disallowed gets the scholarships-or-grants text whatever the
	 * state-aid flag says.
	 */
	public static String getAidMessage(SchoolInfo school) {
		String message = "";
		int homeState = YesUApp.preferenceHelper.getInt("HomeStateID");
		if (school.getStateId() == homeState) {
			if (YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid")) {
				if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
					message = "There might be state grants, institutional grants/scholarships, and in-state tuition available to you at this school. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and learn how to apply for next year!";
				} else {
					message = "You can apply for scholarships or grants to attend this school. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and learn how to apply for next year!";
				}
			} else {
				if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
					message = "It looks like you can pay in-state tuition at this school. You can also apply to private scholarships or institution-specific grants. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and find out how to apply for next year!";
				} else {
					message = "You can apply for scholarships or grants to attend this school. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and learn how to apply for next year!";
				}
			}
		} else {
			message = "You can receive aid to attend this school. If you are not receiving aid right now, contact your financial aid office to find out if funds are still available\u202ffor this year and learn how to apply for next year!";
		}
		return message;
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
	
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    private class ViewHolder {
        private TextView schoolLabel;
        private TextView schoolName;
        private LinearLayout feesLayout;
        private TextView description;
        private TextView totalCost;
        private TextView youPay;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
        ViewHolder viewHolder = null;		
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder stored as the tag; otherwise the holder saved earlier is read back.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.list_item_your_choices_of_school, null);
			viewHolder = new ViewHolder();
			
			viewHolder.schoolLabel = (TextView)convertView.findViewById(R.id.txtSchoolLable);
			viewHolder.schoolName = (TextView)convertView.findViewById(R.id.txtSchoolName);
			viewHolder.feesLayout = (LinearLayout)convertView.findViewById(R.id.linFees);
			viewHolder.description = (TextView)convertView.findViewById(R.id.txtDescription);
			viewHolder.totalCost = (TextView)convertView.findViewById(R.id.txtTotalCost);
			viewHolder.youPay = (TextView)convertView.findViewById(R.id.txtYouPay);
			
			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		SchoolInfo item = items.get(position); 
		
		// Show the fee breakdown or, without it, a message fitting the mode
		if (FragmentGettingStarted.hasFamilyStage()) {
			viewHolder.feesLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.description.setVisibility(View.VISIBLE);
			if ( mode.equalsIgnoreCase("school")) {
				viewHolder.description.setText(getChoiceMessage(item));
			} else {
				viewHolder.description.setText(getAidMessage(item));
			}
		}

		viewHolder.schoolName.setText(item.getDisplayName());
		// An empty fee leaves the field blank; otherwise the fee string must be numeric, for
		// example "1250" parses to 1250.0 and is shown formatted after a "$".
		if(CommonUtils.isEmpty(item.getSchoolFee())){
			viewHolder.youPay.setText("");
		}else{
			Double value = Double.parseDouble(item.getSchoolFee()) ;
			viewHolder.youPay.setText("$" + CommonUtils.formatAmount(value));
		}
		
		viewHolder.totalCost.setVisibility(View.VISIBLE);
		
		// An empty total leaves the field blank, like youPay. Any other value must be numeric, or
		// parseDouble throws NumberFormatException.
		if(CommonUtils.isEmpty(item.getTotalCostOfAttendance())){
			viewHolder.totalCost.setText("");
		}else{
			Double value1 = Double.parseDouble(item.getTotalCostOfAttendance()) ;
			viewHolder.totalCost.setText("$" + CommonUtils.formatAmount(value1));
		}
		// The OR keeps the existing paint flags and adds strike-through, so applying it again to a
		// recycled row changes nothing.
		viewHolder.totalCost.setPaintFlags(viewHolder.totalCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		// The display name must be non-null and non-empty, since its first character becomes the
		// badge text, drawn on a new filled oval in a fixed blue on each bind.
		viewHolder.schoolLabel.setText(item.getDisplayName().charAt(0) + "");
        ShapeDrawable circle = new ShapeDrawable();
        circle.setShape(new OvalShape());
        circle.getPaint().setColor(Color.rgb(41, 120, 236));
        viewHolder.schoolLabel.setBackground(circle);	
		
		return convertView;
	}	
}
