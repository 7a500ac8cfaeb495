package com.ixrevik.konnect.c1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The tests' side door into the server stand-in (stubs/server): REST calls with the master key to set up
 * data, and the SMS, mail and push that the stand-in records instead of sending.
 */
public final class ServerFixture {
    public static final String URL = System.getProperty("konnect.parseServerUrl", "http://127.0.0.1:1337/parse/");
    private static final String DATA = System.getProperty("konnect.serverData", "stubs/server/.data");

    private ServerFixture() {
    }

    /** A REST call with the master key; answers the JSON body, throws on an HTTP error. */
    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "konnect-c1-local");
        c.setRequestProperty("X-Parse-Master-Key", "konnect-c1-local-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String text = buf.toString("UTF-8");
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
        }
        return new JSONObject(text);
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
