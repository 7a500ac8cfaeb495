/*
 * Tests a school's templates end to end. templates reads the stored records straight from the
 * server, typesOf opens the types screen through its address, and open clicks a row and follows
 * the screen it starts. The first test creates a Homework template, checks the counts and the
 * list, edits it in place and deletes it from the row's popup. The second checks how a Food
 * template packs its title, units and quantities into one item and reads them back.
 */
package com.ixrevik.konnect.c1.activities.school.templates;

import static com.ixrevik.konnect.c1.Screens.dashboard;
import static com.ixrevik.konnect.c1.Screens.field;
import static com.ixrevik.konnect.c1.Screens.logIn;
import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.row;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.listTexts;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.pickFromPopup;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.school;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.school.templates.template_create_edit.TemplateCreateOrEditActivity;
import com.ixrevik.konnect.c1.activities.school.templates.template_list.TemplateListActivity;
import com.ixrevik.konnect.c1.activities.school.templates.template_select.TemplateSelectActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A school's templates: the types with their counts, a type's list, create, edit and delete. */
@RunWith(AppTestRunner.class)
public class TemplatesTest {

    private static JSONArray templates(String sid) throws Exception {
        // The server is queried with a URL-encoded where clause such as {"schoolId":"s1"}, ordered
        // by createdAt, so index 0 is the earliest template.
        return ServerFixture.rest("GET", "classes/Template?order=createdAt&where="
                + URLEncoder.encode(new JSONObject().put("schoolId", sid).toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    /** The template types screen, opened with the address of the school options' "Templates" row. */
    private static Activity typesOf(String sid) throws Exception {
        Activity dashboard = dashboard();
        // Uses the same address the school options' "Templates" row opens, without going through
        // the dashboard.
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getTemplateSelectUri(sid));
        Activity types = AppHost.follow(dashboard);
        assertTrue(types instanceof TemplateSelectActivity);
        return types;
    }

    private static Activity open(Activity from, String rowText) throws Exception {
        row(from, rowText).performClick();
        // Clicks the row and returns whatever activity that click started.
        return AppHost.follow(from);
    }

    @Test
    public void typesCountTheirTemplatesAndAListCreatesEditsAndDeletesThem() throws Exception {
        String me = logIn("Asha Admin");
        String sid = school("Little Stars", "Baner", "Pune");
        member(me, "school", sid, "admin");

        Activity types = typesOf(sid);
        row(types, "Homework");
        // Each type row carries a count, here "0 templates" before anything is created.
        assertTrue(listTexts(types).containsAll(List.of("Homework", "Activity", "Food", "0 templates")));

        // create
        Activity list = open(types, "Homework");
        assertTrue(list instanceof TemplateListActivity);
        Activity form = open(list, "Add new");
        assertTrue(form instanceof TemplateCreateOrEditActivity);
        assertEquals("Create Template", ((AppCompatActivity) form).getSupportActionBar().getTitle());
        field(form, "Title").setText("Read chapter 2");
        field(form, "Notes").setText("Pages 10 to 14");
        menu(form, R.id.create_menu);
        // The lambda yields null until the form is finishing, which happens once the save has gone
        // through.
        AppHost.waitFor(() -> form.isFinishing() ? true : null);
        JSONObject created = templates(sid).getJSONObject(0);
        // The Homework type is stored as "diary_homework". The title is item 0 of itemList, and
        // the notes are item 1, as the edit check below reads.
        assertEquals("diary_homework", created.getString("templateType"));
        assertEquals("Read chapter 2", created.getJSONObject("templateData").getJSONArray("itemList")
                .getJSONObject(0).getString("value"));

        // the types and the list show it
        types = typesOf(sid);
        // The types screen is reopened so the count is read again after the create, giving "1
        // templates".
        row(types, "1 templates");
        list = open(types, "Homework");
        row(list, "Read chapter 2");
        assertTrue(listTexts(list).contains("Pages 10 to 14"));
        assertEquals("Homework", ((AppCompatActivity) list).getSupportActionBar().getTitle());

        // edit: the form comes prefilled
        Activity edit = open(list, "Read chapter 2");
        assertEquals("Edit Template", ((AppCompatActivity) edit).getSupportActionBar().getTitle());
        assertEquals("Read chapter 2", field(edit, "Title").getText().toString());
        assertEquals("Pages 10 to 14", field(edit, "Notes").getText().toString());
        field(edit, "Notes").setText("Pages 10 to 20");
        menu(edit, R.id.create_menu);
        AppHost.waitFor(() -> edit.isFinishing() ? true : null);
        JSONArray stored = templates(sid);
        // The edit updates the existing record, so there is still exactly one.
        assertEquals(1, stored.length());
        assertEquals("Pages 10 to 20", stored.getJSONObject(0).getJSONObject("templateData")
                .getJSONArray("itemList").getJSONObject(1).getString("value"));

        // delete from the row's menu: the list reloads without it
        list = open(typesOf(sid), "Homework");
        // Each list row has its own settings_button, whose popup offers "Delete".
        row(list, "Read chapter 2").findViewById(R.id.settings_button).performClick();
        pickFromPopup("Delete");
        // The lambda needs an effectively final variable, and list is reassigned elsewhere, so the
        // current list is held in shown.
        Activity shown = list;
        // The lambda yields null while the deleted title is still listed, so the wait ends once
        // the list has reloaded without it.
        AppHost.waitFor(() -> listTexts(shown).contains("Read chapter 2") ? null : true);
        assertEquals(0, templates(sid).length());
        assertFalse(listTexts(list).contains("Pages 10 to 20"));
    }

    @Test
    public void aFoodTemplateKeepsTitleUnitsAndQuantitiesInOneItem() throws Exception {
        String me = logIn("Asha Admin");
        String sid = school("Little Stars", "Baner", "Pune");
        member(me, "school", sid, "admin");

        Activity list = open(typesOf(sid), "Food");
        Activity form = open(list, "Add new");
        field(form, "Food").setText("Rice");
        field(form, "Units").setText("g");
        // The comma-separated text "50,100" is split into the quantityList ["50","100"].
        field(form, "Quantities (comma separated)").setText("50,100");
        menu(form, R.id.create_menu);
        AppHost.waitFor(() -> form.isFinishing() ? true : null);
        JSONObject item = templates(sid).getJSONObject(0).getJSONObject("templateData").getJSONArray("itemList")
                .getJSONObject(0);
        // A Food template stores one item named "diary_food" that carries value, units and
        // quantityList together.
        assertEquals("diary_food", item.getString("name"));
        assertEquals("Rice", item.getString("value"));
        assertEquals("g", item.getString("units"));
        assertEquals("[\"50\",\"100\"]", item.getJSONArray("quantityList").toString());

        list = open(typesOf(sid), "Food");
        row(list, "Rice");
        // The list joins the quantities with ", " and appends the unit: "50", "100" and "g" give
        // "50, 100 g".
        assertTrue(listTexts(list).contains("50, 100 g"));
        Activity edit = open(list, "Rice");
        assertEquals("g", field(edit, "Units").getText().toString());
        // The edit form joins the quantities back with a bare comma, the same as they were typed.
        assertEquals("50,100", field(edit, "Quantities (comma separated)").getText().toString());
    }
}
