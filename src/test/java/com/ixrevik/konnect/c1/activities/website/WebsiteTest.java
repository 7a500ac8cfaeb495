/*
 * Checks the school website screens end to end against the records that WebsiteWorld builds: the
 * dashboard list, a section's property view, nested event objects, and the editors that save text,
 * list items, a contact object and a template choice. After each save the test reads the section
 * back through world.about() or world.gallery() and then reopens the screen to check what it
 * shows. The loadedField and firstEditText helpers find an editor's first visible text field, and
 * loadedField waits until that field holds text.
 */
package com.ixrevik.konnect.c1.activities.website;

import static com.ixrevik.konnect.c1.Screens.answer;
import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForFinish;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.website.dashboard.WebsiteDashboardActivity;
import com.ixrevik.konnect.c1.activities.website.edit_web_section.EditWebSectionActivity;
import com.ixrevik.konnect.c1.activities.website.web_section_view.WebSectionViewActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import com.ixrevik.konnect.c1.Screens;
import java.util.Arrays;

/** A school's website sections: the dashboard, a section's properties, and editing them. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class WebsiteTest {
    private WebsiteWorld world;

    @Before
    public void setUp() throws Exception {
        // A new world per test gives each test its own sections on the server.
        world = new WebsiteWorld();
    }

    @Test
    public void dashboardShowsOneRowPerSectionThatOpensTheSection() throws Exception {
        Activity dashboard = world.websiteDashboard();
        assertTrue(dashboard instanceof WebsiteDashboardActivity);
        waitForText(dashboard, "Gallery");
        // Each dashboard row is expected as its title followed by its description, with About us
        // (order 1) before Gallery (order 2).
        assertEquals(Arrays.asList("About us", "Who we are", "Gallery", "Photos of the school"),
                texts(dashboard.findViewById(R.id.main_frag)));

        tapRow(dashboard, "About us");
        Activity section = AppHost.follow(dashboard);
        assertTrue(section instanceof WebSectionViewActivity);
        waitForText(section, "Learning by play");
    }

    @Test
    public void sectionViewShowsEachPropertyOpensNestedObjectsAndEditors() throws Exception {
        Activity section = world.aboutSection();
        waitForText(section, "Sports day");
        // The action bar shows the section's title.
        assertEquals("About us", ((AppCompatActivity) section).getSupportActionBar().getTitle());
        // The expected texts give each property's title in capitals, then the tagline's
        // description, then each value in stored order.
        assertEquals(Arrays.asList("TAGLINE", "One line about the school", "Learning by play",
                "FACILITIES", "Library", "Play area", "EVENTS", "Sports day", "CONTACT", "Front office"),
                texts(section.findViewById(R.id.main_frag)));

        tapRow(section, "Sports day");
        Activity event = AppHost.follow(section);
        assertTrue(event instanceof WebSectionViewActivity);
        waitForText(event, "On the big field");
        // The event opens as its own section view, listing its two text properties and their
        // values.
        assertEquals(Arrays.asList("EVENT TITLE", "Sports day", "DETAILS", "On the big field"),
                texts(event.findViewById(R.id.main_frag)));

        Activity add = WebsiteWorld.edit(section, "FACILITIES");
        assertTrue(add instanceof EditWebSectionActivity);
        // The FACILITIES list opens an editor for a new item, shown by the -1 index in its
        // propertyPath.
        assertEquals("/facilities[-1]", NavigationHelper.getParamValue(add.getIntent().getData(), "propertyPath"));
        Activity edit = WebsiteWorld.edit(section, "TAGLINE");
        // loadedField waits until the field is non-empty, so this checks the stored tagline and
        // not a blank field.
        assertEquals("Learning by play", loadedField(edit).getText().toString());
    }

    @Test
    public void editTextSavesItAddsAListItemAndDeletesOneAndTheSectionShowsThem() throws Exception {
        Activity dashboard = world.websiteDashboard();
        tapRow(dashboard, "About us");
        Activity section = AppHost.follow(dashboard);

        Activity edit = WebsiteWorld.edit(section, "TAGLINE");
        loadedField(edit).setText("Play and learn");
        menu(edit, R.id.create_menu);
        answer("YES");
        waitForFinish(edit);
        // The stored section is read back from the server after saving.
        assertEquals("Play and learn", world.about().getString("tagline"));

        Activity add = WebsiteWorld.edit(section, "FACILITIES");
        // A new item's field starts empty, so firstEditText is used here; loadedField would wait
        // forever for text.
        AppHost.waitFor(() -> firstEditText(add)).setText("Art room");
        menu(add, R.id.create_menu);
        answer("YES");
        waitForFinish(add);

        tapRow(section, "Library");
        Activity item = AppHost.follow(section);
        assertEquals("Library", loadedField(item).getText().toString());
        menu(item, R.id.delete_menu);
        answer("YES");
        waitForFinish(item);
        JSONArray facilities = world.about().getJSONArray("facilities");
        // Deleting Library and appending Art room leave exactly these two entries, in this order.
        assertEquals("[\"Play area\",\"Art room\"]", facilities.toString());

        Activity contact = WebsiteWorld.edit(section, "CONTACT");
        assertEquals("Front office", loadedField(contact).getText().toString());
        loadedField(contact).setText("Main office");
        menu(contact, R.id.create_menu);
        answer("YES");
        waitForFinish(contact);
        // Only the contact's title field was changed; the phone is left untouched.
        assertEquals("Main office", world.about().getJSONObject("contact").getString("title"));

        tapRow(dashboard, "About us");
        Activity again = AppHost.follow(dashboard);
        waitForText(again, "Art room");
        // The reopened section shows all four edits together.
        assertEquals(Arrays.asList("TAGLINE", "One line about the school", "Play and learn",
                "FACILITIES", "Play area", "Art room", "EVENTS", "Sports day", "CONTACT", "Main office"),
                texts(again.findViewById(R.id.main_frag)));
    }

    @Test
    public void templateChoiceCopiesTheTemplatesTitleAndSavesTheChosenTemplateWithTheTypedTitle() throws Exception {
        Activity dashboard = world.websiteDashboard();
        tapRow(dashboard, "Gallery");
        Activity section = AppHost.follow(dashboard);
        waitForText(section, "Classic");
        Activity edit = WebsiteWorld.edit(section, "THEME");
        // The theme editor first shows the stored Classic title.
        assertEquals("Classic", loadedField(edit).getText().toString());

        // Tapping the Playful option copies its title into the text field; the next line waits for
        // that copy before typing over it.
        Screens.rowOf(waitForText(edit, "Playful")).performClick();
        Screens.idle();
        AppHost.waitFor(() -> "Playful".equals(firstEditText(edit).getText().toString()) ? true : null);
        firstEditText(edit).setText("Playful days");
        menu(edit, R.id.create_menu);
        answer("YES");
        waitForFinish(edit);
        JSONObject theme = world.gallery().getJSONObject("theme");
        // custom1 comes from the chosen option, while the title is the text typed afterward.
        assertEquals("playful", theme.getString("custom1"));
        assertEquals("Playful days", theme.getString("title"));

        tapRow(dashboard, "Gallery");
        waitForText(AppHost.follow(dashboard), "Playful days");
    }

    /** The editor's first text field, once the property has loaded into it. */
    static EditText loadedField(Activity activity) throws Exception {
        return AppHost.waitFor(() -> {
            EditText field = firstEditText(activity);
            return field != null && field.length() > 0 ? field : null;
        });
    }

    static EditText firstEditText(Activity activity) {
        // The search starts at main_frag, so fields outside that fragment are never returned.
        return firstEditText(activity.findViewById(R.id.main_frag));
    }

    /**
     * Depth-first in child order; EditTexts that are not shown are skipped, so the first visible
     * one is returned.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
