package com.app.core.net;

/**
 * Answers a network request with its HTTP status and response body.
 */
public interface ResponseListener {
    /**
     * Receives the HTTP status code and the whole response body as text.
     */
    void onResponse(int status, String body);
}
