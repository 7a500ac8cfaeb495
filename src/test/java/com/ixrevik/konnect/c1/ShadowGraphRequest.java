/*
 * Stand-in for Facebook Graph (the Graph API that the real facebook-core GraphRequest calls over HTTPS):
 * graph.facebook.com cannot be reached from here. Registered for every run under Robolectric (the tests and
 * the start, src/test/resources/robolectric.properties), it answers a request started with executeAsync
 * without the network: "me" with the Facebook account that the ParseFacebookUtils stand-in has signed in,
 * any other path with an error, as Graph answers a request it cannot serve.
 */
package com.ixrevik.konnect.c1;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.parse.facebook.ParseFacebookUtils;

import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Graph requests answered locally; the callback runs on the main thread, as the SDK's does.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {
    @RealObject
    private GraphRequest realRequest;

    @Implementation
    public GraphRequestAsyncTask executeAsync() {
        final GraphResponse response = answer(realRequest);
        final GraphRequest.Callback callback = realRequest.getCallback();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
        return null;
    }

    private static GraphResponse answer(GraphRequest request) {
        Map<String, String> profile = ParseFacebookUtils.signedInProfile();
        if (!"me".equals(request.getGraphPath()) || profile == null) {
            return new GraphResponse(request, null,
                    new FacebookRequestError(400, "GraphMethodException", "Unsupported request"));
        }
        String fields = request.getParameters().getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = profile.get(field.trim());
                if (value != null) {
                    me.put(field.trim(), value);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(request, null, me.toString(), me);
    }
}
