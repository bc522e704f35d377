package com.app.yesu.api;

/**
 * Callbacks for a NetworkResponse: process returns a response, and onResponse receives one.
 */
public interface ResponseProcessor {

    NetworkResponse process(NetworkResponse response);
    void onResponse(NetworkResponse response);
}
