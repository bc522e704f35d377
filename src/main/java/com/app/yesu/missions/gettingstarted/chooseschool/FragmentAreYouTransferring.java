/*
 * Asks whether the user wants to transfer schools and records the answer as 1 (yes) or 2 (no) in
 * the shared transferState field. A tap sends an update to the server only when the answer differs
 * from the value stored in YesUApp.dataService, and it opens the next fragment at once without
 * waiting for the reply. When the reply comes back, updateCallback's processResponse() filters it
 * by request code and parses the server status. Its onResponse() then writes transferState into
 * dataService and sets the transfer-options-viewed flag to 2. onResume() highlights whichever
 * button matches the stored answer.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAreYouTransferring extends Fragment implements View.OnClickListener
{
	private TextView	titleView			= null;
	private TextView	secondaryTitleView	= null;
	private TextView	questionView;
	private Button		yesButton			= null;
	private Button		noButton			= null;
	/**
	 * Tags the one update request this fragment sends; processResponse() turns responses carrying any
	 * other code into null.
	 */
	private int			requestCode			= 1;

	/**
	 * Looks up views in the layout inflated by onCreateView(), so it may only run once getView()
	 * is non-null, which is why onActivityCreated() calls it. It sets the fixed texts, routes both
	 * buttons to onClick() and starts the progress animation.
	 */
	private void initViews()
	{
		TextView numberView = (TextView) getView().findViewById(R.id.txtNumber);

		titleView = (TextView) getView().findViewById(R.id.txtTitle);
		titleView.setText("Transfer History");

		TextView numberView1 = (TextView) getView().findViewById(R.id.txtNumber);
		numberView1.setText("4");

		questionView = (TextView) getView().findViewById(R.id.txtQuestion);
		questionView.setText("Are you looking to transfer schools?");

		noButton = (Button) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		yesButton = (Button) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);

		// progressBar has to be assigned before setProgress(), because the posted Runnable reads
		// this field when it runs.
		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);

		setProgress(60);
	}

	private CustomProgressBar	progressBar;

	/**
	 * Posts the animation to a Handler on the calling thread's looper, so animateProgress() runs
	 * on a later pass of the message loop rather than inside initViews().
	 */
	private void setProgress(final int progress)
	{
		new Handler().post(new Runnable()
		{
			public void run()
			{
				progressBar.animateProgress(progress);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Casting getActivity() throws ClassCastException if this fragment is hosted by anything
		// other than MissionsFragmentActivity.
		missionStep = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();

	}

	@Override
	public void onClick(View v)
	{
		// All click events from main xml are handled here

		switch (v.getId())
		{

			case R.id.btnYes:
				// transferState must be set before submitTransferStatus(): buildStatusJson() reads
				// it, and onResponse() copies it into the profile.
				transferState = 1;
				// Skips the request when nothing changed. For example, a stored value of 1 plus a
				// Yes tap only navigates. Navigation happens in both cases without waiting for the
				// server.
				if (YesUApp.dataService.getTransferring() != 1)
				{
					submitTransferStatus();
				}
				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentUserTransferring(), true, String.valueOf(2151231));
				break;

			case R.id.btnNo:
				transferState = 2;
				if (YesUApp.dataService.getTransferring() != 2)
				{
					submitTransferStatus();
				}
				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotTransferring(), true, String.valueOf(215125));
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_are_you_transfering, null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the button matching a stored 1 or 2 is restyled; any other stored value leaves both
		// buttons with their layout backgrounds.
		if (YesUApp.dataService.getTransferring() == 1)
		{
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		}
		else if (YesUApp.dataService.getTransferring() == 2)
		{
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(215123);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	/**
	 * -1 until a button is tapped, then 1 for yes and 2 for no.
	 */
	private int			transferState	= -1;

	private ResponseProcessor	updateCallback	= new ResponseProcessor()
												{
													@Override
													public NetworkResponse processResponse(NetworkResponse networkResponse)
													{
														// Responses with another code become null, which
														// onResponse() treats as a failure without a toast.
														// A successful transport result is still parsed, and
														// parsing can turn it into a failure.
														if (networkResponse.getRequestCode() == requestCode)
														{
															if (networkResponse.isSuccess())
															{
																networkResponse = parseUpdateResponse(networkResponse);
															}
														}
														else
															networkResponse = null;

														return networkResponse;
													}

													@Override
													public void onResponse(NetworkResponse networkResponse)
													{
														// On success the chosen answer is copied into
														// dataService. On failure, or a null response, any
														// progress dialog is dismissed and the display
														// message is toasted if a response exists.
														if (networkResponse != null && networkResponse.isSuccess())
														{
															if (networkResponse.getRequestCode() == requestCode)
															{
																YesUApp.dataService.setTransferring(transferState);
																YesUApp.dataService.setTransferOptionsViewed(2);

															}
														}
														else
														{
															CommonUtils.dismissProgressDialog();
															if (networkResponse != null) CommonUtils.showToast(networkResponse.getDispMessage(), FragmentAreYouTransferring.this.getActivity());
														}

													}
												};

	/**
	 * IsTransferring is true for state 1 and false for state 2, and it is left out for any other
	 * state. If a JSONException occurs, the fields put so far are still returned.
	 */
	private JSONObject buildStatusJson()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			obj.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

			if (transferState == 1)
			{
				obj.put("IsTransferring", true);
			}
			else if (transferState == 2)
			{
				obj.put("IsTransferring", false);
			}
			obj.put("HasTransferOptionsViewed", false);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * The expected shape is UpdateGettingStartedResult.resultStatus.Status. Only Status 1 means
	 * success; a missing Status reads as 0 and fails, with StatusMessage as the display text. A
	 * missing wrapper or status object throws and becomes a "Json Exception" failure.
	 */
	private NetworkResponse parseUpdateResponse(NetworkResponse response)
	{
		if (response != null && response.getResultString() != null)
		{
			JSONObject obj;
			try
			{
				obj = new JSONObject(response.getResultString());
				JSONObject wrapperObj = obj.getJSONObject("UpdateGettingStartedResult");
				JSONObject statusObj = wrapperObj.getJSONObject("resultStatus");
				if (statusObj.optInt("Status") == 1)
				{
					response.setSuccess(true);

				}
				else
				{
					response.setDispMessage(statusObj.optString("StatusMessage"));
					response.setSuccess(false);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				response.setDispMessage("Json Exception");
				response.setSuccess(false);
			}
		}
		else
		{
			response = new NetworkResponse();
			response.setSuccess(false);
		}

		return response;
	}

	/**
	 * The body is built at call time, so it captures the transferState just set in onClick().
	 * requestCode is passed as text with the URL, and the callback matches getRequestCode()
	 * against the same field.
	 */
	private void submitTransferStatus()
	{
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(updateCallback);
		task.setShowProgress(false);
		ApiRequests url = new ApiRequests();
		task.setRequestBody(buildStatusJson().toString());
		task.execute(url.getServiceUrl() + url.getUpdateGettingStartedUrl(), String.valueOf(requestCode));
	}

	/**
	 * Filled from the host activity's current index in onAttach().
	 */
	int	missionStep	= 0;

}
