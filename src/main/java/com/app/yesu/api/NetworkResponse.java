/*
 * Mutable holder passed through one network call: callers set url and request, plus for multipart
 * uploads the image path in responseMessage and the form field name in responseStatus, and
 * NetworkRequest writes success, resultString and dispMessage back.
 */
package com.app.yesu.api;

public class NetworkResponse {

    /**
     * Stays -1L until setPkId is called.
     */
    private long pkId = -1L;
    /**
     * In multipart uploads, responseMessage and responseStatus carry caller inputs rather than
     * server data.
     */
    private String url, request, dispMessage,responseMessage,responseStatus;
    private int requestCode;
    private boolean success, networkConnected;
    /**
     * NetworkRequest's failure paths do not set this, so after a failed first call it is still
     * null.
     */
    private String resultString = null;
    private Object object;

    public String getResultString() {
        return resultString;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setPkId(long pkId) {
        this.pkId = pkId;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDispMessage(String dispMessage) {
        this.dispMessage = dispMessage;
    }

    public void setNetworkConnected(boolean networkConneted) {
        this.networkConnected = networkConneted;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDispMessage() {
        return dispMessage;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getUrl() {
        return url;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getRequest() {
        return request;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    /**
     * Leaves out responseMessage and responseStatus, and labels the type ClsNetworkResponse.
     */
    @Override
    public String toString() {
        return "ClsNetworkResponse{" +
                "url='" + url + '\'' +
                ", request='" + request + '\'' +
                ", requestCode=" + requestCode +
                ", success=" + success +
                ", networkConneted=" + networkConnected +
                ", resultString='" + resultString + '\'' +
                ", object=" + object +
                ", dispMessage='" + dispMessage + '\'' +
                ", pkId=" + pkId +
                '}';
    }
}
