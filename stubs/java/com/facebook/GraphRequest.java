// Stand-in for the Facebook SDK's Graph requests: /me answers the logged-in user, and
// /{id}/friends the friends list the stand-in was given (empty unless a test sets one).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private static JSONArray friends = new JSONArray();

    /** Test hook: the friends who play the game, each {"id","name","picture"}. */
    public static void setFriends(JSONArray list) {
        friends = list;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final GraphJSONObjectCallback meCallback;
    private final Callback pathCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, String graphPath, GraphJSONObjectCallback meCallback, Callback pathCallback) {
        this.token = token;
        this.graphPath = graphPath;
        this.meCallback = meCallback;
        this.pathCallback = pathCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", callback, null);
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, null, callback);
    }

    static String nameOf(String userId) {
        return "FB " + userId;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    private GraphResponse execute() {
        if (token == null || token.isExpired() || token != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token"));
        }
        try {
            String userId = token.getUserId();
            if (graphPath.equals("/me")) {
                JSONObject me = new JSONObject();
                me.put("id", userId);
                me.put("name", nameOf(userId));
                me.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", "https://graph.facebook.com/" + userId + "/picture")));
                return new GraphResponse(me, null);
            }
            if (graphPath.equals("/" + userId + "/friends")) {
                return new GraphResponse(new JSONObject().put("data", friends)
                        .put("summary", new JSONObject().put("total_count", friends.length())), null);
            }
            return new GraphResponse(null, new FacebookRequestError(803, "Unknown path " + graphPath));
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.toString()));
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (meCallback != null) {
                    meCallback.onCompleted(response.getJSONObject(), response);
                } else {
                    pathCallback.onCompleted(response);
                }
            }
        });
    }
}
