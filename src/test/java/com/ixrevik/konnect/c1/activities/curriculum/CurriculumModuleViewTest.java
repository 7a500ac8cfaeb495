/*
 * Opens the read-only curriculum view by URI as the guardian and checks that every topic appears
 * with its texts and its note's date.
 */
package com.ixrevik.konnect.c1.activities.curriculum;

import static com.ixrevik.konnect.c1.Screens.open;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.activities.curriculum.CurriculumWorld.topic;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.curriculum.module_view.CurriculumModuleViewActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The read-only curriculum view. No row of the app opens it; it is opened at the address its own
 * NavigationHelper builder makes (getCurriculumViewUri), from the class's curriculum dashboard.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CurriculumModuleViewTest {

    @Test
    public void showsEachTopicWithItsSkillsAndDatedNotes() throws Exception {
        CurriculumWorld world = new CurriculumWorld();
        // Only the first topic has a note, "Used beads".
        String id = world.curriculum("Numbers", 30, null, topic("topic_1", "Counting to ten", null, "Used beads"),
                topic("topic_2", "Shapes", null));
        Activity dashboard = world.classCurriculum(world.guardianEmail);
        Activity view = open(dashboard, NavigationHelper.getCurriculumViewUri("class", world.classId, "curriculum",
                id, "view"));
        assertTrue(view instanceof CurriculumModuleViewActivity);
        waitForText(view, "Shapes");
        List<String> shown = texts(view.findViewById(R.id.main_frag));
        // containsAll checks presence, not order; the date text comes from Utils.getDateInFormat
        // on a fixed timestamp rather than a literal string.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Counting to ten", "Counting",
                "About Counting to ten", "Used beads", Utils.getDateInFormat(1700000000000L, "dd/MMM/yyyy"),
                "About Shapes")));
    }
}
