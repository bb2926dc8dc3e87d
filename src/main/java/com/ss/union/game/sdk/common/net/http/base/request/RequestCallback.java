package com.ss.union.game.sdk.common.net.http.base.request;

import com.ss.union.game.sdk.common.net.http.base.response.HttpResponse;
import com.ss.union.game.sdk.common.util.log.LogUtil;

/**
 * Called on the main thread with the answer to a request.
 */
public abstract class RequestCallback<T, R> {

    /**
     * The default only logs the status. Overrides call super to keep that log.
     */
    public void onResponse(R request, HttpResponse<T, R> response) {
        LogUtil.log("request answered: " + response.code);
    }

    /**
     * The request failed or was not answered with a body.
     */
    public void onFailure(R request, HttpResponse<T, R> response) {
    }
}
