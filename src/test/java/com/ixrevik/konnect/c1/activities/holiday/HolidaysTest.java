package com.ixrevik.konnect.c1.activities.holiday;

import static com.ixrevik.konnect.c1.activities.EntityScreens.member;
import static com.ixrevik.konnect.c1.activities.EntityScreens.object;
import static com.ixrevik.konnect.c1.activities.EntityScreens.showTab;
import static com.ixrevik.konnect.c1.activities.EntityScreens.signInToDashboard;
import static com.ixrevik.konnect.c1.activities.EntityScreens.tap;
import static com.ixrevik.konnect.c1.activities.EntityScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.EntityScreens;
import com.ixrevik.konnect.c1.activities.holiday.dashboard.HolidaysDashboardActivity;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.viewholders.HolidayItemViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Holidays: the school's holiday image, seen by a kid's guardian from the kid's options. */
@RunWith(AppTestRunner.class)
public class HolidaysTest {

    @Test
    public void guardianSeesTheSchoolsHolidayImage() throws Exception {
        String me = user("Asha Rao");
        String sid = object("School", new JSONObject().put("entityName", "Lotus School").put("area", "Kothrud"));
        String image = "https://s3-ap-southeast-1.amazonaws.com/kidsconnect/" + sid + "_list_holidays.jpeg";
        object("Holiday", new JSONObject().put("schoolId", sid).put("imageUri", image));
        String kid = object("Student", new JSONObject().put("entityName", "Mira Rao").put("schoolId", sid)
                .put("classIds", new JSONArray()));
        member(me, "student", kid, "guardian");

        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "Mira Rao");
        Activity kidDashboard = AppHost.follow(dashboard);
        showTab(kidDashboard, 3);
        tap(kidDashboard.findViewById(R.id.view_pager), "Holidays");
        Activity holidays = AppHost.follow(kidDashboard);
        assertTrue(holidays instanceof HolidaysDashboardActivity);

        RecyclerView list = EntityScreens.list(holidays);
        AppHost.waitFor(() -> list.getChildCount() > 0 ? true : null);
        HolidayItemViewHolder.HolderSchema row =
                (HolidayItemViewHolder.HolderSchema) ((MixedListAdapter) list.getAdapter()).getItemDataAtPos(0);
        assertEquals(image, row.itemUri);
        assertTrue(list.getChildAt(0).findViewById(R.id.image_view).isShown());
        // a kid's holidays are read-only: no upload
        Toolbar toolbar = holidays.findViewById(R.id.toolbar_actionbar);
        assertNull(toolbar.getMenu().findItem(R.id.upload_menu));
    }
}
