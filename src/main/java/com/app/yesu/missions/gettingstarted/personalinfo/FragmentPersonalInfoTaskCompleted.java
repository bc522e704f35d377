/*
 * Shows the Personal Info completion screen and collects a three-level mood rating before moving
 * on to family info. initViews fills the greeting from stored preferences, animates the progress
 * bar to 100, plays a sound and pre-selects any rating already saved in YesUApp.dataService.
 * Tapping next mission posts the chosen rating through ApiTask when one is selected. It then
 * immediately clears the back stack and opens FragmentOverviewFamilyInfo without waiting for the
 * reply. responseListener checks replies against taskId and, on success, copies selectedRating
 * into dataService.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPersonalInfoTaskCompleted extends Fragment implements View.OnClickListener
{

	/**
	 * Passed to ApiTask.execute after the URL and compared with getRequestCode in
	 * responseListener. Both uses read this one field, so they stay in step.
	 */
	private int taskId = 1;
	
	private TextView missionMapText = null, nextMissionText = null, greatText = null,firstNameText=null;;
	private LinkEnabledTextView descriptionText = null;
	private ImageView smiley1 = null, smiley2 = null, smiley3 = null, shareImage = null;
	private CustomProgressBar progressBar;
	/**
	 * -1 means no smiley chosen, and next mission then skips the upload. Otherwise it holds 1 to
	 * 3, matching smiley1 to smiley3.
	 */
	private int selectedRating = -1;
	

	/**
	 * Public constructor to create fragment object.
	 */
	public FragmentPersonalInfoTaskCompleted() 
	{
		// empty implementation
	}

	/**
	 * Method to init views for Fragment.
	 */
	private void initViews() 
	{
		missionMapText = (TextView) getView().findViewById(R.id.txtMissionMap);
		missionMapText.setOnClickListener(this);

		
		nextMissionText = (TextView) getView().findViewById(R.id.txtNextMission);
		nextMissionText.setOnClickListener(this);

		greatText = (TextView) getView().findViewById(R.id.txtGreat);
		firstNameText = (TextView) getView().findViewById(R.id.txtFirstName);
		// Greeting built from the stored first and last name preferences, followed by "!".
		firstNameText.setText(YesUApp.preferenceHelper.getString("Name")+" "+YesUApp.preferenceHelper.getString("LastName")+"!");
		descriptionText = (LinkEnabledTextView) getView().findViewById(R.id.txtDescription);
		
		greatText.setText("Congratulations");
		descriptionText.setText("You are eligible to receive federal financial aid!\nWe can move on to learning about your family situation.");
		descriptionText.enableLinks();

		smiley1 = (ImageView) getView().findViewById(R.id.imgSmiley1);
		smiley1.setOnClickListener(this);

		smiley2 = (ImageView) getView().findViewById(R.id.imgSmiley2);
		smiley2.setOnClickListener(this);

		smiley3 = (ImageView) getView().findViewById(R.id.imgSmiley3);
		smiley3.setOnClickListener(this);
		
		shareImage = (ImageView) getView().findViewById(R.id.imgShare);
		shareImage.setOnClickListener(this);
		
		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		
		// Shows the full bar for a finished task.
		setProgress(100);
		
		CommonUtils.playSound(R.raw.task_complete, getActivity());
		
		// Restores a rating saved earlier, so leaving via next mission without tapping a smiley
		// submits the same value again.
		if(YesUApp.dataService.getTask2Rate()==1)
		{
			clearSmileySelection();
			smiley1.setSelected(true);
			selectedRating=1;
		}
		else if(YesUApp.dataService.getTask2Rate()==2)
		{
			clearSmileySelection();
			smiley2.setSelected(true);
			selectedRating=2;
		}
		else if(YesUApp.dataService.getTask2Rate()==3)
		{
			clearSmileySelection();
			smiley3.setSelected(true);
			selectedRating=3;
		}
	}
	
	/**
	 * Posting to a Handler created on this thread defers the animation to a later message on its
	 * looper instead of running it inside onActivityCreated.
	 */
	private void setProgress(final int progress) 
	{
		new Handler().post(new Runnable() 
		{
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View retView = inflater.inflate(R.layout.fragment_task_completed, null);
		return retView;
	}

	@Override
	public void onActivityCreated(Bundle aSavedInstanceState) {

		super.onActivityCreated(aSavedInstanceState);
		initViews();
		
		
	}

	/**
	 * Runs asynchronously with no progress dialog. The JSON payload is the request body, and the
	 * endpoint is the service base URL plus the getting-started update path.
	 */
	private void submitRating()
	{
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(responseListener);
		apiTask.setShowProgress(false);
		
		ApiRequests apiRequests = new ApiRequests();
		
		JSONObject postData = buildRatingPayload();
		
		apiTask.setRequestBody(postData.toString());

		String url = apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl();

		apiTask.execute(new String[] { url, String.valueOf(taskId) });
	}
	
	/**
	 * Every value is sent as a string, including the numeric rating. If a put throws, the
	 * exception is printed and the object is returned with the fields added so far.
	 */
	private JSONObject buildRatingPayload()
	{
		JSONObject postData = new JSONObject();
		try 
		{
			postData.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			postData.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			postData.put("Task2RateValue", ""+selectedRating);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return postData;
	}
	
	

	/**
	 * processResponse keeps only responses for taskId and checks the body of successful ones. onResponse
	 * stores the rating locally.
	 */
	private ResponseProcessor responseListener = new ResponseProcessor() 
	{

		@Override
		public NetworkResponse processResponse(NetworkResponse aResponse) 
		{
			NetworkResponse processedResponse = null;
			// Replies with any other request code produce null, which onResponse treats as a
			// failure.
			if (aResponse.getRequestCode() == taskId) 
			{
				processedResponse = aResponse;
				if (aResponse.isSuccess()) 
				{
					processedResponse = parseResponse(aResponse);
				}
			}
			return processedResponse;
		}

		@Override
		public void onResponse(NetworkResponse processedResponse) 
		{
			// A null or failed response dismisses any progress dialog and shows an error. A null
			// response passes a null message to showErrorOrLogout.
			if (processedResponse != null && processedResponse.isSuccess()) 
			{
				if (processedResponse.getRequestCode() == taskId)
				{
					YesUApp.dataService.setTask2Rate(selectedRating);
				}
			} 
			else 
			{
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(processedResponse == null ? null : processedResponse.getDispMessage(), getActivity());
			}

		}

		// Expects the body to have an UpdateGettingStartedResult object containing a resultStatus
		// object. Status 1 marks success. A missing Status reads as 0 through optInt and fails
		// with StatusMessage as the text. A missing nested object throws JSONException, which is
		// reported as "Json Exception". A null body is replaced by a new unsuccessful
		// NetworkResponse, which does not carry the original request code.
		private NetworkResponse parseResponse(NetworkResponse aResponse) 
		{
			boolean success = false;
			if (aResponse != null && aResponse.getResultString() != null) 
			{
				try 
				{
					JSONObject resultObj = new JSONObject(aResponse.getResultString());
					JSONObject signUpObj = resultObj.getJSONObject("UpdateGettingStartedResult");
					JSONObject statusObj = signUpObj.getJSONObject("resultStatus");
					int status = statusObj.optInt("Status");

					if (status == 1) 
					{
						aResponse.setSuccess(true);
					} 
					else
					{
						String errorMessage = statusObj.optString("StatusMessage");
						aResponse.setDispMessage(errorMessage);
						aResponse.setSuccess(false);
					}

				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					aResponse.setDispMessage("Json Exception");
					aResponse.setSuccess(false);
				}
			}
			else 
			{
				aResponse = new NetworkResponse();
				aResponse.setSuccess(success);
			}
			return aResponse;
		}
	};
	
	/**
	 * Called before each selection so that at most one smiley appears selected.
	 */
	private void clearSmileySelection()
	{
		smiley1.setSelected(false);
		smiley2.setSelected(false);
		smiley3.setSelected(false);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.txtMissionMap:
				((MissionsFragmentActivity) getActivity()).clearBackStack();
				break;
	
			case R.id.imgShare:
				CommonUtils.shareTaskCompletion(getActivity(), 2, "Personal Info");
				break;
	
			case R.id.txtNextMission:
				// The upload is only started here; the screen switch below does not wait for its
				// result.
				if(selectedRating!=-1)
				{
					submitRating();
					EventTracker.trackMood("Getting Started", "Personal Info", selectedRating);
				}
				//clear stack
				((MissionsFragmentActivity) getActivity()).clearBackStack();
	
				//switch to next task
				FragmentOverviewFamilyInfo fragFamilyInfoOverview = new FragmentOverviewFamilyInfo();
				((MissionsFragmentActivity) getActivity()).showFragment(fragFamilyInfoOverview, true, String.valueOf(213));
				break;
	
			case R.id.imgSmiley1:
				clearSmileySelection();
				smiley1.setSelected(true);
				selectedRating=1;
				break;
			
			case R.id.imgSmiley2:
				clearSmileySelection();
				smiley2.setSelected(true);
				selectedRating=2;
				break;
			
			case R.id.imgSmiley3:
				clearSmileySelection();
				smiley3.setSelected(true);
				selectedRating=3;
				break;
			default:
				break;
		}	
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21211);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
