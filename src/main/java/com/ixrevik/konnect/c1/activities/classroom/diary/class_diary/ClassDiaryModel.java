/*
 * Builds the row data for a class diary screen from a ClassDiaryResponse delivered by a
 * ResponseLoader. createLoader starts the load, and readDataFromLoaderObject then rebuilds two
 * lists from the same response and URI: the main list of diary rows and a horizontal strip of date
 * cells. The request URI's three custom path segments carry the year, zero-based month and day
 * being viewed, and most builders read them back. Edit rights, the add buttons and the email row
 * appear only for an admin viewing the current local day.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.class_diary;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.diary.select_diary_event.SelectDiaryEventActivity;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Diary.ClassDiaryResponse;
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryItemSchema;
import com.ixrevik.konnect.c1.ui.widget.ConfirmAndExecuteDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DateSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.HomeWorkViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewFeedViewHolder;
import com.ixrevik.konnect.c1.viewholders.VerticalDividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.ixrevik.konnect.c1.util.NavigationHelper.addParam;
import static com.ixrevik.konnect.c1.util.NavigationHelper.getCtxId;
import static com.ixrevik.konnect.c1.util.NavigationHelper.getCtxType;
import static com.ixrevik.konnect.c1.util.NavigationHelper.getCustomPath1;
import static com.ixrevik.konnect.c1.util.NavigationHelper.getCustomPath2;
import static com.ixrevik.konnect.c1.util.NavigationHelper.getCustomPath3;
import static com.ixrevik.konnect.c1.util.NavigationHelper.getId;
import static com.ixrevik.konnect.c1.util.NavigationHelper.getType;

public class ClassDiaryModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(ClassDiaryModel.class);

    /**
     * Both lists stay null until the first readDataFromLoaderObject call, and each later call
     * replaces them.
     */
    private MixedDataListSchema mData;
    private MixedDataListSchema mDateData;

    private final Context mContext;

    /**
     * Appends the listener to a plain ArrayList, so registering the same listener twice keeps both
     * entries.
     */
    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    private List<ModelEventsListener> mListeners;

    public ClassDiaryModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public MixedDataListSchema getDateData() {
        return mDateData;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    /**
     * Returns false for every action, so no user action makes this model reload.
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum uae, @Nullable Object data, @Nullable Bundle bundle) {
        ModelUserActionEnum muae = ModelUserActionEnum.RELOAD;
        return false;
    }

    /**
     * Casts without checking, so a loader result of another type throws ClassCastException. Always
     * returns true once both lists are rebuilt.
     */
    @Override
    public boolean readDataFromLoaderObject(Object object, QueryEnum q, Uri uri) {
        ClassDiaryResponse response = (ClassDiaryResponse)object;

        mData = getMixedDataFromLoaderData(response, uri);
        mDateData = getDateData(response, uri);

        return true;
    }

    /**
     * A null item, a null channel list or a null student list all give "", even for a class-wide
     * entry. A channel equal to "class_" plus the class id gives "Class". Otherwise student names
     * are joined with ", ", with no separator after the last: students A and B give "A, B", and an
     * empty list gives "".
     */
    public static String getRecipientString(DiaryItemSchema diaryItem) {
        if (diaryItem == null || diaryItem.channels == null || diaryItem.studentMetaList == null) {
            return "";
        }

        // check if it is for entire class
        String classChannel = "class_" + diaryItem.classId;

        if (diaryItem.channels.indexOf(classChannel) != -1) {
            return "Class";
        }

        String retStr = "";
        int count = diaryItem.studentMetaList.size();
        int index = 0;
        for (ParseRelationMeta val : diaryItem.studentMetaList) {
            retStr += val.entityName + (index == count -1 ? "" : ", ");
            index++;
        }

        return retStr;
    }

    /**
     * Compares the device's local date with the URI path. Date.getMonth is zero-based, so for the
     * third month the second path segment must be 2 to match. A segment that is not numeric makes
     * Integer.valueOf throw NumberFormatException.
     */
    public boolean isTodayUri(Uri reqUri) {
        Date date = new Date();
        int year = date.getYear() + 1900;
        int month = date.getMonth();
        int day = date.getDate();

        int year1 = Integer.valueOf(getCustomPath1(reqUri));
        int month2 = Integer.valueOf(getCustomPath2(reqUri));
        int day3 = Integer.valueOf(getCustomPath3(reqUri));

        return year == year1 && month == month2 && day == day3;
    }

    /**
     * Rows are added in a fixed order. For an admin on the current day, a header, three add
     * buttons and a divider come first. If entries exist, a second header, one row per entry and,
     * on the current day, the email row follow. A filler row always comes last, so the list is
     * never empty, even for a null response.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(ClassDiaryResponse backingData, Uri reqUri) {
        MixedDataListSchema retVal = new MixedDataListSchema();
        retVal.backingData = backingData;
        retVal.dataList = new ArrayList<>();

        if (backingData != null && backingData.hasAdminAccess && isTodayUri(reqUri)) {
            retVal.dataList.add(getTitleActionItem("Click on following tasks to update"));

            retVal.dataList.add(getAddActionItem("Diary Entry", reqUri, "diary"));
            retVal.dataList.add(getAddActionItem("Reward", reqUri, "reward"));
            retVal.dataList.add(getAddActionItem("Activity", reqUri, "activity"));

            retVal.dataList.add(DividerItemViewHolder.getDividerData());
        }

        if (backingData != null && backingData.entryList != null && backingData.entryList.size() >= 1) {
            retVal.dataList.add(getTitleActionItem("Updates sent until now"));

            ViewHolderBaseSchema schema = null;

            boolean isToday = isTodayUri(reqUri);

            // Kind is chosen by priority: a non-empty reward list wins even when entryType is
            // "activity", then "activity", then homework for everything else. A null schema,
            // returned for an activity without activityInfo, is dropped.
            for(DiaryItemSchema incItem : backingData.entryList) {
                schema = null;

                // Past days are read-only even for admins, so their rows get no edit or click URI.
                boolean hasEditRights = (backingData.hasAdminAccess && isToday);

                if (incItem.rewardMetaList != null && incItem.rewardMetaList.size() >= 1) {
                    schema = getRewardViewHolder(incItem, hasEditRights, reqUri);
                }
                else if ( incItem.entryType != null && incItem.entryType.equals("activity")) {
                    schema = getActivityViewHolder(incItem, hasEditRights, reqUri);
                }
                else {
                    schema = getHomeworkViewHolder(incItem, hasEditRights, reqUri);
                }

                if (schema != null) {
                    retVal.dataList.add(schema);
                }
            }

            if (isToday) {
                retVal.dataList.add(getNewAncmtItem(reqUri));
            }
            ViewHolderBaseSchema fillerData = getFillerObject(reqUri, backingData.hasAdminAccess);
            retVal.dataList.add(fillerData);
        }
        else {
            ViewHolderBaseSchema fillerData = getFillerObject(reqUri, backingData != null && backingData.hasAdminAccess);
            retVal.dataList.add(fillerData);
        }

        return retVal;
    }

    /**
     * Header rows reuse the action-item holder and only override the title colour.
     */
    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema retVal = ActionItemViewHolder.getHeaderSchema(title);
        retVal.titleColor = mContext.getResources().getColor(R.color.body_text_3);

        return retVal;
    }

    /**
     * The email row's click shows a ConfirmAndExecuteDialog built with the word "YES" and the
     * prompt "Type YES to send". Its execute callback posts the email request.
     */
    private ViewHolderBaseSchema getNewAncmtItem(Uri reqUri) {
        NewFeedViewHolder.HolderSchema retVal = new NewFeedViewHolder.HolderSchema();
        retVal.type = NewFeedViewHolder.class.getSimpleName();
        retVal.title = "Email today's diary";
        retVal.image = String.valueOf(R.drawable.mail_icon_alpha_circle);
        retVal.websiteUri = reqUri.toString();
        retVal.clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition, Object item, ViewHolderBase.UserActions action) {
                ConfirmAndExecuteDialog dialog = new ConfirmAndExecuteDialog(mContext,
                        "YES",
                        "Type YES to send",
                        "SEND",
                        "Send diary updates by email");
                dialog.show();
                dialog.setDialogResult(new ConfirmAndExecuteDialog.ConfirmAndExecuteDialogCallbacks() {
                    @Override
                    public void executeCallback(final FunctionCallback<Boolean> resultCallback) {
                        // The email request URI repeats the viewed context, type, id and date,
                        // with the "email" action. The three date segments are parsed again here,
                        // at click time.
                        ResponseLoader.Query query = new ResponseLoader.Query();
                        query.uri = NavigationHelper.getDiaryUri(getCtxType(reqUri), getCtxId(reqUri),
                                getType(reqUri), getId(reqUri), Integer.valueOf(getCustomPath1(reqUri)),
                                Integer.valueOf(getCustomPath2(reqUri)), Integer.valueOf(getCustomPath3(reqUri)),
                                "email");

                        ResponseLoader.postResponse(query, new FunctionCallback<String>() {
                            @Override
                            public void done(String message, ParseException e) {
                                if (e != null) {
                                    Toast.makeText(mContext, "Failed, please try again", Toast.LENGTH_SHORT).show();
                                    resultCallback.done(false, e);
                                }
                                else {
                                    Toast.makeText(mContext, "Email sent successfully", Toast.LENGTH_SHORT).show();
                                    resultCallback.done(true, e);
                                }
                            }
                        });
                    }

                    // Nothing runs after the dialog closes, so the diary list is not reloaded
                    // after sending.
                    @Override
                    public void finish(boolean status) {

                    }
                });
            }
        };

        return retVal;
    }

    /**
     * Only the hint text depends on the flag: admins are told to send updates, and others are told
     * to check the diary.
     */
    private ViewHolderBaseSchema getFillerObject(Uri reqUri, boolean isAdmin) {
        getType(reqUri);
        FillerItemViewHolder.HolderSchema retVal = new FillerItemViewHolder.HolderSchema();
        retVal.type = FillerItemViewHolder.class.getSimpleName();
        retVal.fillerType = FillerItemViewHolder.FillerType.FILLER_CLASS_DIARY;
        retVal.fillerMetaText = isAdmin ? "Send homework and rewards." : "Check diary here for homework and rewards.";

        return retVal;
    }

    /**
     * metaTitle formats createdAt as "MMM dd, hh:mm a" in the device's default time zone and
     * locale, on a 12-hour clock. With editView, clickUri and editUri are the same "update" entry
     * URI. It is built from the item's own entity type, id and date, with addType=diary appended.
     */
    public static HomeWorkViewHolder.HolderSchema getHomeworkViewHolder(DiaryItemSchema diaryItem, boolean editView, Uri reqUri) {
        HomeWorkViewHolder.HolderSchema retVal = new HomeWorkViewHolder.HolderSchema();
        retVal.type = HomeWorkViewHolder.class.getSimpleName();
        retVal.title = diaryItem.title;
        retVal.subTitle = getRecipientString(diaryItem);
        Date date = new Date(diaryItem.createdAt);
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, hh:mm a");
        retVal.metaTitle = df.format(date);
        retVal.bodyText = diaryItem.message;
        if (editView) {
            retVal.clickUri = NavigationHelper.getDiaryEntryUri(getCtxType(reqUri), getCtxId(reqUri),
                    diaryItem.entityType, diaryItem.objectId, diaryItem.year, diaryItem.month,
                    diaryItem.day, "update");

            retVal.clickUri = NavigationHelper.addParam(retVal.clickUri, "addType", "diary");
            retVal.editUri = retVal.clickUri;
        }

        return  retVal;
    }

    /**
     * Returns null without activityInfo, and the caller skips that entry. The time row is shown
     * only when startDate is positive. The end time is added only when hasEndTime is Boolean true,
     * and the null check comes first so that unboxing cannot throw.
     */
    public static HomeWorkViewHolder.HolderSchema getActivityViewHolder(DiaryItemSchema diaryItem, boolean editView, Uri reqUri) {
        if (diaryItem.activityInfo == null) {
            return null;
        }
        HomeWorkViewHolder.HolderSchema retVal = new HomeWorkViewHolder.HolderSchema();
        retVal.type = HomeWorkViewHolder.class.getSimpleName();
        retVal.title = diaryItem.title;
        retVal.subTitle = getRecipientString(diaryItem);
        Date date = new Date(diaryItem.createdAt);
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, hh:mm a");
        retVal.metaTitle = df.format(date);
        retVal.bodyText = diaryItem.message;
        retVal.imageUri = diaryItem.activityInfo.smallImageUri;
        if (editView) {
            retVal.clickUri = NavigationHelper.getDiaryEntryUri(getCtxType(reqUri), getCtxId(reqUri),
                    diaryItem.entityType, diaryItem.objectId, diaryItem.year, diaryItem.month,
                    diaryItem.day, "update");
            retVal.clickUri = NavigationHelper.addParam(retVal.clickUri, "addType", "activity");
            retVal.editUri = retVal.clickUri;
        }

        if (diaryItem.startDate > 0) {
            retVal.hasTimeRow = true;
            retVal.startTimeTitle = diaryItem.activityInfo.startTimeTitle;
            retVal.startTimeValue = getTimeStringFromTimestamp(diaryItem.startDate);

            if (diaryItem.activityInfo.hasEndTime != null && diaryItem.activityInfo.hasEndTime) {
                retVal.hasEndTime = true;
                retVal.endTimeTitle = diaryItem.activityInfo.endTimeTitle;
                retVal.endTimeValue = getTimeStringFromTimestamp(diaryItem.endDate);
            }
        }

        return  retVal;
    }

    /**
     * Formats with the device's default time zone on a 12-hour clock, so 14:05 local time gives
     * "02:05 PM". The AM/PM marker follows the locale.
     */
    public static String getTimeStringFromTimestamp(long timestamp) {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(timestamp);
        CharSequence timeString = DateFormat.format("hh:mm a", tempCalendar);
        return timeString.toString();
    }

    /**
     * Only the first reward supplies the title and image, and a non-empty list is the caller's
     * precondition. editView and reqUri are not read, so reward rows carry no click or edit URI.
     */
    public static HomeWorkViewHolder.HolderSchema getRewardViewHolder(DiaryItemSchema diaryItem, boolean editView, Uri reqUri) {
        BasicObjectInfo reward = diaryItem.rewardMetaList.get(0);

        HomeWorkViewHolder.HolderSchema retVal = new HomeWorkViewHolder.HolderSchema();
        retVal.type = HomeWorkViewHolder.class.getSimpleName();
        retVal.title = reward.description;
        retVal.subTitle = getRecipientString(diaryItem);
        Date date = new Date(diaryItem.createdAt);
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, hh:mm a");
        retVal.metaTitle = df.format(date);
        retVal.bodyText = diaryItem.message;
        retVal.imageUri = reward.smallImageUri;

        return  retVal;
    }

    public static MixedDataListSchema getDateData(ClassDiaryResponse backingData, Uri reqUri) {
        // The response offset is in minutes and becomes milliseconds: 330 gives 330*60*1000 =
        // 19,800,000. A null response uses no offset.
        long timOffset = backingData != null ? backingData.timeZoneOffset * 60L * 1000L : 0L;
        // The current UTC time is shifted by the offset before being passed to
        // Utils.getDayNormalizedTime. The server stamps are shifted by the same offset, so both
        // kinds of value can be compared directly.
        Long todayUTCTimestamp = Utils.getDayNormalizedTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).
                getTimeInMillis() +  timOffset);

        List<Long> backingDates = new ArrayList<>();
        boolean containsToday = false;
        if (backingData != null && backingData.diaryDateList != null) {
            for (Long dateStamp : backingData.diaryDateList) {
                Long newStamp = dateStamp + timOffset;
                // Long.equals needs an exact millisecond match, so a stamp that differs in any way
                // from the computed today value still causes today to be appended.
                if (todayUTCTimestamp.equals(newStamp)) {
                    containsToday = true;
                }
                backingDates.add(newStamp);
            }
        }

        // Appending today when it is absent guarantees at least one element, so the get(0) and
        // get(size-1) calls below cannot fail.
        if (!containsToday) {
            backingDates.add(todayUTCTimestamp);
        }

        MixedDataListSchema retVal = new MixedDataListSchema();
        retVal.backingData = backingDates;
        retVal.dataList = new ArrayList<>();

        // Each date cell is followed by a vertical divider. Leading padding fills the strip to at
        // least four dates: with only today, i runs 3, 2, 1, giving three disabled days before it
        // and two after, six cells in all. With four or more dates, no leading padding is added.
        int size = backingDates.size();

        // starting: pad with disabled days before the first date
        int desiredOne=1, desiredTwo=2;
        long testStamp = backingDates.get(0);
        for(int i=4 - size; i>=desiredOne; i--) {
            // Leading days count backwards from the list's first element, farthest first, so they
            // appear in date order. i*86400*1000 is at most 259,200,000 and fits in int.
            long elementAtStamp = testStamp - i*86400*1000;
            ViewHolderBaseSchema trgViewHolderSchema = getDateViewHolderSchema(elementAtStamp, timOffset, reqUri, true);
            retVal.dataList.add(trgViewHolderSchema);
            retVal.dataList.add(VerticalDividerItemViewHolder.getDividerData());
        }

        // middle
        for (Long backingStamp : backingDates) {
            ViewHolderBaseSchema trgViewHolderSchema = getDateViewHolderSchema(backingStamp, timOffset, reqUri, false);
            retVal.dataList.add(trgViewHolderSchema);
            retVal.dataList.add(VerticalDividerItemViewHolder.getDividerData());
        }

        // end
        long endStamp = backingDates.get(backingDates.size()-1);
        for(int i=desiredOne; i<=desiredTwo; i++) {
            long elementAtStamp = endStamp + i*86400*1000;
            ViewHolderBaseSchema trgViewHolderSchema = getDateViewHolderSchema(elementAtStamp, timOffset, reqUri, true);
            retVal.dataList.add(trgViewHolderSchema);
            retVal.dataList.add(VerticalDividerItemViewHolder.getDividerData());
        }

        return retVal;
    }

    /**
     * Fields are read in UTC, unlike isTodayUri, which uses local time. Calendar.MONTH is
     * zero-based like the URI segment. A cell matching the viewed date gets the id "selected", and
     * any other cell gets its stamp as text. The title is the zero-padded day, so 7 gives "07",
     * and the subtitle is the short weekday name.
     */
    public static ViewHolderBaseSchema getDateViewHolderSchema(Long backingStamp, long timeOffset, Uri reqUri, boolean isDisabled) {
        DateSquareItemViewHolder.HolderSchema trgViewHolderSchema = new DateSquareItemViewHolder.HolderSchema();
        int targetYear1 = Integer.valueOf(getCustomPath1(reqUri));
        int targetMonth2 = Integer.valueOf(getCustomPath2(reqUri));
        int targetDay3 = Integer.valueOf(getCustomPath3(reqUri));

        Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        tempCal.setTimeInMillis(backingStamp);

        int year1 = tempCal.get(Calendar.YEAR);
        int month2 = tempCal.get(Calendar.MONTH);
        int day3 = tempCal.get(Calendar.DAY_OF_MONTH);

        boolean selectedDate = ((year1 == targetYear1) && (month2 == targetMonth2) &&
                (targetDay3 == day3));

        trgViewHolderSchema.type = DateSquareItemViewHolder.class.getSimpleName();
        trgViewHolderSchema.title = String.format("%02d", tempCal.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dayFormat = new SimpleDateFormat("EE");
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        trgViewHolderSchema.subTitle = dayFormat.format(tempCal.getTime());
        trgViewHolderSchema.isDisabled = isDisabled;
        trgViewHolderSchema.backingData = backingStamp;
        trgViewHolderSchema.id = selectedDate ? "selected" : String.valueOf(backingStamp);

        return  trgViewHolderSchema;
    }

    /**
     * Builds an "add" diary URI for the viewed date, with addType appended. An addType other than
     * the three known ones gets no image.
     */
    private ViewHolderBaseSchema getAddActionItem(String title, Uri reqUri, String addType) {
        Uri updReqUri = NavigationHelper.getDiaryUri(getCtxType(reqUri), getCtxId(reqUri),
                getType(reqUri), getId(reqUri), Integer.parseInt(getCustomPath1(reqUri)),
                Integer.parseInt(getCustomPath2(reqUri)), Integer.parseInt(getCustomPath3(reqUri)), "add");
        updReqUri = addParam(updReqUri, "addType", addType);
        // A final copy is needed because updReqUri is reassigned above, and the anonymous listener
        // can only capture effectively final locals.
        final Uri savedClickUri = updReqUri;

        DefaultSquareItemViewHolder.HolderSchema retVal = new DefaultSquareItemViewHolder.HolderSchema();
        retVal.type = DefaultSquareItemViewHolder.class.getSimpleName();
        retVal.imageSize = "small";
        retVal.viewSize = "normal";
        retVal.isImageBezel = false;
        retVal.title = title;

        if (addType.equals("diary")) {
            retVal.imageUri = String.valueOf(R.drawable.diary_entry_icon);
        }
        else if (addType.equals("reward")) {
            retVal.imageUri = String.valueOf(R.drawable.reward_icon);
        }
        else if (addType.equals("activity")) {
            retVal.imageUri = String.valueOf(R.drawable.activity_icon);
        }

        // Activity adds open SelectDiaryEventActivity with the add URI as its data. Other kinds
        // just expose the URI as clickUri for the list's own navigation.
        if (addType.equals("activity")) {
            retVal.clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int adapterPosition, Object item, ViewHolderBase.UserActions action) {
                    Intent startActivityIntent = new Intent(mContext, SelectDiaryEventActivity.class);
                    startActivityIntent.setData(savedClickUri);
                    mContext.startActivity(startActivityIntent);
                }
            };
        }
        else {
            retVal.clickUri = updReqUri;
        }

        return retVal;
    }

    /**
     * The TypeToken supplies ClassDiaryResponse as the query's class type, the same type
     * readDataFromLoaderObject casts the result to.
     */
    @Override
    public Loader<Object> createLoader(int id, Uri uri, Bundle bundle) {
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = uri;
        query.classType = new TypeToken<ClassDiaryResponse>(){}.getType();

        return new ResponseLoader(mContext, query);
    }

    /*
    *
    * internal classes
    *
    * */
    public enum ModelQueryEnum implements QueryEnum {
        /**
         * The only query this model reports through getQueries, with id 1 and the profile
         * projection.
         */
        LOAD_ALL(1, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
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
         * The only user action this model defines. requestModelUpdate returns false for every
         * action, including this one.
         */
        RELOAD(1);

        private int id;
        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
