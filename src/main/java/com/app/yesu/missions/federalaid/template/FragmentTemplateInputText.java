/*
 * Shows one task step as a form of text fields, one block per required document and one field per
 * question, prefilled from the user's stored answers. onResume rebuilds the form from the current
 * step. The Done button collects the fields into savedAnswers and a JSON request, checks them, and
 * posts them. A successful reply refreshes the step's stored documents, then submitDocument either
 * opens the next step in the list or submits the step with a callback and hands the result on. For
 * template "25", each field may have an option checkbox that marks the question as skipped, and
 * the checked options are sent as the step's selected answers.
 */
package com.app.yesu.missions.federalaid.template;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.model.Document;
import com.app.yesu.model.DocumentQuestion;
import com.app.yesu.model.KeyValue;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskStepAnswer;
import com.app.yesu.model.TaskStepAnswer2;
import com.app.yesu.model.UserDocument;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseProcessor so the answer upload started in submitAnswers reports back through
 * processResponse and then onResponse.
 */
public class FragmentTemplateInputText extends Fragment implements View.OnClickListener,ResponseProcessor{
	private CustomProgressBar progressBar;
	private RelativeLayout titleLayout;
	private RelativeLayout titleBar;
	private CustomTextViewSemiBold numberText,titleText;
	private ImageView helpImage;
	private CustomTextViewRegular questionText;
	private LinearLayout bottomLayout;
	private LinearLayout contentLayout;
	private CustomButtonRegular laterButton,doneButton;

	/**
	 * Step being shown; it must be set through setMission before the fragment starts, since the
	 * click handlers, rendering and submission dereference it.
	 */
	TaskStep mission;
	/**
	 * Ordered list of steps that holds mission; submitDocument uses mission's position in it to
	 * find the next step, and may cut off the steps after it.
	 */
	ArrayList<TaskStep> missions;
	private Handler handler = new Handler();
	Boolean ready = true;
	/**
	 * Baseline of answers taken when the form is built (question id to stored value);
	 * hasChangedAnswers compares it with savedAnswers.
	 */
	ArrayList<KeyValue> answers=new ArrayList<KeyValue>();
	/**
	 * Answers read from the fields on the last Done press, keyed by question id.
	 */
	ArrayList<KeyValue> savedAnswers=new ArrayList<KeyValue>();
	/**
	 * Read from the host activity in onAttach and shown in numberText on each resume.
	 */
	int missionNumber= 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the child views are looked up later in bindViews, once
		// getView() returns this view.
		View v = inflater.inflate(R.layout.fragment_template_inputtext, null);


