/*
 * Fetches one kind of connection for an entity in a background loader. loadInBackground reads the
 * entity type, the id and a connection sub-type from the query URI through NavigationHelper. It
 * wraps the sub-type in a one-element list and passes it to getConnectionResponseSync. That method
 * calls the getConnections cloud function synchronously and parses the JSON into a
 * ConnectionResponse.
 */
package com.ixrevik.konnect.c1.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.ConnectionResponse;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnectionsLoader extends GenericAsyncTaskLoader{
   private Uri mQueryUri;
   public ConnectionsLoader(Context context, Uri uri, Bundle args) {
      super(context);
      mQueryUri = uri;

   }

   public Uri getQueryUri() {
      return mQueryUri;
   }

   @Override
   public Object loadInBackground() {
      String type = NavigationHelper.getType(mQueryUri);
      String id = NavigationHelper.getId(mQueryUri);
      String subType = NavigationHelper.getCustomPath1(mQueryUri);

      List<String> connections = new ArrayList<String>();
      // A one-element list, so the request names exactly one connection kind, taken from the URI's
      // first custom path segment.
      connections.add(subType);

      mDataObject = getConnectionResponseSync(type, id, connections);
      return mDataObject;
   }

   public static ConnectionResponse getConnectionResponseSync(String type, String id, List<String> connections){
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("entityType", type);
      params.put("entityId", id);
      // The list is sent as one comma-joined string; for example, ["friends", "groups"] becomes
      // "friends,groups".
      params.put("connections", TextUtils.join(",", connections));
      // Blocking call; a ParseException is caught without logging, and the method falls through to
      // return null.
      try {
         String json = ParseCloud.<String>callFunction("getConnections", params);
         return Utils.fromJson(json, ConnectionResponse.class);
      } catch (ParseException e){
      }
      return null;
   }
}
