/*
 * Maps drawable resource ids to drawable names and resolves each name back to an id in the running
 * app's package. A lazily created singleton fills a SparseArray of id-to-name pairs.
 * getResourceIdentifier looks up the given id; when a name is mapped it asks Resources for the id
 * of that name, and otherwise it returns the given id unchanged.
 */
package com.ixrevik.konnect.c1.util;

import android.content.Context;
import android.util.SparseArray;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.common.AppApplication;

public class Konstants {
    private final String LOG_TAG = "Konstants";
    /**
     * Keyed by resource id; several keys map to the same name.
     */
    final private SparseArray<String> identifiers = new SparseArray<>();
    static Konstants singleton;
    private Konstants(){
        initialize();
    }
    private void initialize() {
        identifiers.put(R.drawable.common_plus_signin_btn_text_dark_pressed, "common_plus_signin_btn_text_dark_pressed");
        identifiers.put(R.drawable.common_plus_signin_btn_text_light, "common_plus_signin_btn_text_light");
        identifiers.put(R.drawable.common_plus_signin_btn_text_light_disabled, "common_plus_signin_btn_text_light_disabled");
        identifiers.put(R.drawable.common_plus_signin_btn_text_light_focused, "common_plus_signin_btn_text_light_focused");
        identifiers.put(R.drawable.common_plus_signin_btn_text_light_normal, "common_plus_signin_btn_text_light_normal");
        identifiers.put(R.drawable.common_plus_signin_btn_text_light_pressed, "common_plus_signin_btn_text_light_pressed");
        identifiers.put(R.drawable.date_icon_solid_circle, "date_icon_solid_circle");
        identifiers.put(2130837700, "dummy_student_icon_solid_circle");
        identifiers.put(R.drawable.dummy_student_icon_solid_circle, "dummy_student_icon_solid_circle");
        identifiers.put(R.drawable.crop_image_menu_crop, "dummy_student_icon_solid_circle");
        identifiers.put(R.drawable.description_icon_solid_circle, "description_icon_solid_circle");
        identifiers.put(R.drawable.design_bottom_navigation_item_background, "design_bottom_navigation_item_background");
        identifiers.put(R.drawable.design_fab_background, "design_fab_background");
        identifiers.put(R.drawable.design_ic_visibility_off, "design_ic_visibility_off");
        identifiers.put(R.drawable.dummy_franchise_icon_solid_circle, "dummy_franchise_icon_solid_circle");
        identifiers.put(R.drawable.dummy_group_icon_solid_circle, "dummy_group_icon_solid_circle");
        identifiers.put(R.drawable.dummy_profile_icon_solid_circle, "dummy_profile_icon_solid_circle");
        identifiers.put(R.drawable.dummy_school_icon_solid_circle, "dummy_school_icon_solid_circle");
        identifiers.put(R.drawable.ic_check_white_36dp, "ic_check_white_36dp");
        identifiers.put(R.drawable.ic_class_nursery_64dp, "ic_class_nursery_64dp");
    }

    /**
     * Creates the instance on the first call. initialize runs again after the constructor, and
     * because SparseArray.put replaces an existing key, the map ends with the same entries.
     */
    public static Konstants getInstance() {
        if(null == singleton) {
            singleton = new Konstants();
            singleton.initialize();
        }
        return singleton;
    }
    /**
     * For a mapped id, returns what getIdentifier finds for that drawable name in this package,
     * which is 0 if no such drawable exists. An unmapped id comes back as passed.
     */
    int getResourceIdentifier (int inputResId) {
        String resName = identifiers.get(inputResId, null);
        if(null != resName) {
            Context context = AppApplication.appContext;
            return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        }
        return inputResId;
    }
}