		return v;

	}
	@Override
	public void onStart() {
super.onStart();
		((MissionsFragmentActivity)getActivity()).setFragmentId(1011);
		((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
		if (mission != null)
			((MissionsFragmentActivity)getActivity()).setTitle(mission.getHeading());

	};
	/**
	 * Caches the views and wires both buttons to onClick; it runs from onActivityCreated, after
	 * onCreateView has produced the view.
	 */
	private void bindViews() {
		View v = getView();
		progressBar = (CustomProgressBar) v.findViewById(R.id.goalProgress);
		titleLayout = (RelativeLayout) v.findViewById(R.id.relTitleLayout);
		titleBar = (RelativeLayout) v.findViewById(R.id.linTitle);
		numberText = (CustomTextViewSemiBold) v. findViewById(R.id.txtNumber);
		titleText = (CustomTextViewSemiBold) v. findViewById(R.id.txtTitle);
		helpImage = (ImageView) v. findViewById(R.id.imgHelp);
		questionText = (CustomTextViewRegular) v. findViewById(R.id.txtQuestion);
		bottomLayout = (LinearLayout) v. findViewById(R.id.linBottom);
		laterButton = (CustomButtonRegular) v. findViewById(R.id.btnLater);
		doneButton = (CustomButtonRegular) v. findViewById(R.id.btnDone);
		contentLayout = (LinearLayout)v.findViewById(R.id.content);
		laterButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		ready = true;	
	}
	/**
	 * Replaces any filters already on the field with a single length limit, so with maxLength 10
	 * an 11th character is rejected.
	 */
	public void setMaxLength(EditText editText, int maxLength) {
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(maxLength);
		editText.setFilters(fArray);
	}

	private void showDatePicker(final EditText editText) {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so a date picked with monthOfYear 2 and dayOfMonth 5
				// is written as "3/5/" followed by the year.
				editText.setText(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
				Log.e("date->", view.getDayOfMonth() + "/" + view.getMonth() + "/" + view.getYear());
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// no dates after today
		dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLater:
			// Adds a reminder for this step to the calendar; nothing is submitted.
			CommonUtils.addCalendarEvent(getActivity(), mission.getTitleText());
			break;

		case R.id.btnDone:

			boolean isAllDetailsFilled= true;
			boolean isValidEmail=true;
			// Cleared first so savedAnswers holds only the values read in this pass.
			savedAnswers.clear();
			final JSONObject jsonObjectMain=new JSONObject();
			try {
				// Each request carries the stored user id and token at the top level, next to the
				// answers.
				jsonObjectMain.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
				jsonObjectMain.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
				JSONArray answerArray = new JSONArray();
				
				
				// Walks the form built by renderDocuments: each child of contentLayout is one
				// document row tagged with its document id, holding one item per question.
				for (int f = 0; f < contentLayout.getChildCount(); f++) {
					View linearContainer=contentLayout.getChildAt(f);
					LinearLayout linearEdittextContent =(LinearLayout)linearContainer.findViewById(R.id.lenEdittextContent);
					
					for (int d = 0; d < linearEdittextContent.getChildCount(); d++) {
						View rowEnterData= linearEdittextContent.getChildAt(d);
				       	EditText editText=(EditText)rowEnterData.findViewById(R.id.edtAnswer);
						CheckBox checkBox=(CheckBox)rowEnterData.findViewById(R.id.ChkOption);
				
						KeyValue keyValue=new KeyValue();
						// The field's tag is the question id set in renderDocuments.
						keyValue.setKey(editText.getTag().toString());
						keyValue.setValue(""+editText.getText().toString().trim());
						savedAnswers.add(keyValue);

						// A checked option means the question is marked as skipped, so the field
						// is exempt from both the required check and the email check.
						if (!checkBox.isChecked()) {
							// An empty field marks the form as incomplete unless its document row
							// is tagged "54".
							if (editText.getText().toString().trim().length()==0 && !linearContainer.getTag().equals("54")) {
								isAllDetailsFilled =false;	
							}else{
								// Exact match with the input type set for question type "4", so
								// only email fields are checked, and only when not empty.
								if (editText.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
									if (!CommonUtils.isEmpty(editText.getText().toString())) {
										if (!CommonUtils.isValidEmail(editText.getText().toString())) {
											isValidEmail=false;
										}
									}
								}
							}
						}

						JSONObject answerObj = new JSONObject();

						// Sends the id of the stored record for this question, or "0" when
						// getUserDocumentId finds none.
						answerObj.put("UserDocumentID", ""+getUserDocumentId(editText.getTag().toString()));
						answerObj.put("DocumentID", linearContainer.getTag());
						answerObj.put("Data", ""+editText.getText().toString().trim());
						answerObj.put("PageNumber", 1);
						answerObj.put("DocumentQuestionID", editText.getTag());

						answerArray.put(answerObj);
					}
				}
				// The array is stored as its string form, so the request body carries AnswerArray
				// as an escaped JSON string, not a nested array.
				jsonObjectMain.put("AnswerArray", answerArray.toString());	

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Bad email always blocks. Otherwise the answers post at once when the step has no
			// ShowWarningOnNoAnswer value, when it is not "true", or when every field is filled.
			// If a field is empty, AllowToSkipAnswer "true" asks for confirmation first, and
			// anything else only shows the warning text.
			if (isValidEmail) {
				if (!CommonUtils.isEmpty(mission.getShowWarningOnNoAnswer())) {
					if (!mission.getShowWarningOnNoAnswer().equalsIgnoreCase("true")) {
						submitAnswers(jsonObjectMain.toString());
					}else{
						if (isAllDetailsFilled) {
							submitAnswers(jsonObjectMain.toString());
						}else{
							if (mission.getAllowToSkipAnswer().equalsIgnoreCase("true")) {

								CommonUtils.showCallbackConfirmDialog(getActivity(),
										new PositionCallback() {
									@Override
									public void onItemRemoved(int position) {
									}
									@Override
									public void onItemAdded(int position) {
										// Confirming the dialog arrives here and posts the answers
										// built above; onItemRemoved is the dismiss path and does
										// nothing.
										submitAnswers(jsonObjectMain.toString());
									}
								}, mission.getWarningOnNoAnswer(),100);
							} else {
								CommonUtils.showToast(mission.getWarningOnNoAnswer(), getActivity());
							}

						}
					}
				} else {
					submitAnswers(jsonObjectMain.toString());
				}
			}else{
				CommonUtils.showToast("Please input valid email address.", getActivity());

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Searches every document of the step for a stored answer to question id text and returns the
	 * first record id found, or "0" when the step has no documents or no match.
	 */
	public String getUserDocumentId(String text){
		if(mission.getDocumentRequirements()!=null && mission.getDocumentRequirements().size()!=0) {
       	 ArrayList<Document> docs = mission.getDocumentRequirements();
			for(int i=0;i<docs.size();i++) {
			ArrayList<UserDocument> answerDocs = docs.get(i).getUserDocuments();
			if (answerDocs != null) {
				for (int a = 0; a < answerDocs.size(); a++) {
					if (answerDocs.get(a).getDocumentQuestionId().equals(text)) {
								return answerDocs.get(a).getRecordId();
					}
				}
			}
		}
       }
        return "0";
	}
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Called after super.onAttach, so getActivity() already returns the host here.
		missionNumber = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}
	public void setMission(TaskStep mission) {
		this.mission = mission;
	}

	public void setMissions(ArrayList<TaskStep> missions) {
		this.missions = missions;
	}
	/**
	 * Returns true when some key present in both lists has different values. For answers [q1:"a",
	 * q2:"b"] and ui [q1:"a", q2:"c"], q2 differs, so the result is true. Keys found in only one
	 * list are ignored, and the nested loops compare every pair.
	 */
	public boolean hasChangedAnswers(ArrayList<KeyValue> answers,ArrayList<KeyValue> ui) {
		boolean changed = false;

		for (KeyValue answer : answers) {
			for (KeyValue keyValue : ui) {
				if(keyValue.getKey().equals(answer.getKey())){
					if(!keyValue.getValue().equals(answer.getValue())){
						changed = true;
					}
				}
			}
		}
		return changed;
	}
	
	/**
	 * Shows a shared progress dialog and turns off the task's own progress display; onResponse
	 * dismisses the dialog.
	 */
	private void submitAnswers(String AnswerArray) {
		
			ApiTask loader = new ApiTask(getActivity());
		CommonUtils.showProgressDialog(getActivity());
		loader.setResponseProcessor(this);
		loader.setShowProgress(false);
		ApiRequests request = new ApiRequests();
		loader.setRequestBody(AnswerArray);
		// The second argument "1" is the request code that processResponse and onResponse test to
		// recognise this upload.
		loader.execute(request.getServiceUrl()+request.getAddEditDocumentQuestionAnswersUrl(),
				String.valueOf(1));
	}
	@Override
	public void onResponse(NetworkResponse result) {
		// On a successful upload the dialog is dismissed and the step moves on via submitDocument;
		// any failure shows the reply's message instead.
		if (result!=null&&result.isSuccess()) {

			if (result.getRequestCode() == 1) {
				CommonUtils.dismissProgressDialog();
				
				submitDocument();
			}

		} else {
			CommonUtils.dismissProgressDialog();
			
				// A null result, which processResponse returns for unknown request codes, gets the
				// generic connection message.
				CommonUtils.showToast(result == null
						? getResources().getString(R.string.problem_in_connection)
						: result.getDispMessage(), getActivity());
			
		}
	}
	@Override
	public NetworkResponse processResponse(NetworkResponse result) {
		// Only request code 1 is parsed; any other code is turned into null.
		if (result.getRequestCode() == 1) {
			if (result.isSuccess()) {
				result = processSubmitResponse(result);
			}
		} else {
			result = null;
		}
		return result;
	}
	/**
	 * On status 1, replaces the step's stored answers with the server's list and marks success.
	 * Otherwise it carries the server's status message. A missing reply body produces a fresh
	 * failed response with the connection message.
	 */
	private NetworkResponse processSubmitResponse(NetworkResponse result) {
		if (result != null && result.getResultString() != null) {
			try {
				JSONObject jsonObject = new JSONObject(result.getResultString());
				jsonObject=jsonObject.getJSONObject("AddEditDocumentQuestionAnswersResult");
				JSONObject statusObj = jsonObject.getJSONObject("resultStatus");
				if (statusObj.optInt("Status") == 1) {
					JSONArray array = jsonObject.getJSONArray("getUserDocumentResult");


					// Every document's answer list is first replaced with an empty list, so
					// records the server no longer returns do not survive the refresh.
					ArrayList<Document> documents=mission.getDocumentRequirements();
					for(int i=0;documents!=null && i<documents.size();i++){
						mission.getDocumentRequirements().get(i).setUserDocuments(null);
						mission.getDocumentRequirements().get(i).setUserDocuments(new ArrayList<UserDocument>());
					}
					for (int d = 0; d < array.length(); d++) {
						JSONObject userDocumentJsonobject=array.getJSONObject(d);
						
						UserDocument userDocument = UserDocument.fromJson(null,userDocumentJsonobject);					
						if (mission.getDocumentRequirements() != null && mission.getDocumentRequirements().size() != 0) {
							// Each returned record is added to every document whose id equals its
							// document id; a record that matches no document is dropped.
							for(int k=0;k<documents.size();k++){
								if(documents.get(k).getId().equals(userDocument.getDocumentId()))
									mission.getDocumentRequirements().get(k).getUserDocuments().add(userDocument);
							}
						}

					}

					result.setSuccess(true);
				} else {
					result.setDispMessage(statusObj.optString("StatusMessage"));
					result.setSuccess(false);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that does not have the expected shape is reported as a failure with this
				// fixed message.
				result.setDispMessage("Delete Document Failed");
				result.setSuccess(false);

			}
		} else {

			result = new NetworkResponse();
			result.setSuccess(false);
			result.setDispMessage(getResources().getString(R.string.problem_in_connection));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private void renderDocuments(){
		contentLayout.removeAllViews();
		answers.clear();
		if(mission!=null){
			((MissionsFragmentActivity)getActivity()).updateProgressBar(mission,progressBar);
			int currentMissionPos = 0;
			if(missions != null){
				currentMissionPos = missions.indexOf(mission);
			}
			titleText.setText(mission.getTitleText());

			questionText.setText(mission.getBodyText());	
			if(mission.getDocumentRequirements()!=null &&  mission.getDocumentRequirements().size() != 0){
				ArrayList<Document> doc = mission.getDocumentRequirements(); 

				// Running count of questions across all documents; for template "25" the nth
				// question overall is paired with the nth option after sorting.
				int number=0;
				for(int i=0;i<doc.size();i++){
					View rowInputData=getActivity().getLayoutInflater().inflate(R.layout.row_input_data, null);
					TextView txtDocumentName=(TextView)rowInputData.findViewById(R.id.txtDocumentName);
					txtDocumentName.setText(doc.get(i).getName());
					ArrayList<DocumentQuestion> documentQuestions =doc.get(i).getQuestions();
					ArrayList<UserDocument> answerDocs = doc.get(i).getUserDocuments();
					LinearLayout lenEdittextContent=(LinearLayout)rowInputData.findViewById(R.id.lenEdittextContent);
					for (int j = 0; j < documentQuestions.size(); j++) {
						View itemEnterData=getActivity().getLayoutInflater().inflate(R.layout.item_enter_data, null);

						final EditText editText=(EditText)itemEnterData.findViewById(R.id.edtAnswer);
								
						final CheckBox checkBox=(CheckBox) itemEnterData.findViewById(R.id.ChkOption);
							final	TextView textHint=(TextView) itemEnterData.findViewById(R.id.txtHintText);
						textHint.setVisibility(View.GONE);
						checkBox.setVisibility(View.GONE);
						 checkBox.setChecked(false);
						if (mission.getTemplateId().equals("25")) {
							// Sorts the step's options in place by their order value, again for
							// every question.
							Collections.sort(mission.getTaskStepAnswers(), new OptionOrderComparator());
							checkBox.setVisibility(View.VISIBLE);
							checkBox.setChecked(false);
							// Any exception here, such as fewer options than questions, is caught
							// and ignored, which can leave that item's hint and checkbox partly
							// set up.
							try{
								textHint.setVisibility(View.VISIBLE);
					
								textHint.setText(""+mission.getTaskStepAnswers().get(number).getAnswerText().toString());
								checkBox.setTag(mission.getTaskStepAnswers().get(number).getTaskStepAnswerId().toString());
							ArrayList<TaskStepAnswer2> steps=mission.getUserTaskSteps();
							for (TaskStepAnswer2 userTaskStep : steps) {
								if (!CommonUtils.isEmpty(userTaskStep.getSelectedTaskStepAnswerId())){
									// Pre-checks the option when one of the user's saved task
									// steps selected this option's id.
									if (userTaskStep.getSelectedTaskStepAnswerId().equals(mission.getTaskStepAnswers().get(number).getTaskStepAnswerId())) {
										
										checkBox.setChecked(true);
									}
								}
							}
							}catch (Exception e) {
								
							}
							// Tapping the hint text toggles the checkbox, so the hint works as the
							// checkbox label.
							textHint.setOnClickListener(new View.OnClickListener() {
							
								@Override
								public void onClick(View v) {
									if (checkBox.isChecked()) {
										checkBox.setChecked(false);
									}else{
										checkBox.setChecked(true);
									}
								}
							});
						// Checking the option clears the field, so a skipped question is sent with
						// empty data.
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										editText.setText("");
									}
									
								}
							});
							// Typing any non-blank text unchecks the option, so a field never
							// keeps both text and a checked option.
							editText.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before,
										int count) {
									if (checkBox.isChecked()) {
										if (editText.getText().toString().toString().trim().length()>0) {
											checkBox.setChecked(false);
										}
									}
								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {
									
								}
								
								@Override
								public void afterTextChanged(Editable s) {
									
								}
							});
							// An option with blank text is hidden along with its checkbox.
							if (textHint.getText().toString().trim().length()==0) {
								textHint.setVisibility(View.GONE);
								checkBox.setVisibility(View.GONE);
							}
						}else{
							checkBox.setVisibility(View.GONE);
						}	
						
						
						editText.setHint(documentQuestions.get(j).getQuestionText());
						// The question id tag links the field to its answer in onClick and to its
						// stored record in getUserDocumentId.
						editText.setTag(documentQuestions.get(j).getQuestionId());
						if(answerDocs!=null){
							String editTextValue="";
							// The loop does not stop at a match, so if several records answer the
							// same question the last one wins.
							for (int k = 0; k < answerDocs.size(); k++) {
								if (answerDocs.get(k).getDocumentQuestionId().equals(documentQuestions.get(j).getQuestionId())) {
									editTextValue=answerDocs.get(k).getData();
								}
							}
							KeyValue keyValue=new KeyValue();
							keyValue.setKey(documentQuestions.get(j).getQuestionId());
							keyValue.setValue(editTextValue);
							// A checked option records an empty baseline value, matching the
							// cleared field.
							if (mission.getTemplateId().equals("25")) {
								if (checkBox.isChecked()) {
									keyValue.setValue("");									
								}
							}
								answers.add(keyValue);
							// The text is set after the text watcher is attached, so in template
							// "25" a non-empty stored value unchecks a pre-checked option.
							editText.setText(editTextValue);
						}else{
							KeyValue keyValue=new KeyValue();
							keyValue.setKey(documentQuestions.get(j).getQuestionId());
							keyValue.setValue("");
							answers.add(keyValue);
						}
						if (documentQuestions.get(j).getMaxLength()!=null) {
							// The max length is parsed as an int, so a non-numeric value throws
							// NumberFormatException.
							setMaxLength(editText, Integer.parseInt(documentQuestions.get(j).getMaxLength()));	
						}
						editText.setSingleLine(true);
						editText.setMaxLines(1);
						if (documentQuestions.get(j).getQuestionType().equals("3")) {
							// 2 is InputType.TYPE_CLASS_NUMBER, a numeric keyboard for question
							// type "3".
							editText.setInputType(2);
						}
						if (documentQuestions.get(j).getQuestionType().equals("4")) {
							editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						}
						if(documentQuestions.get(j).getQuestionType().equalsIgnoreCase("2")){
							// Date questions (type "2") get no keyboard; a tap opens the picker,
							// which writes the date into the field.
							editText.setInputType(InputType.TYPE_NULL);
							editText.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showDatePicker(editText);
								}
							});
						}
						lenEdittextContent.addView(itemEnterData);
						number++;
						
					}

					// The document id tag is read back in onClick as DocumentID and for the "54"
					// exemption.
					rowInputData.setTag(doc.get(i).getId());	

					contentLayout.addView(rowInputData);

				}

			}
		}
		
	}
	  /**
	   * Orders options by ascending numeric order value, parsing both values on every comparison;
	   * a non-numeric order throws NumberFormatException.
	   */
	  public class OptionOrderComparator implements Comparator<TaskStepAnswer>{
		  
			@Override
			public int compare(TaskStepAnswer arg0, TaskStepAnswer arg1) {
				return compareOptions(arg0,arg1);
			}
			public int compareOptions(TaskStepAnswer arg0, TaskStepAnswer arg1) {
				int compare=0;
				if(Integer.parseInt(arg0.getOrder())<Integer.parseInt(arg1.getOrder())){
					compare= -1;
				} else if(Integer.parseInt(arg0.getOrder())>Integer.parseInt(arg1.getOrder())){
					compare= 1;
				}else if(Integer.parseInt(arg0.getOrder())==Integer.parseInt(arg1.getOrder())){
					compare= 0;
				}
				return compare;
			}

		}
	/**
	 * Refreshes the progress bar for the current step.
	 */
	public void updateMission(){
		((MissionsFragmentActivity)getActivity()).updateProgressBar(mission,progressBar);
	}
	@Override
	public void onResume() {
		super.onResume();
		ready = true;
		numberText.setText(""+missionNumber);
		// Runs on each resume, so the fields are rebuilt from mission's stored answers and any
		// values in the old views are replaced.
		renderDocuments();
	}
	/**
	 * Runs after the answers have uploaded. It works out whether the answers changed since
	 * rendering, gathers checked options for template "25", and then either records the step and
	 * opens the next one, or submits with a callback when there is no next step.
	 */
	private void submitDocument(){	
		if(mission!=null && missions!=null){
			int currentMissionPos = 0;
			currentMissionPos = missions.indexOf(mission);
			
			int nextIndex = currentMissionPos+1;
			AnswerSubmitter answerSubmitter = new AnswerSubmitter(getActivity());
			// Compares the values read on Done with the baseline built in renderDocuments.
			boolean isChanged = hasChangedAnswers(savedAnswers,answers);
		 final HashMap<String, String> answerMap = new HashMap<String, String>();
		          if (mission.getTemplateId().equals("25")) {
		        	  try {
		        		  	for (int f = 0; f < contentLayout.getChildCount(); f++) {
							View linearContainer=contentLayout.getChildAt(f);
							LinearLayout linearEdittextContent =(LinearLayout)linearContainer.findViewById(R.id.lenEdittextContent);

							for (int d = 0; d < linearEdittextContent.getChildCount(); d++) {
								View rowEnterData= linearEdittextContent.getChildAt(d);
								CheckBox checkBox=(CheckBox)rowEnterData.findViewById(R.id.ChkOption);
								if (checkBox.isChecked()) {
								  // The key is the checkbox tag, the option's task step answer id,
								  // so answerMap holds one entry per checked option.
								  answerMap.put(checkBox.getTag().toString(), "");
									
								}
								
							  }
		      
	                          }
		        	  } catch (Exception e) {
					e.printStackTrace();
				}
			}
		          
		     // Only a step that already has user task steps with answer text can be marked
		     // invalid; that happens when nothing changed, and the answer is then not submitted
		     // again.
		     boolean isValidUserTaskStep=true;
		        if (mission.getUserTaskSteps() != null&&
					  mission.getUserTaskSteps().size() != 0) {
						if (mission.getUserTaskSteps().get(0).getAnswerText() == null) {
							
						} else {
							
							if (isChanged) {
								// Changed answers drop every later step. With 5 steps and the
								// current one at index 1, nextIndex is 2 and subList(2,5) is
								// cleared, leaving 2 steps. The branch below then fails and the
								// callback path is used.
								if (missions.size() - 1 >= nextIndex) {
									missions.subList(nextIndex,
									  missions.size()).clear();
								}
								
							}else{
								isValidUserTaskStep = false;
							}

						}
					}
					// Template "25" sends an empty answer text; its chosen options travel in
					// answerMap instead.
					String answer = "True";
					if (mission.getTemplateId().equals("25")) {
						answer="";
					}
					
						// A next step is still in the list, so the answer is submitted with no
						// callback and that step is opened directly.
						if (missions.size() - 1 >= nextIndex) {
							ApiRequests loader = new ApiRequests();
							String params=	loader.getSubmitTaskAnswerParams(mission.getNotes(),
									mission.getTaskId(), mission.getTaskStepId(),
									answer,
									false,
									mission.getNextTaskStepId(), answerMap);
								if (isValidUserTaskStep) {
									answerSubmitter.submitAnswer(params,null);
										if (mission.getTemplateId().equals("25")) {
											if (mission.getUserTaskSteps() != null) {
												mission.getUserTaskSteps().clear();
												mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
											}else{
												mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
											}
									// Replaces the step's user task steps with one entry per
									// checked option, so later renders pre-check the same options.
									Set<String> keyValues=	answerMap.keySet();
									for (String string : keyValues) {
										TaskStepAnswer2 userTaskStep = new TaskStepAnswer2();
										userTaskStep.setSelectedTaskStepAnswerId(string);
										mission.getUserTaskSteps().add(userTaskStep);
									}
								}
															}
									// The next step takes over this step's heading and notes
									// before its template is launched.
									missions.get(nextIndex).setHeading(mission
											.getHeading());
									missions.get(nextIndex).setNotes(mission
											.getNotes());
									AnswerLoader.launchTemplate(
											getActivity(), missions
													.get(nextIndex), missions);
								
								}else{
									ApiRequests request=new ApiRequests();
									String	params2=	request.getSubmitTaskAnswerParams(mission.getNotes(),
											mission.getTaskId(), mission.getTaskStepId(),
											answer,
											true, mission.getNextTaskStepId(), answerMap);
									// No next step remains, so the submission passes true and a
									// callback that receives the server's task answers.
									answerSubmitter.submitAnswer(params2,new AnswerCallback() {
											
											
											@Override
											public void onLoaded(TaskAnswers answer) {
													answer.setStepDescription(
														  mission.getHeading());
														answer.setStepTitle(mission.getNotes());
														
														if (mission.getTemplateId().equals("25")) {
															if (mission.getUserTaskSteps() != null) {
																mission.getUserTaskSteps().clear();
																mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
															}else{
																mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
															}
													Set<String> keyValues=	answerMap.keySet();
													for (String string : keyValues) {
														TaskStepAnswer2 userTaskStep = new TaskStepAnswer2();
														userTaskStep.setSelectedTaskStepAnswerId(string);
														mission.getUserTaskSteps().add(userTaskStep);
													}
												}
														// Hands the loaded answers on, after labelling them
														// with this step's heading and notes and refreshing
														// its selected options.
														AnswerLoader.dispatchTask(getActivity(),0d,answer);
												}
											});
											
												
											
										
								}
				}
	}
}
