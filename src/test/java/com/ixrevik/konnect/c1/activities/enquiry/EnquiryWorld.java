package com.ixrevik.konnect.c1.activities.enquiry;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the enquiry and announcement tests: a school with its admin and a member (stored as
 * stubs/server/README.md describes), enquiries stored as the stand-in stores them, and the edit boxes a
 * screen shows.
 */
public final class EnquiryWorld {
    public static final long DAY = 24L * 60 * 60 * 1000;

    public final String schoolId;
    public final String adminEmail;
    public final String adminId;
    public final String memberId;

    public EnquiryWorld() throws Exception {
        schoolId = create("School", new JSONObject().put("entityName", "Green Park School").put("area", "Sector 5"));
        adminEmail = ServerFixture.uniqueEmail("enq-admin");
        adminId = ServerFixture.createUser(adminEmail, ServerFixture.PASSWORD, true, "+919800000011", "Meera Admin");
        member(adminId, "school", schoolId, "admin");
        memberId = ServerFixture.createUser(ServerFixture.uniqueEmail("enq-teacher"), ServerFixture.PASSWORD, true,
                "+919800000012", "Tara Teacher");
        member(memberId, "school", schoolId, "member");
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

    /** The school's "Enquiry" option (SchoolOptionsModel) as the school's admin. */
    Activity enquiryDashboard() throws Exception {
        return Screens.open(Screens.signInAndLaunch(adminEmail), NavigationHelper.getEnquiryDashboardUri("school", schoolId));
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

}
