// Stand-in for the Facebook SDK's com.facebook.GraphRequest, answered on the main looper without a network.
// Without a valid access token it answers an OAuthException error. With one, an edge of the user ("/me/<edge>",
// e.g. /me/invitable_friends) lists no one: the stand-in knows only this device's account, so {"data":[]}.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final String raw;
        if (accessToken == null || accessToken.isExpired()) {
            raw = "{\"error\":{\"message\":\"An active access token must be used to query " + graphPath
                    + "\",\"type\":\"OAuthException\"}}";
        } else {
            raw = "{\"data\":[]}";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(raw));
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
