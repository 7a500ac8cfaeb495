package com.ixrevik.konnect.c1.activities.school;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.ServerFixture;

import java.util.ArrayList;
import java.util.List;

import com.ixrevik.konnect.c1.Screens;
import org.json.JSONObject;

/**
 * What the school tests do beyond {@link Screens}: schools stored on the server stand-in, a school's
 * dashboard opened from its card, its popup menus and the texts of its lists.
 */
public final class SchoolScreens {
    private SchoolScreens() {
    }

    public static String school(String name, String area, String city) throws Exception {
        return ServerFixture.create("School", new JSONObject().put("entityName", name).put("area", area).put("cityName", city));
    }

    /** Opens the school's dashboard from its card on the user dashboard, as a tap does. */
    public static Activity openSchool(Activity userDashboard, String schoolName) throws Exception {
        Screens.row(userDashboard, schoolName).performClick();
        return AppHost.follow(userDashboard);
    }

    /** Taps the item of the shown popup menu (the newest window) that reads {@code text}. */
    @SuppressWarnings("unchecked")
    public static void pickFromPopup(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        ListView list = AppHost.waitFor(() -> listIn(roots.get(roots.size() - 1)));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView && ((ListView) view).getChildCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of the shown lists of the activity, scrolled through in order. */
    public static List<String> listTexts(Activity activity) {
        return listTexts(activity.getWindow().getDecorView());
    }

    public static List<String> listTexts(View root) {
        List<String> out = new ArrayList<>();
        collectRows(root, out);
        return out;
    }

    private static void collectRows(View view, List<String> out) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int pos = 0; pos < count; pos++) {
                RecyclerView.ViewHolder holder = Screens.scrollTo(list, pos);
                if (holder != null) {
                    out.addAll(Screens.texts(holder.itemView));
                }
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRows(group.getChildAt(i), out);
            }
        }
    }
}
