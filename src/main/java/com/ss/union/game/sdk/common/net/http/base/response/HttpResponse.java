package com.ss.union.game.sdk.common.net.http.base.response;

public class HttpResponse<T, R> {
    /**
     * The HTTP status, or -1 when no answer came.
     */
    public final int code;
    /**
     * Null whenever the request failed, and JsonRequest then calls onFailure.
     */
    public final T body;
    /**
     * Empty on success; on failure, the status message or the exception's text.
     */
    public final String message;

    public HttpResponse(int code, T body, String message) {
        this.code = code;
        this.body = body;
        this.message = message;
    }
}
