// Stand-in for the Facebook SDK's Facebook client: sign-in completes at once with a made-up token,
// and wall posts are kept in memory instead of going to Facebook. Both are told on the console
// (the phone shows them among its lines).
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Facebook {
    private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;
    private static final List<String> wall = new ArrayList<>();
    public static Consumer<String> console = System.out::println;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        long now = System.currentTimeMillis();
        setAccessToken("stand-in-" + appId + "-" + now);
        setAccessExpires(now + SESSION_SECONDS * 1000);
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(SESSION_SECONDS));
        console.accept("[facebook] signed in");
        listener.onComplete(values);
    }

    public String request(String graphPath, Bundle params, String httpMethod) {
        if (!isSessionValid()) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token is required.\"}}";
        }
        // The SDK sends any path and method to the Graph API; here only a POST to me/feed
        // succeeds, and everything else gets an error.
        if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
            return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request.\"}}";
        }
        synchronized (wall) {
            wall.add(params.getString("message"));
            console.accept("[facebook] wall post \"" + params.getString("message") + "\"");
            return "{\"id\":\"" + wall.size() + "\"}";
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
