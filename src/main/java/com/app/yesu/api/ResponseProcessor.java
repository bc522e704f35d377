package com.app.yesu.api;

/**
 * Callbacks for a NetworkResponse: processResponse runs in the background after the call and returns
 * the response to deliver (null when it is not for this processor); onResponse then receives that
 * result on the main thread.
 */
public interface ResponseProcessor {

    NetworkResponse processResponse(NetworkResponse response);
    void onResponse(NetworkResponse response);
}
