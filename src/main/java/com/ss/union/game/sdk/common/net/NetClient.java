package com.ss.union.game.sdk.common.net;

import com.ss.union.game.sdk.common.net.http.base.request.JsonRequest;

/**
 * Entry of the SDK's HTTP requests; each one goes to the SDK server address setting.
 */
public class NetClient {

    /**
     * Only the url's path and query are used; the host comes from the server setting.
     */
    public static JsonRequest request(String url) {
        return new JsonRequest(url);
    }
}
