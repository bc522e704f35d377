package com.app.yesu.api;

import android.content.Context;
import android.os.AsyncTask;

import com.app.yesu.Utils.CommonUtils;

/**
 * Sends one request to the backend: execute(url, requestCode) POSTs the request body as JSON
 * through NetworkRequest in the background, runs the processor's processResponse there too, and
 * hands its result to the processor's onResponse on the main thread.
 */
public class ApiTask extends AsyncTask<String, Void, NetworkResponse> {

    private final Context context;
    private ResponseProcessor responseProcessor;
    private boolean showProgress = true;
    private String requestBody = "";

    public ApiTask(Context context) {
        this.context = context;
    }

    public void setResponseProcessor(ResponseProcessor responseProcessor) {
        this.responseProcessor = responseProcessor;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            CommonUtils.showProgressDialog(context);
        }
    }

    /**
     * params[0] is the full URL, params[1] (optional) the request code that comes back on the
     * response.
     */
    @Override
    protected NetworkResponse doInBackground(String... params) {
        NetworkResponse response = new NetworkResponse();
        response.setUrl(params[0]);
        response.setRequest(requestBody);
        if (params.length > 1 && params[1] != null) {
            response.setRequestCode(Integer.parseInt(params[1].trim()));
        }
        new NetworkRequest(response).execute(1, context);
        return responseProcessor == null ? response : responseProcessor.processResponse(response);
    }

    @Override
    protected void onPostExecute(NetworkResponse response) {
        if (showProgress) {
            CommonUtils.dismissProgressDialog();
        }
        if (responseProcessor != null) {
            responseProcessor.onResponse(response);
        }
    }
}
