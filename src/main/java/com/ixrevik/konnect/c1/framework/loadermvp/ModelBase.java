package com.ixrevik.konnect.c1.framework.loadermvp;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the models that load one ResponseLoader query and post their user actions to the
 * server's postResponse function.
 */
public abstract class ModelBase implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(ModelBase.class);

    protected Context mContext;
    protected List<Model.ModelEventsListener> mListeners = new ArrayList<>();

    public ModelBase(Context context) {
        mContext = context;
    }

    /**
     * Only LOAD, the query the fragments of these models answer in getDataUri.
     */
    @Override
    public QueryEnum[] getQueries() {
        return new QueryEnum[]{ModelQueryEnumBase.LOAD};
    }

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    /**
     * Handles no action.
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object data, @Nullable Bundle args) {
        return false;
    }

    /**
     * A ResponseLoader that reads uri through getResponse and parses the result as type.
     */
    protected Loader<Object> createDefaultLoader(Context context, Uri uri, Type type) {
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = uri;
        query.classType = type;
        return new ResponseLoader(context, query);
    }

    /**
     * Posts with the SUCCESS and FAILED codes.
     */
    protected boolean defaultPostToServer(ResponseLoader.Query query, UserActionEnum action) {
        return defaultPostToServer(query, action, ServerPostCodes.SUCCESS, ServerPostCodes.FAILED);
    }

    /**
     * Posts query through postResponse. When it completes, every listener gets action with
     * isSuccess and statusMsg, the message of successCode or failureCode. Returns true once the
     * request is sent, before the result.
     */
    protected boolean defaultPostToServer(ResponseLoader.Query query, final UserActionEnum action,
                                          final ServerPostCodes successCode,
                                          final ServerPostCodes failureCode) {
        return ResponseLoader.postResponse(query, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                ServerPostCodes code = (e == null) ? successCode : failureCode;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", e == null);
                bundle.putString("statusMsg", code.getMessage());
                for (Model.ModelEventsListener listener : mListeners) {
                    listener.onModelUserActionFinished(action, bundle, null);
                }
            }
        });
    }

    /**
     * Result codes of defaultPostToServer, each with the message shown to the user.
     */
    public enum ServerPostCodes {
        SUCCESS("Request successful"),
        FAILED("Request failed, please try again"),
        DELETE_SUCCESS("Deleted successfully"),
        DELETE_FAILED("Delete failed, please try again");

        private String message;

        ServerPostCodes(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
