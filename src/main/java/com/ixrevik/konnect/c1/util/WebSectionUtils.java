/*
 * Builds the view-holder schema for one editable image field of a web section, filling in its id,
 * type, image, size and an optional size hint from the section's metadata.
 */
package com.ixrevik.konnect.c1.util;

import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionPropertyMeta;
import com.ixrevik.konnect.c1.viewholders.WebSectionImageItemViewHolder;

public class WebSectionUtils {
    public static WebSectionImageItemViewHolder.HolderSchema getEditImageItem(WebSectionPropertyMeta meta, String fieldName, String imageUri, int width, int height) {
        WebSectionImageItemViewHolder.HolderSchema holderSchema = new WebSectionImageItemViewHolder.HolderSchema();
        holderSchema.id = fieldName;
        holderSchema.type = WebSectionImageItemViewHolder.class.getSimpleName();
        holderSchema.imageUri = imageUri;
        holderSchema.width = width;
        holderSchema.height = height;
        // The hint appears only when meta exists and both sizes are positive; for example, width
        // 300 and height 200 give "300X200".
        if (meta != null && meta.width > 0 && meta.height > 0)
            holderSchema.hint = meta.width + "X" + meta.height;
        return holderSchema;
    }
}
