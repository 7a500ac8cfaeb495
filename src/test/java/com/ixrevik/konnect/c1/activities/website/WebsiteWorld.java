/*
 * Builds the records that the website tests run against. The constructor first creates a
 * CurriculumWorld for the school and its admin, then stores two WebSection records that share a
 * JSON schema built with meta(). about() and gallery() fetch a section's sectionObject from the
 * server on every call, so they show saves made by the screens. websiteDashboard() signs the admin
 * in and opens the dashboard, and aboutSection() and edit() step further from it, each returning
 * the screen that the last tap opened.
 */
package com.ixrevik.konnect.c1.activities.website;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.activities.curriculum.CurriculumWorld;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseUser;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared setup of the website tests: the school of {@link CurriculumWorld} with two web sections stored as
 * the stand-in stores them (stubs/server/README.md, WebSection): "about" with a text, a text list, a list of
 * events (complex objects) and a contact object, and "gallery" with an image, an image group and a
 * template choice.
 */
final class WebsiteWorld {
    /**
     * Supplies the schoolId that owns both sections and the adminEmail used to sign in.
     */
    final CurriculumWorld people;
    final String aboutId;
    final String galleryId;

    WebsiteWorld() throws Exception {
        people = new CurriculumWorld();
        // The events list uses this complex schema for each item, and its two titles are what the
        // event's own view shows.
        JSONObject eventMeta = new JSONObject().put("type", "EventSchema").put("isComplex", true)
                .put("propertyMetaList", new JSONArray()
                        .put(meta("text", "title", "Event title"))
                        .put(meta("text", "body", "Details")));
        // Only the tagline carries a description, which the section view shows under its title.
        JSONArray metas = new JSONArray()
                .put(meta("text", "tagline", "Tagline").put("description", "One line about the school"))
                .put(meta("list", "facilities", "Facilities").put("listObjectType", "text")
                        .put("listObjectMeta", new JSONObject().put("type", "text").put("input", "text")))
                .put(meta("list", "events", "Events").put("listObjectType", "EventSchema")
                        .put("listObjectMeta", eventMeta))
                .put(meta("ContactSchema", "contact", "Contact").put("isComplex", false)
                        .put("propertyMetaList", new JSONArray()
                                .put(meta("text", "title", "Name"))
                                .put(meta("text", "phone", "Phone"))));
        JSONObject values = new JSONObject().put("tagline", "Learning by play")
                .put("facilities", new JSONArray().put("Library").put("Play area"))
                .put("events", new JSONArray().put(new JSONObject().put("idxKey", "17").put("title", "Sports day")
                        .put("body", "On the big field")))
                .put("contact", new JSONObject().put("title", "Front office").put("phone", "+919800000099"));
        // ServerFixture.create returns the new record's id, which the accessors and URIs use
        // later; order 1 puts About us first.
        aboutId = ServerFixture.create("WebSection", new JSONObject().put("ownerType", "school")
                .put("ownerId", people.schoolId).put("name", "about").put("title", "About us")
                .put("description", "Who we are").put("order", 1).put("propertyMetaList", metas)
                .put("sectionObject", values));
        // The gallery starts with only a theme value; the cover and the photos group are absent
        // until the image tests save them.
        galleryId = ServerFixture.create("WebSection", new JSONObject().put("ownerType", "school")
                .put("ownerId", people.schoolId).put("name", "gallery").put("title", "Gallery")
                .put("description", "Photos of the school").put("order", 2)
                .put("propertyMetaList", new JSONArray().put(meta("image", "cover", "Cover photo")
                        .put("width", 1200).put("height", 600)).put(meta("ImageGroup", "photos", "Photos"))
                        .put(meta("EntityInfo", "theme", "Theme").put("optionType", "SingleEntitySelect")
                                .put("propertyMetaList", new JSONArray().put(meta("text", "title", "Banner text")))
                                .put("optionList", new JSONArray()
                                        .put(new JSONObject().put("title", "Classic").put("custom1", "classic"))
                                        .put(new JSONObject().put("title", "Playful").put("custom1", "playful")))))
                .put("sectionObject", new JSONObject().put("theme",
                        new JSONObject().put("title", "Classic").put("custom1", "classic"))));
    }

    /**
     * Returns a new object on each call, so callers can chain further put calls onto it without
     * affecting other properties.
     */
    static JSONObject meta(String type, String name, String title) throws Exception {
        return new JSONObject().put("type", type).put("name", name).put("title", title);
    }

    JSONObject about() throws Exception {
        return ServerFixture.get("WebSection", aboutId).getJSONObject("sectionObject");
    }

    JSONObject gallery() throws Exception {
        return ServerFixture.get("WebSection", galleryId).getJSONObject("sectionObject");
    }

    /** Signs the school's admin in and opens the school options' "Website" row. */
    Activity websiteDashboard() throws Exception {
        Activity home = Screens.signInAndLaunch(people.adminEmail);
        // The URI names the current user as viewer and the school as owner, using the id that the
        // sign-in just set.
        Uri uri = NavigationHelper.getWebsiteDashboardUri("user", ParseUser.getCurrentUser().getObjectId(),
                "school", people.schoolId);
        return Screens.open(home, uri);
    }

    /** The website dashboard's "About us" section. */
    Activity aboutSection() throws Exception {
        Activity dashboard = websiteDashboard();
        Screens.tapRow(dashboard, "About us");
        return AppHost.follow(dashboard);
    }

    /** Taps the pencil (or add) button of the section view's row that shows this title. */
    static Activity edit(Activity section, String title) throws Exception {
        View row = Screens.rowOf(Screens.waitForText(section, title));
        // The edit_button inside the row is tapped, and idle lets the click start its screen
        // before follow picks it up.
        row.findViewById(com.ixrevik.konnect.c1.R.id.edit_button).performClick();
        Screens.idle();
        return AppHost.follow(section);
    }
}
