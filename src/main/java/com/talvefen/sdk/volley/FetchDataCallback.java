package com.talvefen.sdk.volley;

/**
 * The outcome of one cloud request, handed to each listener registered on the agent that sent it, on the main
 * thread: the api id, the HTTP status and the reply body (a failure's body may be null when nothing came back).
 */
public interface FetchDataCallback {
    void OnFetchDataSuccess(int api, int httpCode, String body);

    void OnFetchDataFailed(int api, Throwable error, String body);
}
