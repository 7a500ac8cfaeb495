/*
 * Checks a school's public page as a logged-in user with no membership in the school. It seeds a
 * school with contact fields, one of its classes, and three feeds: the school's, the class's, and
 * another school's. It then opens the page through the public-view address and compares the page
 * texts and the intent started by the phone row.
 */
package com.ixrevik.konnect.c1.activities.school.school_public_view;

import static com.ixrevik.konnect.c1.Screens.dashboard;
import static com.ixrevik.konnect.c1.Screens.logIn;
import static com.ixrevik.konnect.c1.Screens.row;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.listTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A school's public page: profile, contact rows and its story board of the school's and its classes' feeds. */
@RunWith(AppTestRunner.class)
public class SchoolPublicViewTest {

    @Test
    public void showsTheProfileContactRowsAndTheStoryBoard() throws Exception {
        logIn("Pia Parent");
        String sid = create("School", new JSONObject().put("entityName", "Little Stars").put("area", "Baner")
                .put("cityName", "Pune").put("pinCode", "411045").put("phone", "+912025550101")
                .put("email", "office@littlestars.example"));
        // a class's post shows under the class's name and icon
        String cid = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", sid)
                .put("smallImageUri", ServerFixture.URL + "files/nursery.png"));
        // A feed owned by the school shows with its sender, its subject and its message.
        create("Feed", new JSONObject().put("ownerType", "school").put("ownerId", sid).put("senderName", "Asha Admin")
                .put("subject", "Annual day").put("message", "See you on Friday"));
        // Its sender's name is asserted absent below, since the post shows under the class
        // instead.
        create("Feed", new JSONObject().put("ownerType", "class").put("ownerId", cid).put("senderName", "Tara Teacher")
                .put("message", "We planted seeds"));
        // Its ownerId does not match sid, so this feed must not appear on the board.
        create("Feed", new JSONObject().put("ownerType", "school").put("ownerId", "someOtherSchool")
                .put("senderName", "Someone Else").put("message", "Not ours"));

        // the kid dashboard's school row carries this address
        Activity dashboard = dashboard();
        // Opens the page the way any school public-view address would, then follows the activity
        // that started.
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getPublicViewUri("school", sid));
        Activity page = AppHost.follow(dashboard);
        assertTrue(page instanceof SchoolPublicViewActivity);

        row(page, "Story Board");
        List<String> texts = listTexts(page);
        // The header joins the location as "Baner,Pune" with no space. The contact row reads
        // "Baner, Pune. Pincode - 411045", built from area, cityName and pinCode.
        assertTrue(texts.toString(), texts.containsAll(List.of("Little Stars", "Baner,Pune", "Contact Us",
                "+912025550101", "office@littlestars.example", "Baner, Pune. Pincode - 411045", "Story Board",
                "Asha Admin", "Annual day", "See you on Friday", "Nursery A", "We planted seeds")));
        assertFalse(texts.contains("Tara Teacher"));
        assertFalse(texts.contains("Not ours"));

        // Tapping the phone row must start ACTION_DIAL with a tel: URI of the stored number, not
        // place the call itself.
        row(page, "+912025550101").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+912025550101", dial.getData().toString());
    }
}
