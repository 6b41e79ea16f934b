// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the raw JSON a Graph request answered.
package com.facebook;

public class GraphResponse {
    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
