/*
 * Loads cloud responses for a URI, either through a Query that names the result type or through a
 * URI action dispatch. Loaders built with a Query call the generic getResponse function. Loaders
 * built with only a URI route "publicview" requests to the class or school public-info functions.
 * Cached results can be read from the request store; reading one also schedules a reload 250 ms
 * later. Static helpers post requests or fetch lists synchronously or with callbacks.
 */
package com.ixrevik.konnect.c1.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.provider.RequestStoreHelper;
import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassPublicViewResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolPublicViewResponse;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ResponseLoader extends GenericAsyncTaskLoader{
   private Uri mQueryUri;
   private Query mQuery;
   private boolean mCachedShown = false;
   /**
    * Static, so every instance shares one slot; it holds the future scheduled most recently by any
    * loader.
    */
   private static ScheduledFuture mScheduleFuture;

   /**
    * One thread shared by all instances, so scheduled refreshes run one after another.
    */
   private final static ScheduledExecutorService worker
      = Executors.newSingleThreadScheduledExecutor();

   /**
    * Only loaders built here have mQuery set, which the Query path and both cached-data methods
    * need for classType.
    */
   public ResponseLoader(Context context, Query query)
   {
      super(context);
      mQueryUri = query.uri;
      mQuery = query;
   }

   /**
    * mQuery stays null, so loadInBackground dispatches on the URI's action instead.
    */
   public ResponseLoader(Context context, Uri uri, Bundle args) {
      super(context);
      mQueryUri = uri; 
   }

   @Override
   protected void onStartLoading() {
      // Hands over the last result first so it shows at once; forceLoad then fetches fresh data.
      if (mDataObject != null) {
         deliverResult(mDataObject);
      }

      // the change flag is cleared, but a reload always follows
      takeContentChanged();
      forceLoad();
   } 

   @Override
   public Object loadInBackground() {
      String action = NavigationHelper.getAction(mQueryUri);
      String type = NavigationHelper.getType(mQueryUri);
      String id = NavigationHelper.getId(mQueryUri);

      // For example, action "publicview" and type "school" give
      // "ResponseLoader:loadInBackground:publicview:school".
      String markKey = "ResponseLoader:loadInBackground" + ":" + action + ":" + type;
      AppProfiler.getInstance().markS(markKey);

      // A null URI, or one equal to Uri.EMPTY, yields null data and makes no cloud call.
      if ( mQueryUri == null || mQueryUri.toString().equals(Uri.EMPTY.toString())){
         mDataObject = null;
      }
      else if (mQuery != null){
         ResponseSchema schema = (ResponseSchema) getResponse(mQuery);
         // Only the parsed object is kept; the JSON string and hash in the schema are dropped, and
         // a failed call gives null.
         mDataObject = (schema != null ? schema.dataObject : null);
      }
      else
         mDataObject = getResponse(action, type, id);

      AppProfiler.getInstance().markE(markKey);
      return mDataObject;
   }

   /**
    * Reads the stored response for this URI and parses it with mQuery.classType. It returns null
    * when no row exists or the row has no data. The hash is copied from the stored row.
    */
   ResponseSchema getCachedData(){
      String markKey = "ResponseLoader:loadInBackground:cached:" + mQueryUri.toString();
      AppProfiler.getInstance().markS(markKey);
      AppContentContract.RequestStore.Schema responseSchema = RequestStoreHelper.getDataForUri(getContext(), mQueryUri);
      if (responseSchema != null && responseSchema.data != null){
         Object object = Utils.fromJson(responseSchema.data, mQuery.classType);
         ResponseSchema schema = new ResponseSchema();
         schema.dataString = responseSchema.data;
         schema.dataObject = object;
         schema.query = mQuery;
         schema.hashCode = responseSchema.hashCode;
         schema.isCachedResponse = true;
         markKey = "ResponseLoader:loadInBackground:cached:" + mQueryUri.toString();
         AppProfiler.getInstance().markS(markKey);
         return schema;
      }
      return null;
   }

   ResponseSchema getCachedDataAndScheduleUpdate(){
      String markKey = "ResponseLoader:getCachedDataAndScheduleUpdate:" + mQueryUri.toString();
      AppProfiler.getInstance().markS(markKey);
      AppContentContract.RequestStore.Schema responseSchema = RequestStoreHelper.getDataForUri(getContext(), mQueryUri);
      if (responseSchema != null && responseSchema.data != null){
         // Parsed with the Query's type, so this path requires the Query constructor.
         Object object = Utils.fromJson(responseSchema.data, mQuery.classType);
         ResponseSchema schema = new ResponseSchema();
         schema.dataString = responseSchema.data;
         schema.dataObject = object;
         schema.query = mQuery;
         // Decimal string of the data's hashCode; for example, data "a" has hash 97 and gives
         // "97".
         schema.hashCode = String.valueOf(responseSchema.data.hashCode());
         schema.isCachedResponse = true;
         // After the delay, onContentChanged triggers a reload if the loader is started, or else
         // marks content changed. The task then cancels its own future.
         Runnable runnable = new Runnable() {
            public void run() {
               // forces we re-query for this object
               ResponseLoader.this.onContentChanged();
               // cancel the scheduled update
               mScheduleFuture.cancel(true);
            }
         };
         // Kept in the static field so onReset can cancel it before it fires.
         mScheduleFuture = worker.schedule(runnable, 250, TimeUnit.MILLISECONDS);
         markKey = "ResponseLoader:getCachedDataAndScheduleUpdate:" + mQueryUri.toString();
         AppProfiler.getInstance().markS(markKey);
         return schema;
      }
      return null;
   }


   @Override
   public void deliverResult(Object data)
   {
      super.deliverResult(data);
   }
   @Override
   protected void onReset() {
      // Cancels any pending refresh so it does not signal a content change on a reset loader.
      if (mScheduleFuture != null)
         mScheduleFuture.cancel(true);
      super.onReset();
   }

   /**
    * Only the "publicview" action is handled; every other action returns null.
    */
   public static Object getResponse(String action, String type, String id) {
      if (action.equals("publicview")) {
         return getPublicViewResponse(type, id);
      }

      return null;
   }

   /**
    * Blocking call that sends the URI string as "url" to the getResponse function. It wraps the
    * JSON, the parsed object and a hash in a ResponseSchema marked as not cached, and returns null
    * on a ParseException.
    */
   public static Object getResponse(Query query){
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("url", query.uri.toString());
      try {
         String json = ParseCloud.<String>callFunction("getResponse", params);
         Object object = Utils.fromJson(json, query.classType);

         ResponseSchema responseSchema = new ResponseSchema();
         responseSchema.dataString = json;
         responseSchema.dataObject = object;
         responseSchema.query = query;
         // Hex string of the JSON's hashCode; for example, "a" (hash 97) gives "61".
         responseSchema.hashCode = Integer.toHexString(json.hashCode());
         responseSchema.isCachedResponse = false;
         return responseSchema;
      } catch (ParseException e){
         return null;
      }
   }

   /**
    * Writes url and maxRetries into the caller's query.params, so reusing a Query overwrites those
    * keys. It returns true as soon as the call is queued; the result or error reaches the
    * receiver.
    */
   public static boolean postResponse(Query query, FunctionCallback<String>receiver){
      query.params.put("url", query.uri.toString());
      query.params.put("maxRetries", "0");

      ParseCloud.<String>callFunctionInBackground("postResponse", query.params, receiver);

      return true;
   }

   /**
    * Same getResponse function as the blocking variant, but it sends all of query.params, without
    * maxRetries, and replies through the receiver.
    */
   public static boolean getEnquiryExportUrl(Query query, FunctionCallback<String>receiver){
      query.params.put("url", query.uri.toString());

      ParseCloud.<String>callFunctionInBackground("getResponse", query.params, receiver);

      return true;
   }

   /**
    * Blocking variant that discards the reply. It returns true when the call completes and false
    * on a ParseException.
    */
   public static boolean postResponse(Query query){
      query.params.put("url", query.uri.toString());
      query.params.put("maxRetries", "0");

      try {
         ParseCloud.<String>callFunction("postResponse", query.params);
         return true;
      } catch (ParseException e){
      }

      return false;
   }

   /**
    * Only the types "class" and "school" are handled; any other type returns null.
    */
   public static Object getPublicViewResponse(String type, String id) {
      if (type.equals("class")) {
         return getClassPublicViewResponseSync(type, id);
      }
      else if (type.equals("school")) {
         return getSchoolPublicViewResponseSync(type, id);
      }
      return null;
   }

   public static ClassPublicViewResponse getClassPublicViewResponseSync(String type, String id){
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("profileType", type);
      params.put("profileId", id);
      try {
         String json = ParseCloud.<String>callFunction("getClassPublicInfo", params);
         return Utils.fromJson(json, ClassPublicViewResponse.class);
      } catch (ParseException e){
      }
      return null;
   }

   public static SchoolPublicViewResponse getSchoolPublicViewResponseSync(String type, String id){
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("profileType", type);
      params.put("profileId", id);
      try {
         String json = ParseCloud.<String>callFunction("getSchoolPublicInfo", params);
         return Utils.fromJson(json, SchoolPublicViewResponse.class);
      } catch (ParseException e){
      }
      return null;
   }

   public static List<KidProfileResponse> getClassStudentsToAddResponseSync(String schoolId, String classId){

      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("schoolId", schoolId);
      params.put("classId", classId);
      try {
         String json = ParseCloud.<String>callFunction("getStudentsToAddInClass", params);
         // The TypeToken keeps the generic element type, so Gson builds KidProfileResponse objects
         // rather than untyped maps.
         Type type = new TypeToken<ArrayList<KidProfileResponse>>(){}.getType();
         return new Gson().fromJson(json, type);
      } catch (ParseException e){
      }
      return null;
   }

   /**
    * uri identifies the request and is sent as "url". classType is the type the JSON is parsed
    * into. params holds extra cloud arguments that the post methods add to.
    */
   public static class Query {
      public Uri uri;
      public Type classType;
      public HashMap<String, Object> params = new HashMap<String, Object>();
   }

   /**
    * Bundles one response: the parsed object, its raw JSON, the Query that produced it and a hash
    * of the JSON. isCachedResponse is true only when the data came from the local request store.
    */
   public static class ResponseSchema {
      public Object dataObject;
      public String dataString;
      public Query  query;
      public String hashCode;

      public boolean isCachedResponse;
   }
}
