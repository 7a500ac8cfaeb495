/*
 * Stores three reviews of one school on the test server and checks the review dashboard built from
 * them. Each review gets its own guardian user and a Student of the school. This lets the screen
 * show both the reviewer's name and the kid's name. The page is opened with NavigationHelper's
 * review address and followed, then every text of its shown lists is collected and checked.
 */
package com.ixrevik.konnect.c1.activities.school.review_dashboard;

import static com.ixrevik.konnect.c1.Screens.dashboard;
import static com.ixrevik.konnect.c1.Screens.logIn;
import static com.ixrevik.konnect.c1.Screens.row;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.listTexts;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.school;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The school's reviews and ratings, from the reviews its kids' guardians posted. */
@RunWith(AppTestRunner.class)
public class ReviewDashboardTest {

    @Test
    public void theBannerAveragesTheStoredReviewsAndEachReviewIsListed() throws Exception {
        String me = logIn("Asha Admin");
        String sid = school("Little Stars", "Baner", "Pune");
        // The signed-in user is made the school's admin before the page is opened.
        member(me, "school", sid, "admin");
        String[][] reviews = {{"Gita Guardian", "Ria", "Caring teachers", "Ria loves it", "5"},
                {"Hari Guardian", "Dev", "Good", "Could use more outdoor time", "4"},
                {"Ila Guardian", "Sam", "Fine", "Okay overall", "4"}};
        for (String[] r : reviews) {
            String parent = ServerFixture.createUser(ServerFixture.uniqueEmail("guardian"), ServerFixture.PASSWORD, true, null, r[0]);
            String kid = create("Student", new JSONObject().put("entityName", r[1]).put("schoolId", sid));
            // Ratings of 5, 4 and 4 out of maxRating 5 sum to the 13 stars averaged below; all
            // three reviews share the same reviewDate.
            create("Review", new JSONObject().put("schoolId", sid).put("studentId", kid).put("reviewerId", parent)
                    .put("reviewTitle", r[2]).put("reviewMessage", r[3]).put("rating", Integer.parseInt(r[4]))
                    .put("maxRating", 5).put("reviewDate", 1765000000000L));
        }

        // the school options' "Reviews & Ratings" row carries this address
        Activity dashboard = dashboard();
        // navigateToUri starts the activity from the dashboard, and follow picks it up from the
        // dashboard's started intents.
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getReviewDashboardUri(sid));
        Activity page = AppHost.follow(dashboard);
        assertTrue(page instanceof ReviewDashboardActivity);

        // row requires the banner showing the count of three; listTexts then scrolls every shown
        // list and gathers each row's texts.
        row(page, "Total 3 reviews");
        List<String> texts = listTexts(page);
        // Each review row shows the guardian's name and "<kid>'s guardian", taken from the Student
        // linked by studentId.
        assertTrue(texts.toString(), texts.containsAll(List.of("Little Stars", "Total 3 reviews",
                "Gita Guardian", "Ria's guardian", "Caring teachers", "Ria loves it",
                "Hari Guardian", "Dev's guardian", "Could use more outdoor time", "Ila Guardian", "Sam's guardian")));
        // 13 stars over 3 reviews, floored to a tenth
        assertTrue(texts.toString(), texts.contains("4.3"));
    }
}
