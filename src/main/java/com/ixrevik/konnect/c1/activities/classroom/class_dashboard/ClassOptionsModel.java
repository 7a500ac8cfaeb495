/*
 * Loads the class dashboard response for one class and keeps its profile and the viewer's admin
 * flag for later reads. The loader framework first calls createLoader with the query id, which
 * builds a ResponseLoader that decodes the response into a ClassDashboardResponse. It then passes
 * the loaded object to readDataFromLoaderObject, which copies the profile and admin flag into
 * fields. getProfileData and isAdmin return null and false until a load succeeds, and afterwards
 * they return the last stored values.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;

public class ClassOptionsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(ClassOptionsModel.class);

    private final Context mContext;
    private ClassProfileResponse mProfileData;
    private boolean mIsAdmin;

    public ClassOptionsModel(Context context) {
        mContext = context;
    }

    public ClassProfileResponse getProfileData() {
        return mProfileData;
    }

    public boolean isAdmin() {
        return mIsAdmin;
    }

    @Override
    public boolean readDataFromLoaderObject(Object object, QueryEnum query, Uri uri) {
        // Only the profile query is handled here; any other query returns false so the caller
        // knows nothing was stored.
        if(query == ModelQueryEnum.PROFILE_ID) {
            return handleProfileIdQueryReponse(object, query);
        }
        return false;
    }

    private boolean handleProfileIdQueryReponse(Object object, QueryEnum query) {
        // The cast relies on the loader built in createLoader having produced a
        // ClassDashboardResponse. A null result returns false and leaves the earlier profile and
        // admin flag in place.
        ClassDashboardResponse data = (ClassDashboardResponse) object;
        if(data == null) return false;

        // Both fields are replaced together, so the getters always describe the same response.
        mProfileData = data.profileResponse;
        mIsAdmin = data.isAdmin;

        return true;
    }

    @Override
    public Loader<Object> createLoader(int id,  Uri uri, @Nullable Bundle args) {
        ResponseLoader loader = null;
        // The id is matched against the enum's id, which is 2; any other id makes this method
        // return null.
        if(id == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            // An anonymous TypeToken subclass keeps the generic type at run time, so the loader
            // receives a java.lang.reflect.Type that names the target response class.
            query.classType = new TypeToken<ClassDashboardResponse>() {}.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        // The loader framework gets every query constant from here, and there is only PROFILE_ID.
        return ModelQueryEnum.values();
    }

    @Override
    public void addListener(ModelEventsListener modelEventsListener) {

    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userActionEnum, @Nullable Object object, @Nullable Bundle args) {
        return true;
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * The id 2 is the loader id that createLoader checks, and the projection comes from the
         * content contract's profile columns.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION);
        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String[] getProjection() {
            return this.projection;
        }
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(2);
        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }
}
