/* Stand-in for the Facebook SDK (com.facebook): a Graph answer; getError() is null on success. */
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
