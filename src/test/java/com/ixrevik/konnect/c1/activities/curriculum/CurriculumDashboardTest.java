/*
 * Checks the curriculum dashboard for two users against two curricula seeded in setUp. The admin,
 * opening the class dashboard, sees a create row first and then each curriculum with its days and
 * topics. A done mark shows only on the completed one, and a tap opens the form in update mode.
 * The kid's guardian, opening the kid-scoped dashboard by URI, sees an empty list and no create
 * row.
 */
package com.ixrevik.konnect.c1.activities.curriculum;

import static com.ixrevik.konnect.c1.Screens.open;
import static com.ixrevik.konnect.c1.Screens.rowOf;
import static com.ixrevik.konnect.c1.Screens.signInAndLaunch;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.activities.curriculum.CurriculumWorld.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.curriculum.create.CurriculumCreateActivity;
import com.ixrevik.konnect.c1.activities.curriculum.dashboard.CurriculumDashboardActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import com.ixrevik.konnect.c1.Screens;
import java.util.Arrays;

/** The curricula of a class or a kid, answered by the stand-in from the stored curricula. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CurriculumDashboardTest {
    private CurriculumWorld world;

    @Before
    public void setUp() throws Exception {
        world = new CurriculumWorld();
        // "Numbers" is open with 30 days and one open and one completed topic; "Colours" is
        // completed with 10 days.
        world.curriculum("Numbers", 30, null, topic("topic_1", "Counting to ten", null),
                topic("topic_2", "Shapes", "completed"));
        world.curriculum("Colours", 10, "completed", topic("topic_3", "Primary colours", "completed"));
    }

    @Test
    public void adminSeesCreateRowAndEachCurriculumWithDaysAndTopicsAndOpensOne() throws Exception {
        Activity dashboard = world.classCurriculum(world.adminEmail);
        assertTrue(dashboard instanceof CurriculumDashboardActivity);

        waitForText(dashboard, "Primary colours");
        // The exact order of texts: the create row, then per curriculum its title, its days as "N
        // days" and its topic titles.
        assertEquals(Arrays.asList("Create new curriculum", "Numbers", "30 days", "Counting to ten", "Shapes",
                "Colours", "10 days", "Primary colours"), texts(dashboard.findViewById(R.id.main_frag)));
        // rowOf finds the row holding a text; the check image is visible for the completed
        // curriculum and not shown for the open one.
        View colours = rowOf(waitForText(dashboard, "Colours"));
        assertEquals(View.VISIBLE, colours.findViewById(R.id.check_image_view).getVisibility());
        assertFalse(rowOf(waitForText(dashboard, "Numbers")).findViewById(R.id.check_image_view).isShown());

        tapRow(dashboard, "Numbers");
        Activity form = AppHost.follow(dashboard);
        assertTrue(form instanceof CurriculumCreateActivity);
        // The form is opened with "update" as its first custom path segment, so it edits the
        // tapped curriculum rather than creating one.
        assertEquals("update", NavigationHelper.getCustomPath1(form.getIntent().getData()));
        waitForText(form, "Counting to ten");
    }

    @Test
    public void guardianOfTheKidSeesNoRecordsAndNoCreateRow() throws Exception {
        // The curricula were seeded for the class, and this dashboard is for the kid, so the list
        // shows "No record found".
        Activity dashboard = open(signInAndLaunch(world.guardianEmail),
                NavigationHelper.getCurriculumDashboardUri("student", world.kidId));
        waitForText(dashboard, "No record found");
        // withText returns null when no view shows the text, so there is no create row.
        assertEquals(null, Screens.withText(dashboard.getWindow().getDecorView(), "Create new curriculum"));
    }
}
