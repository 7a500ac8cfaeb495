/*
 * One popup entry: the id matched on selection, the shown title, and a Uri to open or an action to
 * report.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.net.Uri;

public class ViewHolderMenuSchema {
    public String title;
    public int id;
    public Uri clickUri;
    public ViewHolderBase.UserActions action;
}
