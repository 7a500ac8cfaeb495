/*
 * Loads the access-permission metadata for one profile in a background loader. loadInBackground
 * takes the profile type and id from the query URI and brackets the fetch with profiler start and
 * end marks. It stores the result in the inherited mDataObject and returns it. The static fetch
 * sends both values to the getResourceAccessMetaList cloud function and parses the returned JSON
 * into a ResourceAccessPermissionMeta.
 */
package com.ixrevik.konnect.c1.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.ResourceAccessPermissionMeta;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class AccessMetaLoader extends GenericAsyncTaskLoader {
   private Uri mQueryUri;
   public AccessMetaLoader(Context context, Uri uri, Bundle args) {
      super(context);
      mQueryUri = uri;
   }

   @Override
   public Object loadInBackground() {
      String type = AppContentContract.Profile.getProfileType(mQueryUri);
      String id = AppContentContract.Profile.getProfileId(mQueryUri);
      // This profiler key is the same string MembershipCandidatesLoader uses, so marks from the
      // two loaders fall under one key.
      AppProfiler.getInstance().markS("ResponseLoader:loadInBackground");
      // A null result here means the cloud call failed; the loader delivers it like any other
      // value.
      mDataObject = getResourceAccessMetaList(type, id);
      AppProfiler.getInstance().markE("ResponseLoader:loadInBackground");
      return mDataObject;
   }

   /**
    * Blocking cloud call, so it must run off the main thread, as loadInBackground does. A
    * ParseException is logged and yields null.
    */
   public static ResourceAccessPermissionMeta getResourceAccessMetaList(String type, String id){
      HashMap<String, Object> params = new HashMap<String, Object>();
      // The cloud function reads the keys resourceType and resourceId, so they must match its
      // names exactly.
      params.put("resourceType", type);
      params.put("resourceId", id);
      try {
         String json = ParseCloud.<String>callFunction("getResourceAccessMetaList", params);
         return Utils.fromJson(json, ResourceAccessPermissionMeta.class);
      } catch (ParseException e){
         Log.e("AccessMetaLoader", "getResourceAccessMetaList failed", e);
      }
      return null;
   }
}
