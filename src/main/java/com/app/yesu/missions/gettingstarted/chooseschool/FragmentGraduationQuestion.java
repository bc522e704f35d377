/*
 * Asks which year the user finished or expects to finish high school, offering one "before" label
 * and seven class-of labels built around the current year, and restores a saved answer from the
 * data service. Tapping a label leaves exactly that label selected and keeps its text in
 * selectedClass. Done sends that text to the update-getting-started service and at once opens the
 * start-of-college step with the year parsed from the text. The local saved answer changes only
 * when the server reports success. Views are looked up in onActivityCreated, so click handling and
 * restoring both rely on that having run first.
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
import android.widget.Toast;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both buttons and all eight year labels, dispatching on the view
 * id in onClick.
 */
public class FragmentGraduationQuestion extends Fragment implements View.OnClickListener {

	/**
	 * Request code for the single update call; processResponse and onResponse act only on
	 * responses carrying this code.
	 */
	private int requestId = 1;
	private Button laterButton = null;
	private Button doneButton = null;
	private TextView questionText = null;
	private TextView subtitleText = null;
	private TextView titleText = null;
	private TextView beforeYearText = null;
	private TextView classOption1 = null;
	private TextView classOption2 = null;
	private TextView classOption3 = null;
	private TextView classOption4 = null;
	private TextView classOption5 = null;
	private TextView classOption6 = null;
	private TextView classOption7 = null;
	/**
	 * Year read from the device calendar in populateClassOptions; every label, every stored
	 * selection and the restore check are computed from it, so they agree within one screen
	 * session.
	 */
	private int currentYear;
	/**
	 * Exact label text of the chosen option, empty until a label is tapped or a saved answer
	 * matches. Done refuses to proceed while it is empty; this same text is sent to the server and
	 * stored locally.
	 */
	private String selectedClass = "";

