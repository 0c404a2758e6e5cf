/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. Nothing is sent: executed requests
 * are kept so that a test (playing the Graph API) completes them with a GraphResponse it builds.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {
    public static final List<GraphRequest> executed = new ArrayList<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /**
     * Returns nothing and never calls the callback, where the SDK sends the request and returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        executed.add(this);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
