/*
 * Shows one document's questions for answering, keeps the answers in an array indexed like the
 * questions and the user documents, and sends them to the server on Save or Update. setDocument
 * must be called first, because bindViews, prepareAnswers and onStart read the document. For a
 * never-saved document, prepareAnswers creates one placeholder user document per question, each
 * with record ID "0". updateSaveButton enables the button only while hasUnsavedChanges finds
 * edits, and parseSaveResponse writes the server's record IDs back after a save. Leaving asks for
 * confirmation while the button is enabled and drops still-unsaved placeholders.
 */
package com.app.yesu.organizer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.EnterDataAdapter;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.Document;
import com.app.yesu.model.UserDocument;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enter data single page Fragment
 */
public class FragmentEnterDataDocNew extends Fragment implements View.OnClickListener,
        PositionCallback, ResponseProcessor {

    private static final String TAG = FragmentEnterDataDocNew.class.getSimpleName();

    /**
     * Save Button
     */
    private TextView saveButton;

    /**
     * Document
     */
    private Document document;

    /**
     * Document name view
     */
    private TextView documentNameView;

    /**
     * Answers
     */
    private String answers[];
    /**
     * Question type for each question index, parallel to answers. onClick checks entries of type
     * "4" with isValidEmail.
     */
    private String questionTypes[];

    /**
     * Parse save response
     *
     * @param networkResponse Network Response
     */
    private NetworkResponse parseSaveResponse(NetworkResponse networkResponse) {
        // With no reply body, a failed response carrying the connection-problem message is
        // returned instead.
        if (networkResponse == null || networkResponse.getResultString() == null) {
            // unknown response
            networkResponse = new NetworkResponse();
            networkResponse.setSuccess(false);
            networkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        } else {
            try {
                // Expects AddEditDocumentQuestionAnswersResult holding resultStatus and, on
                // success, a getUserDocumentResult array. A missing key ends in the catch below.
                JSONObject resultObject = new JSONObject(networkResponse.getResultString())
                        .getJSONObject("AddEditDocumentQuestionAnswersResult");
                JSONObject resultStatus = resultObject.getJSONObject("resultStatus");

                if (resultStatus.optInt("Status") == 1) {
                    JSONArray documentAnswersArray = resultObject.getJSONArray("getUserDocumentResult");
                    // Each returned row is matched to local user documents by DocumentQuestionID,
                    // ignoring case. A match takes the row's ID as its record ID, replacing the
                    // placeholder "0" for newly stored answers, and is unflagged. A row with no
                    // match changes nothing.
                    for (int index = 0; index < documentAnswersArray.length(); index++) {
                        JSONObject answerObject = documentAnswersArray.getJSONObject(index);
                        for (UserDocument userDocument : document.getUserDocuments()) {
                            if (answerObject.optString("DocumentQuestionID").equalsIgnoreCase(
                                    userDocument.getDocumentQuestionId())) {
                                CommonUtils.logError(TAG,
                                        "id :: " + answerObject.optString("ID") + "  ::question id :: "
                                                + userDocument.getDocumentQuestionId());
                                userDocument.setRecordId(answerObject.optString("ID"));
                                userDocument.setFlagged(false);
                            }
                        }
                    }
                    networkResponse.setSuccess(true);
                } else {
                    networkResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    networkResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                networkResponse.setDispMessage("Delete Document Failed");
                networkResponse.setSuccess(false);
            }
        }
        return networkResponse;
    }

    /**
     * Bind the views
     */
    private void bindViews() {
        View view = getView();

        // ADJUST_PAN keeps the window size fixed and pans the window so the focused answer field
        // stays visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        LinkEnabledTextView txtTitle = (LinkEnabledTextView) view.findViewById(R.id.txtTitle);
        documentNameView = (CustomTextViewRegular) view.findViewById(R.id.txtDocumentName);

        saveButton = (CustomTextViewRegular) view.findViewById(R.id.txtSave);
        saveButton.setOnClickListener(this);

        // A document with saved user documents gets the Update label. hasUnsavedChanges compares
        // the label with the Save string, so the label decides whether an unchanged form counts as
        // changed.
        if (document != null && document.getUserDocuments() != null && document.getUserDocuments().size() > 0) {
            saveButton.setText(R.string.update);
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.3f);
        }

        // setup answers
        RecyclerView answersView = (RecyclerView) view.findViewById(R.id.listEnterData);
        // Must run before the adapter is built, since it allocates the answers array that the
        // adapter is given.
        prepareAnswers();

        EnterDataAdapter adapter = new EnterDataAdapter(this, document, answers);
        answersView.setLayoutManager(new LinearLayoutManager(getActivity()));
        answersView.setAdapter(adapter);
        answersView.setNestedScrollingEnabled(false);

        txtTitle.setMovementMethod(new ScrollingMovementMethod());
        CommonUtils.setRequiredLabel(txtTitle, document.getDescription());

        documentNameView.setText(document.getName());

        // The button starts disabled in every case and is enabled later only through
        // updateSaveButton.
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.3f);
    }

    /**
     * Prepare answers
     */
    private void prepareAnswers() {
        // Both arrays are sized to the question count. With no saved user documents, every answer
        // stays null.
        answers = new String[document.getQuestions().size()];
        questionTypes = new String[document.getQuestions().size()];
        // Saved user documents are paired with questions by index, so when any exist there must be
        // at least one per question, in question order. An answer is copied only when the IDs at
        // the same index agree, ignoring case.
        if (document.getUserDocuments().size() > 0) {
            for (int index = 0; index < answers.length; index++) {
                if (document.getQuestions().get(index).getQuestionId()
                        .equalsIgnoreCase(document.getUserDocuments().get(index).getDocumentQuestionId())) {
                    answers[index] = document.getUserDocuments().get(index).getData();
                }
            }
        }

        // set the question types
        for (int index = 0; index < document.getQuestions().size(); index++) {
            questionTypes[index] = document.getQuestions().get(index).getQuestionType();
        }

        // Prepare user documents
        if(document.getUserDocuments().size() == 0) {
            // A never-saved document gets one placeholder per question: empty data, record ID "0"
            // for not yet stored, and page "1". Example: three questions give three placeholders,
            // all with record ID "0".
            ArrayList<UserDocument> userDocuments = new ArrayList<>();

            for (int index = 0; index < document.getQuestions().size(); index++) {
                UserDocument userDocument = new UserDocument();
                userDocument.setData("");
                userDocument.setRecordId("0");
                userDocument.setDocumentId(document.getId());
                userDocument.setDocumentQuestionId(document.getQuestions().get(index).getQuestionId());
                userDocument.setPageNumber("1");

                userDocuments.add(userDocument);
            }
            document.setUserDocuments(userDocuments);
        }
    }

    /**
     * Whether there are any unsaved changes.
     *
     * @return true/false
     */
    private boolean hasUnsavedChanges() {
        // a document that has never been saved counts as changed
        boolean hasUnsavedChanges = saveButton.getText().toString().equalsIgnoreCase(getString(R.string.save));
        // Walks the answers by index against the user documents. A blank answer on a never-saved
        // entry ends the check with false, so the button stays off while any unsaved question is
        // blank. Each call also rewrites the label and the entries' flags.
        for (int index = 0; index < answers.length; index++) {
            // check whether valid
            String answer = answers[index];
            UserDocument userDocument = document.getUserDocuments().get(index);
            if (userDocument.getRecordId().equalsIgnoreCase("0") && !CommonUtils.isNotEmpty(answer)) {
                return false;
            }
            // For a stored entry the result turns true once its data differs from the answer, and
            // from then on every later entry is flagged too. Example: label Update, data "a" and
            // "b", answers "a" and "c": entry 0 is unflagged, entry 1 flagged, result true.
            if (!userDocument.getRecordId().equalsIgnoreCase("0")) {
                saveButton.setText(R.string.update);
                if (hasUnsavedChanges || !userDocument.getData().equals(answer)) {
                    hasUnsavedChanges = true;
                }
            }
            userDocument.setFlagged(hasUnsavedChanges);
        }
        return hasUnsavedChanges;
    }

    /**
     * Save answers
     */
    private void saveAnswers() {
        // Sends every user document, placeholders included. The shared progress dialog replaces
        // the task's own and is dismissed in onResponse.
        ApiTask apiTask = new ApiTask(getActivity());
        CommonUtils.showProgressDialog(getActivity());
        apiTask.setResponseProcessor(this);
        apiTask.setShowProgress(false);
        ApiRequests apiTests = new ApiRequests();
        apiTask.setRequestBody(apiTests.getDocumentAnswersParams(document.getUserDocuments()).toString());
        apiTask.execute(new String[]{
                apiTests.getServiceUrl() + apiTests.getAddEditDocumentQuestionAnswersUrl(),
                String.valueOf(1)});
        // The static upload flag stays true until onResponse clears it, whatever the outcome.
        OrganizerFragmentActivity.isUploading = true;
    }

    /**
     * Remove empty answers
     */
    private void removeEmptyAnswers() {
        // Drops every entry whose record ID is still "0", whatever its data. The list then no
        // longer lines up with answers by index, and this method runs only just before the page is
        // left.
        Iterator<UserDocument> iterator = document.getUserDocuments().iterator();
        while (iterator.hasNext()){
            if(iterator.next().getRecordId().equalsIgnoreCase("0")) {
                iterator.remove();
            }
        }

        // reset the flags
        for(UserDocument userDocument : document.getUserDocuments()) {
            if(userDocument.isFlagged()) {
                userDocument.setFlagged(false);
                userDocument.setUrl(userDocument.getDateSynced());
            }
        }
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse networkResponse) {
        // Only request code 1 is handled. Other codes become null and are reported as a connection
        // problem, and a code-1 reply already marked failed keeps its own message.
        switch (networkResponse.getRequestCode()) {
            default:
                networkResponse = null;
                break;

            case 1:
                // Update the local data && the save button...
                if (networkResponse.isSuccess()) {
                    networkResponse = parseSaveResponse(networkResponse);
                }
                break;

        }

        return networkResponse;
    }

    /**
     * Enable the save button only when there are unsaved changes
     */
    public void updateSaveButton() {
        // hasUnsavedChanges also rewrites the label and the entries' flags, so each call here
        // refreshes those as well.
        if (hasUnsavedChanges()) {
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);
        } else {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onItemRemoved(int position) {
    }

    /**
     * Set the document
     *
     * @param document Document
     */
    public void setDocument(Document document) {
        // Must be set before the views are created. The document's question and user-document
        // lists are read from and changed on this object directly.
        this.document = document;
    }

    /**
     * Leave the page, asking for confirmation while there are unsaved answers
     */
    public void handleBackPressed() {
        // An enabled button stands for unsaved edits. The confirm dialog gets this fragment and
        // code 11, which onItemAdded handles by leaving without saving.
        if (saveButton.isEnabled()) {
            CommonUtils.showConfirmDialog(getActivity(), this, getString(R.string.save_single_page_message),
                    11);
        } else {
            removeEmptyAnswers();
            // A host that is not OrganizerFragmentActivity is cast to MissionsFragmentActivity, so
            // any third kind of host throws ClassCastException.
            if (getActivity() instanceof OrganizerFragmentActivity) {
                ((OrganizerFragmentActivity) getActivity()).popFragment();
            } else {
                ((MissionsFragmentActivity) getActivity()).goBack();
            }
        }
    }

    @Override
    public void onItemAdded(int requestCode) {
        // Code 11 is the confirm-dialog code from handleBackPressed; other codes are ignored.
        switch (requestCode) {
            case 11:
                removeEmptyAnswers();
                if (getActivity() instanceof OrganizerFragmentActivity) {
                    ((OrganizerFragmentActivity) getActivity()).popFragment();
                } else {
                    ((MissionsFragmentActivity) getActivity()).goBack();
                }
                break;
        }
    }

    @Override
    public void onResponse(NetworkResponse networkResponse) {
        // The upload flag is cleared before anything else, so it resets on failure too. On success
        // the button is disabled because the stored data now matches the answers.
        OrganizerFragmentActivity.isUploading = false;
        if (networkResponse == null || !networkResponse.isSuccess()) {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(networkResponse == null
                    ? getResources().getString(R.string.problem_in_connection)
                    : networkResponse.getDispMessage(), getActivity());
        } else {
            switch (networkResponse.getRequestCode()) {
                case 1:
                    CommonUtils.dismissProgressDialog();
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.3f);

                    // Event Tracking
                    EventTracker.trackUpload(document.getName());
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtSave:
                boolean isSave = true;
                // Save these answers;
                for (int index = 0; index < answers.length; index++) {
                    String answer = answers[index];
                    if (!CommonUtils.isEmpty(answer) && !CommonUtils.isEmpty(questionTypes[index])) {
                        // validate email
                        if (questionTypes[index].equals("4")) {
                            if(!CommonUtils.isValidEmail(answers[index])) {
                                isSave = false;
                            }
                        }
                    }
                }

                if (isSave) {
                    // save the answers
                    for (int i = 0; i < answers.length; i++) {
                        document.getUserDocuments().get(i).setData(answers[i]);
                    }
                    saveAnswers();
                } else {
                    CommonUtils.showToast("Please input valid email address.", getActivity());
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_data_doc, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends screen code 343, and the document name as the title when it is not empty, to
        // whichever host activity shows this page. The document must already be set.
        if (getActivity() instanceof OrganizerFragmentActivity) {
            ((OrganizerFragmentActivity) getActivity()).setCurrentScreen(343);
            ((OrganizerFragmentActivity) getActivity()).updateLayout();
            if (!CommonUtils.isEmpty(document.getName())) {
                ((OrganizerFragmentActivity) getActivity()).setTitle(document.getName());
            }
        } else {
            ((MissionsFragmentActivity) getActivity()).setFragmentId(343);
            ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
            if (!CommonUtils.isEmpty(document.getName())) {
                ((MissionsFragmentActivity) getActivity()).setTitle(document.getName());
            }
        }
    }
}