	/**
	 * Index taken from the host activity when the fragment attaches.
	 */
	int stepIndex = 0;
	private CustomProgressBar progressBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.fragment_highschool_graduation, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Views are wired here rather than in onCreateView because getView() only returns the
		// inflated view after onCreateView has returned.
		initViews();
	}

	private void initViews()
	{
		TextView stepNumText = (TextView) getView().findViewById(R.id.txtNumber);
		laterButton = (Button) getView().findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);
		doneButton = (Button) getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		questionText = (TextView) getView().findViewById(R.id.txtQuestion);
		questionText.setText("When did you / do you expect to graduate high school?");
		stepNumText = (TextView) getView().findViewById(R.id.txtNumber);
		stepNumText.setText("2");

		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("High School Graduation");
		beforeYearText = (TextView) getView().findViewById(R.id.txtBefore1);
		beforeYearText.setOnClickListener(this);
		classOption1 = (TextView) getView().findViewById(R.id.txtClass1);
		classOption1.setOnClickListener(this);
		classOption2 = (TextView) getView().findViewById(R.id.txtClass2);
		classOption2.setOnClickListener(this);
		classOption3 = (TextView) getView().findViewById(R.id.txtClass3);
		classOption3.setOnClickListener(this);
		classOption4 = (TextView) getView().findViewById(R.id.txtClass4);
		classOption4.setOnClickListener(this);
		classOption5 = (TextView) getView().findViewById(R.id.txtClass5);
		classOption5.setOnClickListener(this);
		classOption6 = (TextView) getView().findViewById(R.id.txtClass6);
		classOption6.setOnClickListener(this);
		classOption7 = (TextView) getView().findViewById(R.id.txtClass7);
		classOption7.setOnClickListener(this);

		// populateClassOptions reads and selects the views assigned above, so it must run after
		// all eight label lookups.
		populateClassOptions();
		progressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		// 12 is the value given to the header progress bar for this step.
		setProgress(12);
	}
	private void setProgress(final int myProgress) {
		// The Handler binds to the calling thread's looper, the main thread in this lifecycle
		// callback, so the animation starts on a later message after the current callback
		// finishes.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(myProgress);
			}
		});
	}

	private void populateClassOptions()
	{
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// The "before" label uses currentYear-1, and the seven class labels run from currentYear-1
		// to currentYear+5; with current year Y, option 3 ends in Y+1 and option 7 in Y+5.
		beforeYearText.setText(getResources().getString(R.string.before) + (currentYear-1));
		classOption1.setText(getResources().getString(R.string.classof) + (currentYear-1));
		classOption2.setText(getResources().getString(R.string.classof) + (currentYear));
		classOption3.setText(getResources().getString(R.string.classof) + (currentYear+1));
		classOption4.setText(getResources().getString(R.string.classof) + (currentYear+2));
		classOption5.setText(getResources().getString(R.string.classof) + (currentYear+3));
		classOption6.setText(getResources().getString(R.string.classof) + (currentYear+4));
		classOption7.setText(getResources().getString(R.string.classof) + (currentYear+5));

		// Restore the previously saved choice, if it is still one of the offered years
		if(!CommonUtils.isEmpty(YesUApp.dataService.getExpectedGraduation()))
		{
			String classSelected = YesUApp.dataService.getExpectedGraduation();

			// Matching is case-insensitive on the whole label. A saved answer from an earlier
			// calendar year that falls outside the new range selects nothing and leaves
			// selectedClass empty, so the user must choose again before Done.
			if(classSelected.equalsIgnoreCase(getResources().getString(R.string.classof) + (currentYear-1))) {
				classOption1.setSelected(true);
				selectedClass = classSelected;
			}
			else if(classSelected.equalsIgnoreCase(getResources().getString(R.string.classof) + (currentYear))) {
				classOption2.setSelected(true);
				selectedClass = classSelected;
			}
			else if(classSelected.equalsIgnoreCase(getResources().getString(R.string.classof) + (currentYear+1))) {
				classOption3.setSelected(true);
				selectedClass = classSelected;
			}
			else if(classSelected.equalsIgnoreCase(getResources().getString(R.string.classof) + (currentYear+2))) {
				classOption4.setSelected(true);
				selectedClass = classSelected;
			}
			else if(classSelected.equalsIgnoreCase(getResources().getString(R.string.classof) + (currentYear+3))) {
				classOption5.setSelected(true);
				selectedClass = classSelected;
			}
			else if(classSelected.equalsIgnoreCase(getResources().getString(R.string.classof) + (currentYear+4))) {
				classOption6.setSelected(true);
				selectedClass = classSelected;
			}
			else if(classSelected.equalsIgnoreCase(getResources().getString(R.string.classof) + (currentYear+5))) {
				classOption7.setSelected(true);
				selectedClass = classSelected;
			}
			else if(classSelected.equalsIgnoreCase(getResources().getString(R.string.before)  + (currentYear-1))) {
				beforeYearText.setSelected(true);
				selectedClass = classSelected;
			}

		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be MissionsFragmentActivity; any other host throws
		// ClassCastException here.
		stepIndex =  ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}

	/**
	 * Two phases: processResponse filters by request code and turns a transport success into the
	 * server's own status, then onResponse acts on that result.
	 */
	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			NetworkResponse resp = null;
			// Returns null for any other request code; a transport failure is passed through
			// without parsing.
			if(response.getRequestCode() == requestId) {
				if (response.isSuccess()) {
					response = parseResponse(response);
				}
				resp = response;
			}
			return resp;
		}

		@Override
		public void onResponse(NetworkResponse response) {

			if(null != response && response.isSuccess()) {

				if(response.getRequestCode() == requestId) {

					// Stores selectedClass as it stands when the reply arrives, so the local
					// answer changes only after the server accepted it.
					YesUApp.dataService.setExpectedGraduation(selectedClass);
				}

			} else {
				// Dismisses any shared progress dialog, then shows the server or parse message
				// when a response exists.
				CommonUtils.dismissProgressDialog();
				if(null != response) CommonUtils.showToast(response.getDispMessage(), getActivity());
			}
		}
	};

	private void sendGraduationRequest()
	{
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(responseListener);
		// No progress dialog is shown, because the caller moves on to the next screen right after
		// starting the request.
		apiTask.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();

		JSONObject request = buildRequestJson();
		apiTask.setRequestBody(request.toString());
		// The request id goes out as a string parameter and comes back as the response's request
		// code, which processResponse checks.
		apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl(), String.valueOf(requestId));
	}

	private JSONObject buildRequestJson()
	{
		JSONObject request = new JSONObject();
		try
		{
			// The empty-string concatenation turns a null user id into the text "null" instead of
			// leaving the key out.
			request.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			request.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// The label text itself is sent, not the parsed year.
			request.put("WhenToExpectGraduate", selectedClass);
		}
		catch (JSONException e)
		{
			// On a JSON error the partly filled object is still returned and sent.
			e.printStackTrace();
		}
		return request;
	}
	private NetworkResponse parseResponse(NetworkResponse response) {

		NetworkResponse resp = response;
		try {
			String responseJSON = response.getResultString();
			if(null != responseJSON) {
				// Expected shape is UpdateGettingStartedResult.resultStatus.Status; a missing
				// level throws JSONException and lands in the catch below.
				JSONObject responseObj = new JSONObject(responseJSON).getJSONObject("UpdateGettingStartedResult").getJSONObject("resultStatus");
				int responseCode = responseObj.optInt("Status");

				// Status 1 is the only success value. Any other value, including the 0 that optInt
				// returns for a missing Status, marks failure and carries StatusMessage.
				if(responseCode == 1) {
					response.setSuccess(true);
				} else {
					response.setDispMessage(responseObj.optString("StatusMessage"));
					response.setSuccess(false);
				}

			} else {
				// With no body, a fresh NetworkResponse marked failed is returned instead of the
				// original.
				resp = new NetworkResponse();
				resp.setSuccess(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			response.setDispMessage("Json Exception");
			response.setSuccess(false);
		}

		return resp;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnLater:
				// Later only adds a calendar reminder and stays on this screen.
				CommonUtils.addCalendarEvent(getActivity(), "Graduation question");
				break;
			case R.id.btnDone:
				if(!CommonUtils.isEmpty(selectedClass)) {
					// The request is started but not awaited; the navigation below happens
					// whatever the outcome.
					sendGraduationRequest();
                    // Take the year from the selected label
                    String[] splitName = selectedClass.split("\\s+");
                    // The token index depends on the label wording: with the "before" string the
                    // year is the second whitespace-separated token, otherwise the third. The
                    // before and classof strings must keep those word counts or parseInt fails.
                    int graduatingYear;
                    if(selectedClass.contains(getResources().getString(R.string.before)))
                        graduatingYear = Integer.parseInt(splitName[1]);
                    else
                        graduatingYear = Integer.parseInt(splitName[2]);
                    FragmentStartOfCollege finalFragment = new FragmentStartOfCollege();
                    // The graduation year is handed to the next step before that step is shown.
                    finalFragment.setPendingStep(graduatingYear);
                    ((MissionsFragmentActivity) getActivity()).showFragment(finalFragment, true, String.valueOf(2151110));
				}
				else
					Toast.makeText(getActivity(),"Oops! You have to choose the semester you plan to start college before completing the step.", Toast.LENGTH_SHORT).show();
				break;
			case R.id.txtBefore1:
				// Each label clears all eight labels first so only one stays selected, then stores
				// the same text that populateClassOptions compares against.
				clearSelections();
				beforeYearText.setSelected(true);
				selectedClass = getResources().getString(R.string.before) + (currentYear-1);
				break;
			case R.id.txtClass1:
				clearSelections();
				classOption1.setSelected(true);
				selectedClass = getResources().getString(R.string.classof) + (currentYear-1);
				break;
			case R.id.txtClass2:
				clearSelections();
				classOption2.setSelected(true);
				selectedClass = getResources().getString(R.string.classof) + (currentYear);
				break;
			case R.id.txtClass3:
				clearSelections();
				classOption3.setSelected(true);
				selectedClass = getResources().getString(R.string.classof) + (currentYear+1);
				break;
			case R.id.txtClass4:
				clearSelections();
				classOption4.setSelected(true);
				selectedClass = getResources().getString(R.string.classof) + (currentYear+2);
				break;
			case R.id.txtClass5:
				clearSelections();
				classOption5.setSelected(true);
				selectedClass = getResources().getString(R.string.classof) + (currentYear+3);
				break;
			case R.id.txtClass6:
				clearSelections();
				classOption6.setSelected(true);
				selectedClass = getResources().getString(R.string.classof) + (currentYear+4);
				break;
			case R.id.txtClass7:
				clearSelections();
				classOption7.setSelected(true);
				selectedClass = getResources().getString(R.string.classof) + (currentYear+5);
				break;
		}
	}

	/**
	 * Resets every year label, including the "before" one; any label added to the screen has to be
	 * added here too.
	 */
	private void clearSelections()
	{
		classOption1.setSelected(false);
		classOption2.setSelected(false);
		classOption3.setSelected(false);
		classOption4.setSelected(false);
		classOption5.setSelected(false);
		classOption6.setSelected(false);
		classOption7.setSelected(false);
		beforeYearText.setSelected(false);
	}

	@Override
	public void onStart() {
		// The fragment id is set before the header refresh so the header is built for this screen.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(215118);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
