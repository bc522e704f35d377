/*
 * Shows state deadlines in a RecyclerView, or an empty message when none apply. onActivityCreated
 * calls bindViews, which binds the list and the empty view and then requests the deadlines. The
 * response passes through processResponse, where parseDeadlines fills the deadlines field. It then
 * reaches onResponse, which builds an adapter or shows the empty message. The parser and the UI
 * step share the deadlines list, and every successful parse clears it first.
 */
package com.app.yesu.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.DeadlineAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.model.Deadline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDeadlines extends Fragment {

	/**
	 * Only one request kind exists. Responses with other codes pass through processResponse unchanged.
	 */
	private int deadlinesRequestCode = 1;
	private DeadlineAdapter deadlineAdapter = null;
	private RecyclerView deadlineList = null;
	private ArrayList<Deadline> deadlines = new ArrayList<Deadline>();
	private TextView emptyView = null;

	private ResponseProcessor responseListener = new ResponseProcessor() {

		private NetworkResponse parseDeadlines(NetworkResponse response) {

			if (response != null && response.getResultString() != null) {

				try {
					JSONObject responseObj = new JSONObject(response.getResultString());

					JSONObject jObject = responseObj.getJSONObject("GetStateDeadlinesResult");

					JSONObject resultObj = jObject.getJSONObject("resultStatus");

					boolean isSuccess = resultObj.optInt("Status") == 1 ? true : false;

					if (isSuccess) {
						JSONArray jArray = jObject.getJSONArray("stateDeadlineResult");
						// The list is cleared only after a Status 1 response, so a reload replaces
						// the earlier results and does not append to them.
						deadlines.clear();
						for (int i = 0; i < jArray.length(); i++) {
							Deadline deadline = Deadline.fromJson(jArray.getJSONObject(i));
							// Without a family stage, a deadline is kept only if the
							// DoesAllowStateAid preference is true and its type is "1". With a
							// family stage, every deadline is kept. Example: a type "2" deadline
							// is dropped in the first case even when the preference is true.
							if (!FragmentGettingStarted.hasFamilyStage()) {
								if (YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid") && deadline.getType().equalsIgnoreCase("1"))
									deadlines.add(deadline);
							} else {
								deadlines.add(deadline);
							}
						}

						response.setSuccess(true);
					} else {

						response.setDispMessage(resultObj.optString("StatusMessage"));
						response.setSuccess(false);
					}

				} catch (JSONException exp) {
					exp.printStackTrace();
					// A malformed body becomes a failure with a fixed message, which onResponse
					// then shows.
					response.setDispMessage("Get Deadlines Failed");
					response.setSuccess(false);
				}
			} else {

				response = new NetworkResponse();
				response.setSuccess(false);
				// A missing body is reported with the connection-problem string from resources.
				response.setDispMessage(getResources().getString(R.string.problem_in_connection));
			}

			return response;
		}

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {

			// Only successful responses carrying the deadlines code are parsed; all others are
			// returned as they came.
			if(response.getRequestCode() == deadlinesRequestCode) {
				if (response.isSuccess())
					return parseDeadlines(response);
			}

			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {

			if (response != null && response.isSuccess()) {

				CommonUtils.dismissProgressDialog();

				if (response.getRequestCode() == deadlinesRequestCode) {

					if (deadlines != null && deadlines.size() > 0) {
						// Each successful load builds a new adapter; the previous one is not
						// updated.
						deadlineAdapter = new DeadlineAdapter(getActivity(), deadlines);
						deadlineList.setAdapter(deadlineAdapter);
						deadlineList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

					} else {
						deadlineList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				CommonUtils. dismissProgressDialog();
				// A failure without a message only dismisses the dialog and shows no error.
				if(!CommonUtils.isEmpty(response.getDispMessage()))
					CommonUtils.showErrorOrLogout(response.getDispMessage(), getActivity());
			}
		}
	};

	private void bindViews() {

		deadlineList = (RecyclerView) getView().findViewById(R.id.listDeadline);
		deadlineList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		emptyView = (TextView) getView().findViewById(R.id.txtNoDeadline);
		// The load starts only after deadlineList and emptyView are bound, because onResponse
		// uses both without null checks.
		loadDeadlines();
	}

	private void loadDeadlines() {

		// The task's own progress is off. This dialog is dismissed in onResponse on both the
		// success and failure paths.
		CommonUtils.showProgressDialog(getActivity());
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();
		JSONObject params = apiRequests.getHomeStateParams();
		task.setRequestBody(params.toString());
		String urlString = apiRequests.getServiceUrl() + apiRequests.getStateDeadlinesUrl();
		task.execute(new String[] { urlString, String.valueOf(deadlinesRequestCode) });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// bindViews runs here because it reads getView(), which exists only after onCreateView has
		// returned.
		bindViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		return arg0.inflate(R.layout.fragment_deadllines, null);

	}

	/**
	 * Requires a HomeFragmentActivity host; the casts below throw ClassCastException otherwise.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((HomeFragmentActivity) getActivity()).setCurrentScreen(111);
		((HomeFragmentActivity) getActivity()).updateToolbar();
	}

}
