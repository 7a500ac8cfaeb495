/*
 * Bind-time model for every row holder. ViewHolderBase reads its click, edit, menu, disabled and
 * selection fields, and subclasses add their own display fields.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.net.Uri;

import com.ixrevik.konnect.c1.framework.OnItemClickListener;

import java.util.List;

public class ViewHolderBaseSchema {

    public int viewId = -1;
    public String id;
    public String type;
    public String value;
    public Uri clickUri;
    /**
     * NONE means a tap is reported as CLICK.
     */
    public ViewHolderBase.UserActions userAction = ViewHolderBase.UserActions.NONE;
    public OnItemClickListener clickListener;
    public boolean isDisabled = false;

    public String title;
    public Uri editUri;
    public String editIcon;
    public boolean isValid = true;
    public boolean showError = false;
    public int backgroundColor = -1;
    public boolean hasSettingsMenu = false;
    public List<ViewHolderMenuSchema> menuItems;
    public boolean isSelected = false;
    public Object backingData;

    /**
     * The base schema always passes; subclasses can override this.
     */
    public boolean validate() {
        return true;
    }

    /**
     * showError follows isValid; since isValid starts true, showError stays false until isValid is
     * cleared.
     */
    public void setError() {
        this.showError = !this.isValid;
    }

    public void clearError() {
        this.showError = false;
    }
}
