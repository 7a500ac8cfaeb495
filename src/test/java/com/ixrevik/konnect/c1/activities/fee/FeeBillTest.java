package com.ixrevik.konnect.c1.activities.fee;

import static com.ixrevik.konnect.c1.Screens.idle;
import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.open;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.type;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.activities.fee.FeeWorld.DAY;
import static com.ixrevik.konnect.c1.activities.fee.FeeWorld.day;
import static com.ixrevik.konnect.c1.activities.fee.FeeWorld.inr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.fee.fee_item_create.FeeItemCreateActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_item_dashboard.FeeItemDashboardActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

/** A bill: made and edited, viewed, marked paid, reminded and deleted from the app, stored by the stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class FeeBillTest {
    private FeeWorld world;
    private long now;

    @Before
    public void setUp() throws Exception {
        world = new FeeWorld();
        now = System.currentTimeMillis();
    }

    private static Dialog latestDialog() throws Exception {
        return AppHost.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        });
    }

    /** Taps what shows this text in a dialog (its nearest clickable view). */
    private static void tap(Dialog dialog, String text) throws Exception {
        View view = waitForText(FeeWorld.decor(dialog), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Adds a bill item row in the form and fills it. */
    private static void addBillItem(Activity create, String description, String amount) throws Exception {
        create.findViewById(R.id.add_bill_action).performClick();
        idle();
        RecyclerViewRows items = new RecyclerViewRows(create.findViewById(R.id.add_bill_action));
        View row = items.last();
        ((EditText) row.findViewById(R.id.title)).setText(description);
        ((EditText) row.findViewById(R.id.value)).setText(amount);
        idle();
    }

    /** The rows of the bill items list that sits beside the "add bill item" action. */
    private static final class RecyclerViewRows {
        private final ViewGroup list;

        RecyclerViewRows(View addAction) {
            ViewGroup holder = (ViewGroup) addAction.getParent();
            while (holder.findViewById(R.id.edit_list) == null) {
                holder = (ViewGroup) holder.getParent();
            }
            list = holder.findViewById(R.id.edit_list);
        }

        View last() {
            return list.getChildAt(list.getChildCount() - 1);
        }
    }

    @Test
    public void adminMakesABillForTheWholeClassAndTheDashboardsFollow() throws Exception {
        Activity klass = open(Screens.signInAndLaunch(world.adminEmail),
                NavigationHelper.getFeeUri("class", world.classId, "get"));
        tapRow(klass, "Create new bill");
        Activity create = AppHost.follow(klass);
        assertTrue(create instanceof FeeItemCreateActivity);
        waitForText(create, "Click to select");
        assertEquals("Create bill", ((AppCompatActivity) create).getSupportActionBar().getTitle());

        tapRow(create, "Click to select");
        Dialog students = latestDialog();
        tap(students, "Class");
        tap(students, "Done");
        waitForText(create, "Class");

        type(create, "Title", "Annual day");
        type(create, "Due date (DD/MM/YYYY)", day(now + 15 * DAY));
        addBillItem(create, "Costume", "1200");
        addBillItem(create, "Photos", "300");

        menu(create, R.id.fee_create_menu);
        Dialog summary = latestDialog();
        waitForText(FeeWorld.decor(summary), inr(1500));
        waitForText(FeeWorld.decor(summary), "Costume");
        waitForText(FeeWorld.decor(summary), inr(300));
        summary.findViewById(R.id.ok_action).performClick();
        AppHost.waitFor(() -> create.isFinishing() ? true : null);

        for (String kid : Arrays.asList(world.kidId, world.otherKidId)) {
            JSONArray fees = FeeWorld.feesOf(kid);
            assertEquals(1, fees.length());
            JSONObject fee = fees.getJSONObject(0);
            assertEquals("Annual day", fee.getString("description"));
            assertEquals(1500, fee.getLong("amount"));
            assertEquals(world.classId, fee.getString("classId"));
            assertEquals(world.schoolId, fee.getString("schoolId"));
            assertEquals("class", fee.getString("ctxType"));
            assertEquals(world.classId, fee.getString("ctxId"));
            assertEquals("class_" + world.classId, fee.getJSONArray("channels").getString(0));
            assertEquals(day(now + 15 * DAY), day(fee.getLong("dueDate")));
            assertEquals("Photos", fee.getJSONArray("componentList").getJSONObject(1).getString("itemTitle"));
            assertEquals(300, fee.getJSONArray("componentList").getJSONObject(1).getLong("total"));
            assertFalse(fee.getBoolean("isPaid"));
        }

        Activity school = FeeWorld.schoolFeeDashboard(klass, world.schoolId);
        waitForText(school, inr(3000) + " pending");
        assertEquals(Arrays.asList(inr(3000), "Total", inr(0), "Paid", inr(3000), "Due", "Fee details",
                "Nursery A", inr(3000) + " pending"), texts(school.findViewById(R.id.main_frag)));
    }

    @Test
    public void theAppRefusesABillWithAShortTitleOrWithoutItems() throws Exception {
        Uri kidInClass = NavigationHelper.addParam(NavigationHelper.getFeeUri("student", world.kidId, "get"),
                "classId", world.classId);
        Activity kid = open(Screens.signInAndLaunch(world.adminEmail), kidInClass);
        tapRow(kid, "Create new bill");
        Activity create = AppHost.follow(kid);
        waitForText(create, "Asha Rao");

        type(create, "Title", "Ab");
        type(create, "Due date (DD/MM/YYYY)", day(now + 15 * DAY));
        addBillItem(create, "Books", "900");
        menu(create, R.id.fee_create_menu);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        tapRow(kid, "Create new bill");
        Activity second = AppHost.follow(kid);
        waitForText(second, "Asha Rao");
        type(second, "Title", "Books");
        type(second, "Due date (DD/MM/YYYY)", day(now + 15 * DAY));
        menu(second, R.id.fee_create_menu);
        assertEquals("Add at least one bill item", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, FeeWorld.feesOf(world.kidId).length());
    }

    private static View findDescendant(Activity activity, int id) throws Exception {
        return AppHost.waitFor(() -> activity.findViewById(id));
    }

    /** The admin's view of one bill of the first kid: the kid's class-scoped dashboard, then the bill's row. */
    private Activity adminBillView(String title) throws Exception {
        Uri kidInClass = NavigationHelper.addParam(NavigationHelper.getFeeUri("student", world.kidId, "get"),
                "classId", world.classId);
        Activity kid = open(Screens.signInAndLaunch(world.adminEmail), kidInClass);
        tapRow(kid, title);
        Activity bill = AppHost.follow(kid);
        assertTrue(bill instanceof FeeItemDashboardActivity);
        waitForText(bill, "Summary");
        return bill;
    }

    @Test
    public void adminEditsABill() throws Exception {
        String billId = world.bill(world.kidId, "Term fee", 5000, now + 5 * DAY, false);
        Activity bill = adminBillView("Term fee");

        menu(bill, R.id.menu_edit);
        Activity edit = AppHost.follow(bill);
        assertTrue(edit instanceof FeeItemCreateActivity);
        waitForText(edit, "Asha Rao");
        assertEquals("Edit bill", ((AppCompatActivity) edit).getSupportActionBar().getTitle());
        assertEquals("Term fee", ((EditText) findDescendant(edit, R.id.title)).getText().toString());

        type(edit, "Title", "Term 2 fee");
        addBillItem(edit, "Late fee", "250");
        menu(edit, R.id.fee_create_menu);
        Dialog summary = latestDialog();
        waitForText(FeeWorld.decor(summary), inr(5250));
        summary.findViewById(R.id.ok_action).performClick();
        AppHost.waitFor(() -> edit.isFinishing() ? true : null);

        JSONObject fee = ServerFixture.get("Fee", billId);
        assertEquals("Term 2 fee", fee.getString("description"));
        assertEquals(5250, fee.getLong("amount"));
        assertEquals(2, fee.getJSONArray("componentList").length());
        assertEquals(world.kidId, fee.getString("studentId"));
        JSONArray logs = fee.getJSONArray("logMetaList");
        assertEquals("Bill edited by Meera Admin", logs.getJSONObject(logs.length() - 1).getString("message"));
    }

    @Test
    public void parentViewsABill() throws Exception {
        world.bill(world.kidId, "Term fee", 5000, now - 10 * DAY, false);
        Activity kid = open(Screens.signInAndLaunch(world.guardianEmail),
                NavigationHelper.getFeeUri("student", world.kidId, "get"));
        tapRow(kid, "Term fee");
        Activity bill = AppHost.follow(kid);
        assertTrue(bill instanceof FeeItemDashboardActivity);

        waitForText(bill, "Bill Logs");
        assertEquals(Arrays.asList(inr(5000), "Due date : " + day(now - 10 * DAY), "DELAYED (due " + day(now - 10 * DAY) + ")",
                "Summary", "Description", "Amount", "Term fee", inr(5000), inr(5000),
                "Bill Logs", "Bill created by Meera Admin", Utils.getDateInFormat(now, "dd/MMM/yyyy")),
                texts(bill.findViewById(R.id.main_fragment)));
        assertEquals("Term fee", ((AppCompatActivity) bill).getSupportActionBar().getTitle());
        assertEquals("Asha Rao", ((AppCompatActivity) bill).getSupportActionBar().getSubtitle());
        assertEquals(0, ((Toolbar) bill.findViewById(R.id.toolbar_actionbar)).getMenu().size());
    }

    @Test
    public void adminMarksABillPaidAndTheDashboardsFollow() throws Exception {
        String billId = world.bill(world.kidId, "Term fee", 5000, now - 10 * DAY, false);
        Activity bill = adminBillView("Term fee");
        waitForText(bill, "DELAYED (due " + day(now - 10 * DAY) + ")");

        menu(bill, R.id.menu_mark_paid);
        Dialog paid = latestDialog();
        waitForText(FeeWorld.decor(paid), "Cash");
        type(FeeWorld.decor(paid), "Notes", "Paid at the office");
        paid.findViewById(R.id.ok_action).performClick();
        idle();

        waitForText(bill, "PAID " + day(now));
        JSONObject fee = ServerFixture.get("Fee", billId);
        assertTrue(fee.getBoolean("isPaid"));
        assertEquals("cash", fee.getString("paidBy"));
        assertEquals("Paid at the office", fee.getString("paymentNotes"));
        assertEquals(day(now), day(fee.getLong("paidDate")));

        Activity klass = open(bill, NavigationHelper.getFeeUri("class", world.classId, "get"));
        waitForText(klass, "Asha Rao");
        waitForText(klass, inr(5000) + " total");
        waitForText(klass, inr(0));
    }

    @Test
    public void adminSendsAPaymentReminderToTheParents() throws Exception {
        String billId = world.bill(world.kidId, "Term fee", 5000, now + 5 * DAY, false);
        // the parent's phone, subscribed to the parent's channel
        String phone = ServerFixture.rest("POST", "installations", new JSONObject().put("deviceType", "android")
                .put("installationId", UUID.randomUUID().toString())
                .put("channels", new JSONArray().put("user_" + world.guardianId))).getString("objectId");
        int pushes = ServerFixture.recorded("push").size();
        int sms = ServerFixture.recorded("sms").size();
        Activity bill = adminBillView("Term fee");

        menu(bill, R.id.menu_reminder);
        Dialog confirm = latestDialog();
        waitForText(FeeWorld.decor(confirm), "Send payment reminder to the parent ?");
        tap(confirm, "Yes");

        waitForText(bill, "Payment reminder sent by Meera Admin");
        JSONObject push = AppHost.waitFor(() -> ServerFixture.recorded("push").size() > pushes
                ? ServerFixture.recorded("push").get(pushes) : null);
        assertEquals("user_" + world.guardianId, push.getJSONArray("channels").getString(0));
        assertEquals(phone, push.getJSONArray("installations").getString(0));
        assertTrue(push.toString(), push.getJSONObject("data").getString("alert").contains("Term fee for Asha Rao"));
        JSONObject text = ServerFixture.recorded("sms").get(sms);
        assertEquals("+919800000002", text.getString("to"));
        assertTrue(text.getString("text"), text.getString("text").contains("due on " + day(now + 5 * DAY)));
        assertEquals(0, ServerFixture.get("Fee", billId).getJSONArray("seenBy").length());
    }

    @Test
    public void adminDeletesABillAfterTypingYes() throws Exception {
        world.bill(world.kidId, "Term fee", 5000, now + 5 * DAY, false);
        Activity bill = adminBillView("Term fee");

        menu(bill, R.id.menu_delete);
        Dialog confirm = latestDialog();
        ((EditText) confirm.findViewById(R.id.code)).setText("YES");
        confirm.findViewById(R.id.verify_button).performClick();
        AppHost.waitFor(() -> bill.isFinishing() ? true : null);

        assertEquals(0, FeeWorld.feesOf(world.kidId).length());
        Activity kid = open(bill, NavigationHelper.getFeeUri("student", world.kidId, "get"));
        waitForText(kid, "No dues");
        waitForText(kid, "No record found");
    }
}
