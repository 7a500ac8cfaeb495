/*
 * Turns one backend enquiry record into the row list for the enquiry view and carries the view's
 * edits back to the server. ResponseLoader loads an EnquiryItemSchema for the LOAD query.
 * readDataFromLoaderObject then converts it into a MixedDataListSchema, which the fragment fetches
 * through getEnquiryData. The list runs in this order: parent rows, child rows, the interest-level
 * selector, a follow-up editor, and the existing follow-up notes. requestModelUpdate posts
 * interest, follow-up and status changes asynchronously and, on success, tells every model
 * listener that RELOAD finished, so the screen can fetch the record again.
 */
package com.ixrevik.konnect.c1.activities.enquiry.view;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryFollowUpNoteSchema;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemParentMetaSchema;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EnquiryFollowupEditorItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EnquiryInterestLevelItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.LogEntryItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This is the Model class for the Enquiry View Screen.
 * It has {@link #createLoader(int, Uri, Bundle)} method which creates {@link ResponseLoader}.
 * This class is also responsible for converting data from the backend into the UI form data for the view screen.
 * All data from the backend comes into this class from {@link #readDataFromLoaderObject(Object, QueryEnum, Uri)} and
 * converted UI form is obtained through {@link #getEnquiryData()}. For creating the mixed list from the
 * enquiry backing schema, {@link #getEnquiryListDataFromLoaderObject(Object, Uri)} is used.
 */
public class EnquiryViewModel extends ModelBase {

    /**
     * Null until the first successful LOAD, then replaced wholesale on each later one. The
     * fragment keeps the instance it was last given.
     */
    private MixedDataListSchema mEnquiryMixedDataList;


    /**
     * This enum is for the LoaderIds for this screen
     */
    public enum ModelQueryEnum implements QueryEnum {
        /**
         * The id 1 is what createLoader matches against. The null projection means no column
         * subset is requested.
         */
        LOAD(1, null);

        private int id;
        private String[] projection;

        private ModelQueryEnum(int id, String projection[]) {
            this.id = id;
            this.projection = projection;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String[] getProjection() {
            return projection;
        }
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        /**
         * The ids only need to be distinct within this enum, because the fragment and presenter
         * compare the constants themselves.
         */
        RELOAD(0),
        UPDATE_INTEREST_LEVEL(1),
        ADD_FOLLOWUP_NOTE(2),
        UPDATE_STATUS(3),
        EDIT(4),
        DELETE(5);

        private int id;

        private ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    public EnquiryViewModel(Context context) {
        super(context);
    }

    /**
     * Retrieves the latest UI form of the enquiry data
     */
    public MixedDataListSchema getEnquiryData() {
        return mEnquiryMixedDataList;
    }

    /**
     * Gets the backend data from a {@link Loader} from {@link #createLoader(int, Uri, Bundle)}.
     * @param loaderObject Object of the backend data, converted into the
     *                     required form using {@link TypeToken#getType()}.
     * @param queryEnum Loader Id which had returned the data
     * @param context Uri the data was loaded from
     * @return True if data was converted into UI form, false otherwise
     */
    @Override
    public boolean readDataFromLoaderObject(Object loaderObject, QueryEnum queryEnum, Uri context) {
        // A null result keeps the previous list and reports false. A non-null object of any type
        // other than EnquiryItemSchema makes the cast throw.
        if (queryEnum == ModelQueryEnum.LOAD) {
            EnquiryItemSchema enquiryItem = (EnquiryItemSchema) loaderObject;
            if (enquiryItem == null) {
                return false;
            }
            mEnquiryMixedDataList = getEnquiryListDataFromLoaderObject(loaderObject, context);
            return true;
        }
        return false;
    }

    /**
     * A helper method to convert {@link EnquiryItemSchema} into the UI form for the enquiry view
     * @param loaderObject A {@link EnquiryItemSchema} obtained from a backend.
     * @param context Uri the data was loaded from
     * @return Converted UI form of {@link EnquiryItemSchema}
     */
    private MixedDataListSchema getEnquiryListDataFromLoaderObject(Object loaderObject, Uri context) {
        EnquiryItemSchema enquiryItem = (EnquiryItemSchema) loaderObject;

        // The mother, child and location details arrive as a JSON string inside seekerMeta. When
        // it does not parse to an object, an empty schema stands in, so all those optional fields
        // are null and their conditional rows are skipped.
        EnquiryItemParentMetaSchema parentMeta = Utils.fromJson(enquiryItem.seekerMeta, EnquiryItemParentMetaSchema.class);
        if (parentMeta == null) {
            parentMeta = new EnquiryItemParentMetaSchema();
        }

        if (enquiryItem == null) {
            return null;
        }

        MixedDataListSchema returnData = new MixedDataListSchema();
        // The raw record rides along with the rows, so later code can reach fields that are not
        // shown.
        returnData.backingData = enquiryItem;

        returnData.dataList = new ArrayList<>();

        // Every header goes through getTitleActionItem, so all section titles share one text
        // colour.
        returnData.dataList.add(getTitleActionItem("PARENT INFO"));

        // Father Name
        ActionItemViewHolder.HolderSchema seekerName = ActionItemViewHolder.getSubItemWithActionSchema(
                enquiryItem.seekerName, "Father Name", String.valueOf(R.drawable.ic_person_white_24dp), null, "#00BCD4",
                null);
        // Father name, mobile and email are always added, even when their values are null.
        // Organisation is added only when it is non-null and non-empty.
        returnData.dataList.add(seekerName);

        // Father Organisation
        if (enquiryItem.seekerOrganisation != null  && !enquiryItem.seekerOrganisation.isEmpty()) {
            ActionItemViewHolder.HolderSchema seekerOrganisation = ActionItemViewHolder.getSubItemWithActionSchema(
                    enquiryItem.seekerOrganisation, "Organisation", String.valueOf(R.drawable.ic_language_white_48dp), null, "#00BCD4",
                    null);
            returnData.dataList.add(seekerOrganisation);
        }

        // Father Mobile
        ActionItemViewHolder.HolderSchema seekerPhone = ActionItemViewHolder.getSubItemWithActionSchema(
                enquiryItem.seekerMobile, "Father Mobile", String.valueOf(R.drawable.ic_local_phone_white_24dp), null, "#00BCD4",
                "phone_call");
        // The "phone_call" and "send_mail" tags set these rows apart from the plain rows, which
        // pass null.
        returnData.dataList.add(seekerPhone);

        // Father Email
        ActionItemViewHolder.HolderSchema seekerEmail = ActionItemViewHolder.getSubItemWithActionSchema(
                enquiryItem.seekerEmail, "Father Mail", String.valueOf(R.drawable.ic_mail_white_24dp), null, "#00BCD4",
                "send_mail");
        returnData.dataList.add(seekerEmail);

        // Mother Name
        if (parentMeta.motherName != null) {
            ActionItemViewHolder.HolderSchema motherName = ActionItemViewHolder.getSubItemWithActionSchema(
                    parentMeta.motherName, "Mother Name", String.valueOf(R.drawable.ic_person_white_24dp), null, "#00BCD4",
                    null);
            returnData.dataList.add(motherName);
        }

        // Mother Mobile
        if (parentMeta.motherMobile != null) {
            ActionItemViewHolder.HolderSchema motherPhone = ActionItemViewHolder.getSubItemWithActionSchema(
                    parentMeta.motherMobile, "Mother Mobile", String.valueOf(R.drawable.ic_local_phone_white_24dp), null, "#00BCD4",
                    "phone_call");
            returnData.dataList.add(motherPhone);
        }

        // Mother Email
        if (parentMeta.motherEmail != null) {
            ActionItemViewHolder.HolderSchema motherEmail = ActionItemViewHolder.getSubItemWithActionSchema(
                    parentMeta.motherEmail, "Mother Email", String.valueOf(R.drawable.ic_mail_white_24dp), null, "#00BCD4",
                    "send_mail");
            returnData.dataList.add(motherEmail);
        }

        // Location
        if (parentMeta.seekerApartment != null || parentMeta.seekerLocality != null) {
            String seekerLocation = null;
            if (parentMeta.seekerApartment != null && parentMeta.seekerLocality != null) {
                seekerLocation = parentMeta.seekerApartment + ", " + parentMeta.seekerLocality;
            } else if (parentMeta.seekerApartment == null) {
                seekerLocation = parentMeta.seekerLocality;
            } else if (parentMeta.seekerLocality == null) {
                seekerLocation = parentMeta.seekerApartment;
            }
            ActionItemViewHolder.HolderSchema seekerLocationHolder = ActionItemViewHolder.getSubItemWithActionSchema(
                    seekerLocation, "Location", String.valueOf(R.drawable.ic_location_city_white_24dp), null, "#00BCD4",
                    null);
            returnData.dataList.add(seekerLocationHolder);
        }

        returnData.dataList.add(getTitleActionItem("CHILD INFO"));

        // Name
        ActionItemViewHolder.HolderSchema childName = ActionItemViewHolder.getSubItemWithActionSchema(
                parentMeta.childName, "Child name", String.valueOf(R.drawable.ic_child_care_white_24dp), null, "#00BCD4",
                null);
        // Child name and age rows are always present. With the empty fallback meta, both show null
        // values.
        returnData.dataList.add(childName);

        // Age
        ActionItemViewHolder.HolderSchema childAge = ActionItemViewHolder.getSubItemWithActionSchema(
                parentMeta.childAge, "Child age", String.valueOf(R.drawable.ic_cake_white_48dp), null, "#00BCD4",
                null);
        returnData.dataList.add(childAge);

        //Class
        if (parentMeta.classroom != null  && !parentMeta.classroom.isEmpty()) {
            ActionItemViewHolder.HolderSchema classRoom = ActionItemViewHolder.getSubItemWithActionSchema(
                    parentMeta.classroom, "Class", String.valueOf(R.drawable.ic_classroom_white_48dp), null, "#00BCD4",
                    null);
            returnData.dataList.add(classRoom);
        }

        returnData.dataList.add(getTitleActionItem("INTEREST LEVEL IN ADMISSION"));
        // The interest row starts at the stored level. The fragment reads the level back from this
        // same schema when the user changes it.
        returnData.dataList.add(getEnquiryInterestItem(enquiryItem.interestLevel));

        returnData.dataList.add(getTitleActionItem("NOTES"));
        returnData.dataList.add(getFollowupNoteEntryItem());

        // One divider separates the editor from the note list, and each note below is followed by
        // its own divider.
        returnData.dataList.add(DividerItemViewHolder.getDividerData());

        if (enquiryItem.followUpList != null) {
            // The list is reversed in place, so the backing record held in backingData also holds
            // the reversed order afterwards. A record with notes A, B, C is listed as C, B, A.
            Collections.reverse(enquiryItem.followUpList);
            for (EnquiryFollowUpNoteSchema individualFollowUp : enquiryItem.followUpList) {
                returnData.dataList.add(getFollowUpItemHolderSchema(
                        individualFollowUp.followUpNote,
                        individualFollowUp.nextFollowUpTimestamp,
                        individualFollowUp.timestamp));
                returnData.dataList.add(DividerItemViewHolder.getDividerData());
            }
        }

        return returnData;
    }

    /**
     * Builds a log-entry row with the note as its text and a date line as its subtitle.
     */
    private static ViewHolderBaseSchema getFollowUpItemHolderSchema(String followUpNote, long nextFollowUpTimestamp,
                                                                    long createdTimestamp) {
        String followUpTime = Utils.getDateInFormat((createdTimestamp), "dd/MMM/yyyy");
        String followUpNoteText = followUpNote;
        // A positive next-follow-up time appends its date. Zero or less leaves only the creation
        // date. Both dates use the day/short-month/year pattern, giving "<created>. Follow up on
        // <next>" or just "<created>".
        followUpTime = nextFollowUpTimestamp > 0 ? followUpTime + ". Follow up on " + Utils.getDateInFormat(nextFollowUpTimestamp, "dd/MMM/yyyy") : followUpTime;

        return LogEntryItemViewHolder.getDefaultSchema(followUpNoteText, followUpTime);
    }

    private ViewHolderBaseSchema getEnquiryInterestItem(int interestLevel) {
        EnquiryInterestLevelItemViewHolder.HolderSchema interestItemSchema = new EnquiryInterestLevelItemViewHolder.HolderSchema();
        // The type string is the simple class name of the view holder meant to render this schema,
        // the same tagging the other row builders use.
        interestItemSchema.type = EnquiryInterestLevelItemViewHolder.class.getSimpleName();
        interestItemSchema.interestLevel = interestLevel;
        return interestItemSchema;
    }

    private ViewHolderBaseSchema getFollowupNoteEntryItem() {
        EnquiryFollowupEditorItemViewHolder.HolderSchema holderSchema = new EnquiryFollowupEditorItemViewHolder.HolderSchema();
        holderSchema.type = EnquiryFollowupEditorItemViewHolder.class.getSimpleName();
        // The editor starts with only its prompt text set. The note and next follow-up time are
        // filled in by the user and read back by the fragment on click.
        holderSchema.followupTimeText = "ADD FOLLOW UP";
        return holderSchema;
    }

    private ViewHolderBaseSchema getTitleActionItem(String actionTitle) {
        ActionItemViewHolder.HolderSchema returnItem = ActionItemViewHolder.getHeaderSchema(actionTitle);
        // The header colour is resolved from resources here, so the row carries a concrete colour
        // value rather than a resource id.
        returnItem.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return returnItem;
    }

    /**
     * @param id        ID for this particular Loader
     * @param uri       The Uri required for source of the data
     * @param arguments Any extra data that wants to be tagged along with
     * @return A ResponseLoader which extracts the raw data from the backend
     */
    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle arguments) {
        Loader<Object> returnLoader = null;
        // Only the LOAD id yields a loader. Any other id returns null.
        if (id == ModelQueryEnum.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            // The anonymous TypeToken subclass keeps the full target type at run time, so
            // ResponseLoader can deserialize the response straight into an EnquiryItemSchema.
            query.classType = new TypeToken<EnquiryItemSchema>() {
            }.getType();
            returnLoader = new ResponseLoader(mContext, query);
        }

        return returnLoader;
    }

    @Override
    public QueryEnum[] getQueries() {
        // Every query this model declares, which is just LOAD.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userActionEnum, @Nullable Object params, @Nullable Bundle extras) {

        // Every action expects extras carrying "enquiryId". The remaining keys match the ones the
        // fragment puts: "interestLevel", "followupNote", "nextFollowupTimestamp" and "status".
        String enquiryId = extras.getString("enquiryId");
        if (userActionEnum ==  ModelUserActionEnum.UPDATE_INTEREST_LEVEL) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = NavigationHelper.getEnquiryUpdateUri(enquiryId, "interest", "update");
            // The fragment's "interestLevel" value is sent to the server under the parameter name
            // "interest".
            query.params.put("interest", extras.getString("interestLevel"));

            // The post is asynchronous. The callback shows a toast, and only a success triggers a
            // reload, so the list shows the saved value after a successful post and is left as is
            // after a failure.
            ResponseLoader.postResponse(query, new FunctionCallback<String>() {
                @Override
                public void done(String object, ParseException e) {
                    if (e != null) {
                        Toast.makeText(mContext, "Data couldn't be saved. Please try later", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "Updated successfully", Toast.LENGTH_LONG).show();
                        fireReloadEvent();
                    }
                }
            });
        } else if (userActionEnum ==  ModelUserActionEnum.ADD_FOLLOWUP_NOTE) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = NavigationHelper.getEnquiryUpdateUri(enquiryId, "followup", "add");
            // The follow-up note goes up as the JSON built in the fragment, with the next
            // follow-up time sent again as a separate string parameter.
            query.params.put("followUp", extras.getString("followupNote"));
            query.params.put("nextFollowUpTime", extras.getString("nextFollowupTimestamp"));

            ResponseLoader.postResponse(query, new FunctionCallback<String>() {
                @Override
                public void done(String object, ParseException e) {
                    if (e != null) {
                        Toast.makeText(mContext, "Data couldn't be saved. Please try later", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "Updated successfully", Toast.LENGTH_LONG).show();
                        fireReloadEvent();
                    }
                }
            });
        } else if (userActionEnum ==  ModelUserActionEnum.DELETE) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = NavigationHelper.getEnquiryDataUri(enquiryId, "delete");

            // Delete sends no parameters and reports completion through defaultPostToServer with
            // the DELETE action, which the fragment answers by closing the screen.
            defaultPostToServer(query, ModelUserActionEnum.DELETE);
        } else if (userActionEnum ==  ModelUserActionEnum.UPDATE_STATUS) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = NavigationHelper.getEnquiryUpdateUri(enquiryId, "status", "update");
            // The status string is forwarded as is, so the server receives one of the values the
            // fragment's menu sets.
            query.params.put("status", extras.getString("status"));

            ResponseLoader.postResponse(query, new FunctionCallback<String>() {
                @Override
                public void done(String object, ParseException e) {
                    if (e != null) {
                        Toast.makeText(mContext, "Data couldn't be saved. Please try later", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "Updated successfully", Toast.LENGTH_LONG).show();
                        fireReloadEvent();
                    }
                }
            });
        }
        // The result is false on every path, including RELOAD and EDIT, which match no branch
        // here. Outcomes of the asynchronous posts arrive later through the callbacks.
        return false;
    }

    private void fireReloadEvent() {
        // The empty Bundle is passed to each listener along with RELOAD, so listeners get no extra
        // data with the reload signal.
        Bundle data = new Bundle();
        for (Model.ModelEventsListener mListener : mListeners) {
            mListener.onModelUserActionFinished(ModelUserActionEnum.RELOAD, data, null);
        }
    }
}
