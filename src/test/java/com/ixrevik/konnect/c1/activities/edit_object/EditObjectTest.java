package com.ixrevik.konnect.c1.activities.edit_object;

import static com.ixrevik.konnect.c1.activities.UserScreens.clickRow;
import static com.ixrevik.konnect.c1.activities.UserScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.UserScreens;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The edit screen of the signed-in user's profile: list items, password and login e-mail. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EditObjectTest {
    private static final String BASE = "app://com.ixrevik.konnect.c1/";

    /** The edit screen opened from the dashboard at an editobject address, as a row click opens it. */
    private static EditObjectActivity open(UserDashboardActivity dashboard, String address) throws Exception {
        NavigationHelper.navigateToUri(dashboard, Uri.parse(BASE + address));
        EditObjectActivity edit = (EditObjectActivity) AppHost.follow(dashboard);
        AppHost.waitFor(() -> fields(edit).isEmpty() ? null : true);
        return edit;
    }

    /** The shown text fields of the edit list, in order. */
    private static List<EditText> fields(Activity edit) {
        List<EditText> out = new ArrayList<>();
        collect(edit.findViewById(R.id.edit_list), out);
        return out;
    }

    private static void collect(View v, List<EditText> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void save(Activity edit, String toast) throws Exception {
        edit.findViewById(R.id.save_button).performClick();
        AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    private static JSONObject me(String id) throws Exception {
        return ServerFixture.rest("GET", "users/" + id, null);
    }

    @Test
    public void aMailListItemIsAddedEditedAndDeleted() throws Exception {
        String me = UserScreens.signIn("Asha Rao");
        UserDashboardActivity dashboard = UserScreens.dashboard();
        String list = "editobject/user/" + me + "?hasDelete=true&propName=mailList&itemType=Mail&itemId=";

        EditObjectActivity add = open(dashboard, list + "null");
        fields(add).get(0).setText("not a mail");
        fields(add).get(1).setText("Work");
        save(add, "Invalid input");
        fields(add).get(0).setText("asha.work@example.com");
        save(add, "Update successful");
        JSONArray mails = me(me).getJSONArray("mailList");
        assertEquals(1, mails.length());
        String id = mails.getJSONObject(0).getString("id");
        assertEquals("Work", mails.getJSONObject(0).getString("mailType"));

        EditObjectActivity change = open(dashboard, list + id);
        assertEquals("asha.work@example.com", fields(change).get(0).getText().toString());
        fields(change).get(0).setText("asha.office@example.com");
        save(change, "Update successful");
        mails = me(me).getJSONArray("mailList");
        assertEquals(1, mails.length());
        assertEquals("asha.office@example.com", mails.getJSONObject(0).getString("mail"));
        assertEquals(id, mails.getJSONObject(0).getString("id"));

        EditObjectActivity delete = open(dashboard, list + id);
        Toolbar toolbar = delete.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.delete_menu, 0);
        AppHost.waitFor(() -> "Deleting...".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        AppHost.waitFor(() -> me(me).getJSONArray("mailList").length() == 0 ? true : null);
    }

    @Test
    public void changePasswordChecksLengthAndMatchThenStoresTheNewPassword() throws Exception {
        String me = UserScreens.signIn("Asha Rao");
        UserDashboardActivity dashboard = UserScreens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        clickRow(waitForText(dashboard, "Change Password"));
        EditObjectActivity edit = (EditObjectActivity) AppHost.follow(dashboard);
        List<EditText> fields = AppHost.waitFor(() -> fields(edit).size() == 2 ? fields(edit) : null);

        fields.get(0).setText("abc");
        fields.get(1).setText("abc");
        save(edit, "Password should be at least 6 characters");
        fields.get(0).setText("newpass1");
        fields.get(1).setText("newpass2");
        save(edit, "Password do not match");
        fields.get(1).setText("newpass1");
        save(edit, "Update successful");

        String email = me(me).getString("email");
        ServerFixture.rest("GET", "login?username=" + java.net.URLEncoder.encode(email, "UTF-8")
                + "&password=newpass1", null);
    }

    @Test
    public void changingTheLoginMailStoresItAndSendsAVerificationMail() throws Exception {
        String me = UserScreens.signIn("Asha Rao");
        UserDashboardActivity dashboard = UserScreens.dashboard();
        String newMail = ServerFixture.uniqueEmail("asha-new");
        EditObjectActivity edit = open(dashboard,
                "editobject/user/" + me + "?hasDelete=false&propName=email&itemType=email&itemId=null");
        EditText mail = fields(edit).get(0);
        assertEquals(me(me).getString("email"), mail.getText().toString());

        mail.setText("asha-at-example");
        save(edit, "Invalid input");
        mail.setText(newMail);
        save(edit, "Update successful");
        JSONObject stored = me(me);
        assertEquals(newMail, stored.getString("email"));
        assertEquals(newMail, stored.getString("emailBackup"));
        assertFalse(stored.getBoolean("emailVerified"));
        assertTrue(AppHost.waitFor(() -> {
            for (JSONObject m : ServerFixture.recorded("mail")) {
                if (newMail.equals(m.optString("to")) && "verification".equals(m.optString("kind"))) {
                    return true;
                }
            }
            return null;
        }));
    }
}
