/*
 * Maps the Parse built-in user class to typed accessors. Each getter reads, and each setter
 * writes, one named field through ParseUser's get and put methods. It implements the entity
 * accessors over fields of the same names. It also adds user-only data: sex, login type, tokens,
 * verification flags and code, opt-in flags, admin flag, and the last notification time. Values
 * written by setters stay local until the object is saved through Parse.
 */
package com.ixrevik.konnect.c1.schemas.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Date;

/**
 * "_User" is Parse's reserved user class, so ParseUser queries and sessions can return this
 * subclass once it is registered.
 */
@ParseClassName("_User")
public class UserObject extends ParseUser implements EntityInterface{
	public String getSex() {return getString("sex");}
	public void setSex(String sex) {put("sex", sex);}
	public boolean getProfileComplete() {return getBoolean("profileComplete");}
	public void setProfileComplete(boolean complete) {put("profileComplete", complete);}
	public String getLoginType() {return getString("loginType");}
	public void setLoginType(String loginType) {put("loginType", loginType);}

	@Override
	public String getEntityId() {return getString("entityId");}

	@Override
	public void setEntityId(String id) {	put("entityId", id);	}

	@Override
	public String getEntityName() {return getString("entityName");}

	@Override
	public String getEntityType() {return getString("entityType");}

	@Override
	public void setEntityType(final String entityType) {
		put("entityType", entityType);
	}

	@Override
	public void setEntityName(final String name) {
		put("entityName", name);
	}

	@Override
	public String getCtxType() {
		return getString("ctxType");
	}

	@Override
	public void setCtxType(final String ctxType) {
		put("ctxType", ctxType);
	}

	@Override
	public String getCtxId() {
		return getString("ctxId");
	}

	@Override
	public void setCtxId(final String ctxId) {
		put("ctxId", ctxId);
	}

	@Override
	public String getEntityCode() {
		return getString("entityCode");
	}

	@Override
	public void setEntityCode(final String entityCode) {
		put("entityCode", entityCode);
	}

	/**
	 * Stored under "lastNotificationTimestamp"; getDate returns null if it was never set.
	 */
	public Date getLastNotificationTime(){
		return getDate("lastNotificationTimestamp");
	}

	public void setLastNotificationTime(Date entityCode){
		put("lastNotificationTimestamp", entityCode);
	}

	@Override
	public String getDescription() {
		return getString("description");
	}

	@Override
	public void setDescription(final String desc) {
		put("description", desc);
	}

	@Override
	public String getPhone() {
		return getString("phone");
	}

	@Override
	public void setPhone(final String phone) {
		put("phone", phone);
	}

	/**
	 * The key is spelled "optinForEmails" and must match exactly, since keys are case-sensitive.
	 * An absent value reads as false, not null.
	 */
	public Boolean optedInForEmails() {
		return getBoolean("optinForEmails");
	}

	public Boolean getOptInForShare() {
		return getBoolean("optInForSocialShare");
	}

	public void setOptInForShare(Boolean optIn) {
		put("optInForSocialShare", optIn);
	}

	public String getUserAccessToken() {return getString("userAccessToken");}
	public void setUserAccessToken(String token){ put("userAccessToken", token);}

	/**
	 * getInt returns 0 when the field is unset, so 0 cannot be told apart from no code.
	 */
	public int getPhoneVerificationCode() {
		return getInt("phoneVerificationCode");
	}

	public void setPhoneVerificationCode(int verificationCode) {
		put("phoneVerificationCode", verificationCode);

	}

	/**
	 * Reads false when the field is unset.
	 */
	public Boolean phoneVerified() {
		return getBoolean("phoneVerified");
	}

	public void setPhoneVerified(Boolean phoneVerified) {
		 put("phoneVerified", phoneVerified);
	}


	/**
	 * Reads the "email" key directly through getString instead of calling ParseUser's own email
	 * accessor.
	 */
	@Override
	public String getEmail(){
		return getString("email");
	}
	@Override
	public void setEmail(final String email) {
		put("email", email);
	}

	/**
	 * Kept under the key "shareAccessToken", separate from "userAccessToken".
	 */
	public void setFacebookShareAccessToken(final String value) {
		put("shareAccessToken", value);
	}

	public String getFacebookShareAccessToken() {
		return getString("shareAccessToken");
	}

	public Boolean emailVerified() {
		return getBoolean("emailVerified");
	}

	public void setEmailVerified(Boolean emailVerified) {
		put("emailVerified", emailVerified);
	}

	public Boolean isSuperAdmin() {
		return getBoolean("isSuperAdmin");
	}

	public void setSuperAdmin(Boolean value) {
		put("isSuperAdmin", value);
	}

	/*
	** Entity images for the user
	 */

	@Override
	public String getSmallImageUri() {
		// URI strings and the ParseFile fields below are separate keys; setting one leaves the
		// other unchanged.
		return getString("smallImageUri");
	}

	@Override
	public void setSmallImageUri(final String uri) {
		put("smallImageUri", uri);
	}

	@Override
	public String getMidImageUri() {
		return getString("midImageUri");
	}

	@Override
	public void setMidImageUri(final String uri) {
		put("midImageUri", uri);
	}

	@Override
	public String getLargeImageUri() {
		return getString("largeImageUri");
	}

	@Override
	public void setLargeImageUri(final String uri) {
		put("largeImageUri", uri);
	}

	// small, medium and large image files for the entity
	@Override
	public ParseFile getSmallImage() {
		// getParseFile returns null when no file is stored.
		return getParseFile("smallImage");
	}

	@Override
	public void setSmallImage(final ParseFile image) {
		put("smallImage", image);
	}

	@Override
	public ParseFile getMidImage() {
		return getParseFile("midImage");
	}

	@Override
	public void setMidImage(final ParseFile image) {
		put("midImage", image);
	}

	@Override
	public ParseFile getLargeImage() {
		return getParseFile("largeImage");
	}

	@Override
	public void setLargeImage(final ParseFile image) {
		put("largeImage", image);
	}


}
