/*
 * Fetches the membership candidates for an entity in a background loader. loadInBackground reads
 * the entity type and id from the query URI and brackets the fetch with profiler marks under a
 * shared key. It stores the result in the inherited mDataObject and returns it. The static method
 * calls the getMembershipCandidates cloud function synchronously and parses its JSON into a
 * MembershipCandidatesResponse.
 */
package com.ixrevik.konnect.c1.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.MembershipCandidatesResponse;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class MembershipCandidatesLoader extends GenericAsyncTaskLoader {
   private Uri mQueryUri;
   public MembershipCandidatesLoader(Context context, Uri uri, Bundle args) {
      super(context);
      mQueryUri = uri;
   }

   @Override
   public Object loadInBackground() {
      String entityType = AppContentContract.Profile.getProfileType(mQueryUri);
      String entityId = AppContentContract.Profile.getProfileId(mQueryUri);
      String key = "ResponseLoader:loadInBackground";
      AppProfiler.getInstance().markS(key);
      mDataObject = getMembershipCandidates(entityType, entityId);
      AppProfiler.getInstance().markE(key);
      return mDataObject;
   }

   public static MembershipCandidatesResponse getMembershipCandidates(String entityType, String entityId) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("entityType", entityType);
      params.put("entityId", entityId);
      try {
         // Blocks until the cloud function replies, so it must be called off the main thread.
         String json = ParseCloud.<String>callFunction("getMembershipCandidates", params);
         // A ParseException is caught silently, and the method returns null.
         return Utils.fromJson(json, MembershipCandidatesResponse.class);
      } catch (ParseException e){
      }
      return null;
   }
}
