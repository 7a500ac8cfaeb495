package com.ixrevik.konnect.c1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests' side door into the server stand-in (stubs/server): REST calls with the master key to set up
 * data, and the SMS, mail and push that the stand-in records instead of sending.
 */
public final class ServerFixture {
    public static final String URL = System.getProperty("konnect.parseServerUrl", "http://127.0.0.1:1337/parse/");
    /** The password the tests' users sign up with. */
    public static final String PASSWORD = "secret123";
    private static final String DATA = System.getProperty("konnect.serverData", "stubs/server/.data");

    private ServerFixture() {
    }

    /** A REST call with the master key; answers the JSON body, throws on an HTTP error. */
    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        return send(method, path, body, null);
    }

    /** A REST call as the user of {@code session}, or with the master key when it is null. */
    private static JSONObject send(String method, String path, JSONObject body, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "konnect-c1-local");
        if (session == null) {
            c.setRequestProperty("X-Parse-Master-Key", "konnect-c1-local-master");
        } else {
            c.setRequestProperty("X-Parse-Session-Token", session);
        }
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        String text = new String(read(code < 400 ? c.getInputStream() : c.getErrorStream()), StandardCharsets.UTF_8);
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
        }
        return new JSONObject(text);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** Stores an object of a Parse class; answers its objectId. */
    public static String create(String className, JSONObject fields) throws Exception {
        return rest("POST", "classes/" + className, fields).getString("objectId");
    }

    /** The stored object of a class with that objectId. */
    public static JSONObject get(String className, String id) throws Exception {
        return rest("GET", "classes/" + className + "/" + id, null);
    }

    /** The stored objects of a class that match {@code where}. */
    public static JSONArray find(String className, JSONObject where) throws Exception {
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    /** Makes the user a member of an entity in a role (admin, member, guardian). */
    public static void member(String userId, String entityType, String entityId, String role) throws Exception {
        create("Membership", new JSONObject().put("userId", userId).put("entityType", entityType)
                .put("entityId", entityId).put("role", role));
    }

    /** Calls a cloud function as another user of the app would (logged in with {@link #PASSWORD}). */
    public static JSONObject callAs(String email, String function, JSONObject params) throws Exception {
        JSONObject login = rest("GET", "login?username=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + PASSWORD, null);
        return send("POST", "functions/" + function, params, login.getString("sessionToken"));
    }

    /** Stores a file as another device's upload would; answers its URL. */
    public static String uploadFile(String name, byte[] bytes, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + "files/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "konnect-c1-local");
        c.setRequestProperty("X-Parse-Master-Key", "konnect-c1-local-master");
        c.setRequestProperty("Content-Type", contentType);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getString("url");
    }

    /** The bytes at a URL (a file the stand-in serves). */
    public static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return read(in);
        }
    }

    /** A fresh e-mail address, so that tests never share users. */
    public static String uniqueEmail(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /**
     * Signs up a user with a password, then sets what the sign-up flow would have set
     * ({@code emailVerified}, {@code phoneVerified}, {@code phone}, name). Answers its objectId.
     */
    public static String createUser(String email, String password, boolean emailVerified, String phone,
            String name) throws Exception {
        String id = rest("POST", "users", new JSONObject().put("username", email).put("email", email)
                .put("password", password)).getString("objectId");
        JSONObject update = new JSONObject().put("emailVerified", emailVerified)
                .put("phoneVerified", phone != null).put("entityName", name).put("entityType", "user");
        if (phone != null) {
            update.put("phone", phone);
        }
        rest("PUT", "users/" + id, update);
        return id;
    }

    /** The lines a recorder wrote ({@code sms}, {@code mail} or {@code push}), oldest first. */
    public static List<JSONObject> recorded(String kind) throws Exception {
        Path log = Paths.get(DATA, kind + ".log");
        List<JSONObject> out = new ArrayList<>();
        if (Files.exists(log)) {
            for (String line : Files.readAllLines(log, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    out.add(new JSONObject(line));
                }
            }
        }
        return out;
    }
}
