/*
 * Copies an allowed subset of a ParseObject's fields into plain maps so that the snapshot can
 * travel as Parcel bytes or Gson JSON, and be read back through typed getters. The constructor
 * sorts each allowed key into one of these maps by its value's class. The Parcel constructor must
 * read the maps and objectId in the same order that writeToParcel writes them. getParseObject goes
 * the other way and rebuilds a ParseObject from objectId and the plain values.
 */
package com.ixrevik.konnect.c1.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.ixrevik.konnect.c1.R;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ParseProxyObject implements Serializable, Parcelable {
    public static final String PARSE_LOCAL_OBJECT = "parse_local_object";
    /**
     * Rebuilds instances from parcels through the protected Parcel constructor; deserialize and
     * unmarshall(byte[], Creator) rely on it.
     */
    public static final Creator<ParseProxyObject> CREATOR = new Creator<ParseProxyObject>() {
        @Override
        public ParseProxyObject createFromParcel(Parcel in) {
            return new ParseProxyObject(in);
        }

        @Override
        public ParseProxyObject[] newArray(int size) {
            return new ParseProxyObject[size];
        }
    };
    /**
     * Holds scalars and Strings as they came, plus String lists stored as the String made by
     * Utils.toJson.
     */
    private HashMap<String, Object> values = new HashMap<String, Object>();
    /**
     * Holds ParseFile fields as their URL, keyed by field name.
     */
    private HashMap<String, String> fileUrls = new HashMap<String, String>();
    private HashMap<String, double[]> geoPoints = new HashMap<String, double[]>();
    private String objectId;
    /**
     * Not written to the parcel, so it is null on any instance rebuilt from a parcel.
     */
    private String mClassType;

    /**
     * Only keys present here are copied by the ParseObject constructor. Being transient keeps it
     * out of Java serialization and out of Gson output.
     */
    private transient HashMap<String, Boolean> allowedAttributes = new HashMap<String, Boolean>() {
        {
            put("entityName", true);
            put("entityType", true);
            put("entityId", true);
            put("email", true);
            put("phone", true);
            put("location", true);
            put("area", true);
            put("authid", true);
            put("cityName", true);
            put("pinCode", true);
            put("loginType", true);
            put("smallImageUri", true);
            put("largeImageUri", true);
            put("personalDetails", true);
            put("medicalDetails", true);
            put("academicDetails", true);
            put("classDetails", true);
            put("basicDetails", true);
            put("creatorName", true);
            put("classType", true);
            put("schoolDetails", true);
            put("franchiseDetails", true);
            put("entityCode", true);
            put("teacherIds", true);
            put("website", true);
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: values, fileUrls, geoPoints, then objectId.
     */
    protected ParseProxyObject(Parcel in) {
        values = (HashMap<String, Object>) in.readValue(HashMap.class.getClassLoader());
        fileUrls = (HashMap<String, String>) in.readValue(HashMap.class.getClassLoader());
        geoPoints = (HashMap<String, double[]>) in.readValue(HashMap.class.getClassLoader());
        objectId = in.readString();
    }

    /**
     * A null key set leaves every map empty and objectId null. objectId is only assigned inside
     * the loop, so it also stays null when no key is on the allowed list.
     */
    public ParseProxyObject(ParseObject object) {
        Class valueClass;
        Set<String> keys = object.keySet();
        if (keys == null)
            return;
        ArrayList<String> keyList = new ArrayList<String>(keys);
        for (String key : keyList) {
            if(!allowedAttributes.containsKey(key))
                continue;
            valueClass = object.get(key).getClass();
            // Matching uses the exact runtime class, so for example a Float or a LinkedList value
            // matches no branch and is not copied.
            if (valueClass == Boolean.class ||
                    valueClass == byte[].class ||
                    valueClass == Date.class ||
                    valueClass == Double.class ||
                    valueClass == Integer.class ||
                    valueClass == Long.class ||
                    valueClass == Number.class ||
                    valueClass == String.class)
                values.put(key, object.get(key));
            else if (valueClass == ArrayList.class) {
                //Assuming a list containing string values
                ArrayList<String> list = (ArrayList<String>) object.get(key);
                // Only non-empty lists whose first element is a String are kept, and
                // getStringArray later decodes them with Utils.fromJson.
                if ((null != list) && (list.size() > 0) && (list.get(0).getClass() == String.class)) {
                    values.put(key, Utils.toJson(list, ArrayList.class));
                }
            } else if (valueClass == ParseFile.class) {
                fileUrls.put(key, ((ParseFile) object.get(key)).getUrl());
            }
            objectId = object.getObjectId();
            mClassType = valueClass.toString();
        }
    }

    /**
     * Writes the object into a pooled Parcel, takes its raw bytes, then recycles the Parcel back
     * to the pool.
     */
    public static byte[] marshall(Parcelable parceable) {
        Parcel parcel = Parcel.obtain();
        parceable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // After unmarshall the read position sits at the end of the data, so without the reset
        // createFromParcel would read nothing.
        parcel.setDataPosition(0); // this is extremely important!
        return parcel;
    }

    public static <T> T unmarshall(byte[] bytes, Creator<T> creator) {
        return creator.createFromParcel(unmarshall(bytes));
    }

    public byte[] serialize() {
        return marshall(this);
    }

    /**
     * Null or zero-length input gives null instead of an empty object.
     */
    public static ParseProxyObject deserialize(byte[] bytes) {
        if (bytes == null || bytes.length < 1)
            return null;
        return unmarshall(bytes, CREATOR);
    }

    /**
     * Builds a proxy first, so the JSON holds only allowed fields and leaves out the transient
     * allow list.
     */
    public static String getParseObjectJson(ParseObject object) {
        ParseProxyObject proxyObject = new ParseProxyObject(object);
        Gson gson = new Gson();
        String jsonString = gson.toJson(proxyObject);
        return jsonString;
    }

    public static String getProxyObjectJson(ParseProxyObject proxyObject) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(proxyObject);
        return jsonString;
    }

    public static ParseProxyObject getParseProxyObjectFromJson(String parseObjectJsonString) {
        Gson gson = new Gson();
        return gson.fromJson(parseObjectJsonString, ParseProxyObject.class);
    }

    /**
     * A missing key gives false. A present value must be a Boolean, otherwise the cast throws
     * ClassCastException.
     */
    public boolean getBoolean(String key) {
        if (values.containsKey(key))
            return (Boolean) values.get(key);
        return false;
    }

    public byte[] getBytes(String key) {
        if (values.containsKey(key))
            return (byte[]) values.get(key);
        return null;
    }

    public Date getDate(String key) {
        if (values.containsKey(key))
            return (Date) values.get(key);
        return null;
    }

    /**
     * The cast unboxes only a Double. A stored Integer or Long under the same key throws
     * ClassCastException, so each getter must match the type the constructor stored.
     */
    public double getDouble(String key) {
        if (values.containsKey(key))
            return (double) values.get(key);
        return 0.0;
    }

    public int getInt(String key) {
        if (values.containsKey(key))
            return (int) values.get(key);
        return 0;
    }

    public long getLong(String key) {
        if (values.containsKey(key))
            return (long) values.get(key);
        return 0l;
    }

    public Number getNumber(String key) {
        if (values.containsKey(key))
            return (Number) values.get(key);
        return null;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getParseFile(String key) {
        if (fileUrls.containsKey(key))
            return fileUrls.get(key);
        return null;
    }

    public double[] getParseGeoPointArray(String key) {
        if (geoPoints.containsKey(key))
            return geoPoints.get(key);
        return null;
    }

    /**
     * Expects the String written for list fields. Calling it on a plain String field passes that
     * text to Utils.fromJson.
     */
    public List<String> getStringArray(String key) {
        if (values.containsKey(key))
            return Utils.fromJson((String) values.get(key), ArrayList.class);
        return null;
    }

    /**
     * For a list field this returns the encoded String rather than the list.
     */
    public String getString(String key) {
        if (values.containsKey(key))
            return (String) values.get(key);
        return null;
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public String getProfileImage() {
        return getProfileImage(120);
    }

    /**
     * Picks a URL or a drawable id as a String. A stored smallImageUri always wins for the user,
     * school, kid and student types. For a user without it, a non-empty authid builds a graph
     * picture URL: with width 120, both width and height become 120. A missing or unknown
     * entityType gives the group placeholder.
     */
    public String getProfileImage(int width) {
        String imageUri = String.valueOf(R.drawable.group_icon_placeholder);
        String entityType = getString("entityType");
        String widthString = String.valueOf(width);
        if (null == entityType)
            return imageUri;

        if (entityType.equals("user")) {
            imageUri = String.valueOf(R.drawable.user_icon);
            String authId = getString("authid");
            String smallImageUri = getString("smallImageUri");
            if (smallImageUri != null)
                return smallImageUri;
            if (authId != null && !authId.isEmpty()) {
                return "http://graph.facebook.com/" + authId + "/picture?width=" + widthString + "&height=" + widthString;
            }
            return imageUri;
        } else if (entityType.equals("school")) {
            imageUri = String.valueOf(R.drawable.school_icon_placeholder);
            String smallImageUri = getString("smallImageUri");
            if (smallImageUri != null)
                return smallImageUri;
        } else if (entityType.equals("kid") || entityType.equals("student")) {
            imageUri = String.valueOf(R.drawable.kid_dummy_image);
            String smallImageUri = getString("smallImageUri");
            if (smallImageUri != null)
                return smallImageUri;
        }
        return imageUri;
    }

    public String getName() {
        return getString("entityName");
    }

    public String getEntityType() {
        return getString("entityType");
    }

    /**
     * Copies only the values map, so file fields are not carried over and list fields arrive as
     * their encoded String. The objectId may be null if none was captured.
     */
    public <T extends ParseObject> T getParseObject(Class<T> clz) {
        T parseObject = ParseObject.createWithoutData(clz, objectId);
        for (String key : values.keySet()) {
            parseObject.put(key, values.get(key));
        }
        return parseObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the read order the Parcel constructor depends on. Changing one side
        // alone misreads every field after it.
        dest.writeValue(values);
        dest.writeValue(fileUrls);
        dest.writeValue(geoPoints);
        dest.writeString(objectId);
    }
}
