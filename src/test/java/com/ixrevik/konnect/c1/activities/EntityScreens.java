package com.ixrevik.konnect.c1.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import com.ixrevik.konnect.c1.Screens;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the entity screens' tests (franchise, group, kid, holidays) do beyond {@link Screens}: a stored user
 * signed in to the user dashboard, and finding and tapping rows by their text, scrolling the lists.
 */
public final class EntityScreens {
    private EntityScreens() {
    }

    /** Signs the user in, as the login screen would, and starts the app: answers the user dashboard. */
    public static Activity signInToDashboard(String userId) throws Exception {
        return Screens.signInAndLaunch(ServerFixture.rest("GET", "users/" + userId, null).getString("username"));
    }

    /** Shows page index of the activity's view pager. */
    public static void showTab(Activity activity, int index) throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        AppHost.waitFor(() -> true);
    }

    /** Waits for a shown text view whose text is text, scrolling the lists as a user would. */
    public static TextView text(View root, String text) throws Exception {
        return AppHost.waitFor(() -> findText(root, text));
    }

    /** Taps the row or button that shows text. */
    public static void tap(View root, String text) throws Exception {
        View view = text(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks a logo as a user does: taps the logo row, "Pick from Gallery", and the gallery answers with
     * a PNG image (the logo row is the form's first row).
     */
    public static void pickLogo(Activity activity) throws Exception {
        RecyclerView list = list(activity);
        AppHost.waitFor(() -> list.getChildCount() > 0 ? true : null);
        // a tap shows the row's popup menu, whose "Pick from Gallery" goes back to its view holder
        View row = list.getChildAt(0);
        EditTextListItemViewHolder holder = (EditTextListItemViewHolder) list.getChildViewHolder(row);
        holder.onMenuItemClick(holder.createPopUpMenu(row).getMenu().findItem(R.id.menu_pick_from_gallery));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity's first list. A list that is the root of a fragment declared in the activity's
     * layout carries the fragment's id, not its own.
     */
    public static RecyclerView list(Activity activity) {
        return lists(activity.getWindow().getDecorView(), new java.util.ArrayList<>()).get(0);
    }

    /**
     * Picks menuTitle from the settings menu of the list row that shows rowText, as the row's popup
     * menu would hand the pick to its view holder.
     */
    public static void rowMenu(Activity activity, String rowText, String menuTitle) throws Exception {
        View view = text(activity.getWindow().getDecorView(), rowText);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        ViewHolderBase holder = (ViewHolderBase) ((RecyclerView) view.getParent()).getChildViewHolder(view);
        Menu menu = holder.createPopUpMenu(view, holder).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menuTitle.contentEquals(menu.getItem(i).getTitle())) {
                holder.onMenuItemClick(menu.getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether text shows anywhere under root now (after scrolling the lists). */
    public static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    private static TextView findText(View root, String text) {
        TextView found = findShown(root, text);
        if (found != null) {
            return found;
        }
        for (RecyclerView list : lists(root, new java.util.ArrayList<>())) {
            if (!list.isShown() || list.getAdapter() == null) {
                continue;
            }
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                Screens.scrollTo(list, i);
                found = findShown(list, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findShown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findShown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static java.util.List<RecyclerView> lists(View view, java.util.List<RecyclerView> out) {
        if (view instanceof RecyclerView) {
            out.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                lists(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
