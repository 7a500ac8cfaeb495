package com.ixrevik.konnect.c1.activities.enquiry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the enquiry and announcement tests: a school with its admin and a member (stored as
 * stubs/server/README.md describes), enquiries stored as the stand-in stores them, sign-in as the login
 * screen leaves it, and lookups of what a screen shows.
 */
public final class EnquiryWorld {
    public static final String PASSWORD = "secret-123";
    public static final long DAY = 24L * 60 * 60 * 1000;

    public final String schoolId;
    public final String adminEmail;
    public final String adminId;
    public final String memberId;

    public EnquiryWorld() throws Exception {
        schoolId = create("School", new JSONObject().put("entityName", "Green Park School").put("area", "Sector 5"));
        adminEmail = ServerFixture.uniqueEmail("enq-admin");
        adminId = ServerFixture.createUser(adminEmail, PASSWORD, true, "+919800000011", "Meera Admin");
        member(adminId, "school", schoolId, "admin");
        memberId = ServerFixture.createUser(ServerFixture.uniqueEmail("enq-teacher"), PASSWORD, true,
                "+919800000012", "Tara Teacher");
        member(memberId, "school", schoolId, "member");
    }

    public static String create(String className, JSONObject fields) throws Exception {
        return ServerFixture.rest("POST", "classes/" + className, fields).getString("objectId");
    }

    public static void member(String userId, String entityType, String entityId, String role) throws Exception {
        create("Membership", new JSONObject().put("userId", userId).put("entityType", entityType)
                .put("entityId", entityId).put("role", role));
    }

    /** A stored enquiry of the school, as the stand-in stores one made by the form. */
    String enquiry(String father, String child, String classroom, String status, long nextFollowUp, String note)
            throws Exception {
        JSONObject meta = new JSONObject().put("childName", child).put("childAge", "3-4 year")
                .put("classroom", classroom).put("motherName", "Lata " + father.split(" ")[1])
                .put("motherMobile", "+919811111112").put("seekerLocality", "Sector 9");
        JSONArray followUps = new JSONArray();
        if (note != null) {
            followUps.put(new JSONObject().put("followUpNote", note).put("timestamp", System.currentTimeMillis() - DAY)
                    .put("nextFollowUpTimestamp", nextFollowUp));
        }
        return create("Enquiry", new JSONObject().put("ctxType", "school").put("ctxId", schoolId)
                .put("seekerName", father).put("seekerMobile", "+919811111111").put("seekerEmail", "father@example.com")
                .put("seekerType", "parent").put("seekerOrganisation", "Acme Ltd").put("seekerMeta", meta.toString())
                .put("status", status).put("interestLevel", 1).put("followUpList", followUps)
                .put("nextFollowUpTime", nextFollowUp).put("nextFollowUpNote", note == null ? JSONObject.NULL : note));
    }

    public static JSONObject stored(String className, String id) throws Exception {
        return ServerFixture.rest("GET", "classes/" + className + "/" + id, null);
    }

    public static JSONArray where(String className, JSONObject where) throws Exception {
        return ServerFixture.rest("GET", "classes/" + className + "?where=" + Uri.encode(where.toString()), null)
                .getJSONArray("results");
    }

    /** Signs in as the login screen leaves it, starts the app and waits for the user dashboard. */
    public static Activity signInAndLaunch(String email) throws Exception {
        ParseUser.logIn(email, PASSWORD);
        return AppHost.follow(AppHost.launch());
    }

    /** Opens an app address the way a row's click does, and waits for the screen it starts. */
    public static Activity open(Activity from, Uri uri) throws Exception {
        NavigationHelper.navigateToUri(from, uri);
        return AppHost.follow(from);
    }

    /** The school's "Enquiry" option (SchoolOptionsModel) as the school's admin. */
    Activity enquiryDashboard() throws Exception {
        return open(signInAndLaunch(adminEmail), NavigationHelper.getEnquiryDashboardUri("school", schoolId));
    }

    public static TextView waitForText(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        return AppHost.waitFor(() -> findText(root, text));
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown text of the view, in view order (an edit box's typed text included). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The list row (a direct child of a RecyclerView) holding this view. */
    public static View rowOf(View view) {
        View row = view;
        ViewParent parent = row.getParent();
        while (!(parent instanceof RecyclerView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        return row;
    }

    public static void tapRow(Activity activity, String text) throws Exception {
        rowOf(waitForText(activity, text)).performClick();
        idle();
    }

    /** The edit boxes of a screen's list, in row order. */
    public static List<EditText> editTexts(View view) {
        List<EditText> out = new ArrayList<>();
        if (view instanceof EditText && view.isShown()) {
            out.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(editTexts(group.getChildAt(i)));
            }
        }
        return out;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
