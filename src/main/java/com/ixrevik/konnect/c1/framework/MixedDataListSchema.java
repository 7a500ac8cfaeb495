/*
 * Wraps a raw list of view holder schemas and offers lookups by id and by type plus list-wide
 * validation and error display. dataList is untyped, but every method casts its elements to
 * ViewHolderBaseSchema, so any other element fails with a ClassCastException when iterated.
 */
package com.ixrevik.konnect.c1.framework;

import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class MixedDataListSchema {
    public Object backingData;
    public List dataList;
    public String id;
    public String type;
    public String clickUri;
    public String title;

    /**
     * Returns the first item whose id matches, skipping items with a null id. It returns the same
     * item as getViewHolderDataWithHolderId.
     */
    public ViewHolderBaseSchema getItemValueWithHolderId(String holderId){
        if(dataList == null){
            return null;
        }

        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            if(item.id != null){
                if(item.id.equals(holderId)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A null holderId never matches, since equals(null) is false.
     */
    public ViewHolderBaseSchema getViewHolderDataWithHolderId(String holderId){
        if(dataList == null){
            return null;
        }

        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            if(item.id != null){
                if(item.id.equals(holderId)){
                    return item;
                }
            }
        }
        return null;
    }

    public int getCountOfType(String viewHolderType){
        int count = 0;

        if(dataList == null){
            return 0;
        }

        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            // Every item's type must be non-null, since equals is called on it; a null
            // viewHolderType matches nothing.
            if(item.type.equals(viewHolderType)){
                count++;
            }
        }

        return count;
    }
    public List<ViewHolderBaseSchema> getItemsOfType(String viewHolderType){
        List<ViewHolderBaseSchema> retList = new ArrayList<ViewHolderBaseSchema>();
        if(dataList == null){
            return retList;
        }

        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            if(item.type.equals(viewHolderType)){
                retList.add(item);
            }
        }

        return retList;
    }
    /**
     * Returns the first item of the type in list order, or null if there is none or the list is
     * null.
     */
    public ViewHolderBaseSchema getItemOfType(String viewHolderType){
        if(dataList == null){
            return null;
        }
        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            if(item.type.equals(viewHolderType)){
                return item;
            }
        }
        return null;
    }
    /**
     * Unlike the lookups, this needs a non-null dataList. validate() runs on every item even after
     * a failure, so all failing items get showError set and setError called; items that pass are
     * left as they were.
     */
    public boolean validateList(){
        boolean isValid = true;
        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            boolean itemValid = item.validate() && item.isValid;
            if(itemValid == false){
                item.showError = true;
                item.setError();
                isValid = false;
            }
        }
        return isValid;
    }
    /**
     * Sets each item's showError from its current isValid without calling validate(), then has
     * every item refresh its error display.
     */
    public void setError(){
        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            item.showError = !item.isValid;
            item.setError();
        }
    }
    public void clearError(){
        for(ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>)(List<?>)dataList){
            item.showError = false;
            item.clearError();
        }
    }
}
