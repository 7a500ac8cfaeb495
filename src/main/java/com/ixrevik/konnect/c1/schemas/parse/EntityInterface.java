/*
 * Declares the accessors an entity must provide: identity, name, type, context, code, description,
 * contact details, and three image sizes. Each size is held both as a URI string and as a Parse
 * file. UserObject implements it over Parse fields.
 */
package com.ixrevik.konnect.c1.schemas.parse;

import com.parse.ParseFile;

public interface EntityInterface {
	String getEntityId();

	void setEntityId(String id);


	String getEntityName();

	String getEntityType();

	void setEntityType(String entityType);

	void setEntityName(String name);

	String getCtxType();

	void setCtxType(String ctxType);


	String getCtxId();

	void setCtxId(String ctxId);

	String getEntityCode();

	void setEntityCode(String entityCode);

	String getDescription();

	void setDescription(String desc);

	String getPhone();

	void setPhone(String phone);

	String getEmail();

	void setEmail(String email);

	/**
	 * Each size has a URI string and a ParseFile accessor; the interface does not keep the two in
	 * step.
	 */
	String getSmallImageUri();
	void setSmallImageUri(String url);

	String getMidImageUri();
	void setMidImageUri(String url);

	String getLargeImageUri();
	void setLargeImageUri(String url);

	ParseFile getSmallImage();

	void setSmallImage(ParseFile image);

	ParseFile getMidImage();

	void setMidImage(ParseFile image);

	ParseFile getLargeImage();

	void setLargeImage(ParseFile image);
}
