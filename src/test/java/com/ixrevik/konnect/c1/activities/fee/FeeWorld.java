package com.ixrevik.konnect.c1.activities.fee;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared setup of the fee tests: a school with one class of two kids, the school's admin and a
 * guardian of the first kid (stored as stubs/server/README.md describes), bills stored as the
 * stand-in stores them, and amounts and days as the fee screens show them.
 */
final class FeeWorld {
    static final long DAY = 24L * 60 * 60 * 1000;

    final String schoolId;
    final String classId;
    final String kidId;
    final String otherKidId;
    final String adminEmail;
    final String adminId;
    final String guardianEmail;
    final String guardianId;

    FeeWorld() throws Exception {
        schoolId = create("School", new JSONObject().put("entityName", "Green Park School").put("area", "Sector 5"));
        classId = create("Class", new JSONObject().put("entityName", "Nursery A").put("classType", "nursery")
                .put("schoolId", schoolId));
        kidId = create("Student", new JSONObject().put("entityName", "Asha Rao").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)));
        otherKidId = create("Student", new JSONObject().put("entityName", "Vikram Das").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)));
        adminEmail = ServerFixture.uniqueEmail("fee-admin");
        adminId = ServerFixture.createUser(adminEmail, ServerFixture.PASSWORD, true, "+919800000001", "Meera Admin");
        member(adminId, "school", schoolId, "admin");
        guardianEmail = ServerFixture.uniqueEmail("fee-parent");
        guardianId = ServerFixture.createUser(guardianEmail, ServerFixture.PASSWORD, true, "+919800000002", "Ravi Rao");
        member(guardianId, "student", kidId, "guardian");
    }

    /** A stored bill of one kid of the class, as the stand-in stores a created one. */
    String bill(String studentId, String title, long amount, long dueDate, boolean paid) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject fee = new JSONObject().put("studentId", studentId).put("classId", classId)
                .put("schoolId", schoolId).put("description", title).put("amount", amount)
                .put("componentList", new JSONArray().put(new JSONObject().put("itemTitle", title)
                        .put("feeAmount", 0).put("discount", 0).put("lateFee", 0).put("total", amount)))
                .put("feeDate", now - 30 * DAY).put("dueDate", dueDate).put("isPaid", paid)
                .put("seenBy", new JSONArray())
                .put("logMetaList", new JSONArray().put(new JSONObject().put("timestamp", now)
                        .put("message", "Bill created by Meera Admin")));
        if (paid) {
            fee.put("paidDate", now - DAY).put("paidBy", "cash");
        }
        return create("Fee", fee);
    }

    static JSONArray feesOf(String studentId) throws Exception {
        return ServerFixture.find("Fee", new JSONObject().put("studentId", studentId));
    }

    static Activity schoolFeeDashboard(Activity from, String schoolId) throws Exception {
        return Screens.open(from, NavigationHelper.getFeeUri("school", schoolId, "get"));
    }

    /** An amount as the fee screens show it. */
    static String inr(long amount) {
        return Utils.getStringFromAmount(amount);
    }

    /** A day as the fee screens show it. */
    static String day(long millis) {
        return Utils.getDateInFormat(millis, "dd/MM/yyyy");
    }

    static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
