/*
 * Wraps checks on the current Parse user's access token. The two public Boolean methods above the
 * cloud call return true as constants. haveValidAccessToken_0 reads the token from the current
 * user, cast to UserObject. When a token is present, it starts the checkAccessTokenValidity cloud
 * function in the background and returns false at once, without waiting for the result; the
 * callback only logs an error.
 */
package com.ixrevik.konnect.c1.helpers;

import android.util.Log;

import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

public class FeedSocialShareHelper {
   private static final String TAG = "FeedSocialShareHelper";

   private FeedSocialShareHelper(){
   }

   private FeedSocialShareHelper singleton;

   public FeedSocialShareHelper getInstance(){
      if ( singleton == null ){
         singleton = new FeedSocialShareHelper();
      }
      return singleton;
   }

   public Boolean launchLoginDialog(){
      return true;
   }

   public Boolean hasValidAccessToken(){
      return true;
   }

   /**
    * Sends an empty parameter map, so the cloud function works out the user from the session. The
    * callback runs after the caller has already returned.
    */
   private void isValidToken(FunctionCallback<Boolean> callback){
      HashMap<String, String> params = new HashMap<String, String>();
      ParseCloud.callFunctionInBackground("checkAccessTokenValidity", params, callback);
   }

   public Boolean haveValidAccessToken_0(){
      if( ((UserObject) ParseUser.getCurrentUser()).getUserAccessToken() == null ){
         return true;
      } else {
         isValidToken(new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, ParseException e) {
               if ( e != null ){
                  Log.d(TAG, e.getLocalizedMessage());
               }
            }
         });
         return false;
      }
   }
}
