/*
 * Turns the loader's attendance records into the card list the fragment displays. createLoader
 * builds a ViewAttendanceLoader for the URI. readDataFromLoaderObject converts each
 * AttendanceResponse into an AttendanceModelSchema, holding a local date, present and absent
 * counts and up to three absent students, and then into a MixedDataListSchema kept in mData, which
 * getData hands to the fragment. When the URI is for the current month and no record falls on
 * today, an empty card for today is added. If nothing at all is listed, a placeholder message card
 * is used.
 */
package com.ixrevik.konnect.c1.activities.classroom.view_attendance;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Attendance.AttendanceResponse;
import com.ixrevik.konnect.c1.schemas.response.Student.StudentAttendanceMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.AttendanceDashboardCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.PlaceholderCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewAttendanceModel implements Model<Object>{
    private static final String TAG = LogUtils.makeLogTag(ViewAttendanceModel.class);

    private final Context mContext;
    /**
     * Listeners are only stored here; nothing in this class calls them.
     */
    private List<ModelEventsListener> mListeners;
    private MixedDataListSchema mData;

    @Override
    public void addListener(ModelEventsListener listener) { mListeners.add(listener); }

    public ViewAttendanceModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    /**
     * Returns every ModelQueryEnum constant, and LOAD_ALL is the only one.
     */
    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userActionEnum, @Nullable Object data, @Nullable Bundle bundle) {
        ModelUserActionEnum actionEnum = ModelUserActionEnum.RELOAD;
        return false;
    }

    @Override
    public boolean readDataFromLoaderObject(Object dataObject, QueryEnum queryEnum, Uri uri) {
        // A null result (the loader returns null after any fetch failure) returns false and leaves
        // the earlier mData in place.
        if (dataObject == null) {
            return false;
        }
        // The unchecked cast holds because ViewAttendanceLoader returns a
        // List<AttendanceResponse>.
        List<AttendanceResponse> attendanceResponses = (List<AttendanceResponse>) dataObject;
        List<AttendanceModelSchema> attendanceModelSchema = getAttendanceModelSchemaFromAttendanceList(attendanceResponses);
        mData = getMixedDataFromLoaderData(attendanceModelSchema, uri);

        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(List<AttendanceModelSchema> attendanceModelSchemas, Uri uri) {
        MixedDataListSchema schema = new MixedDataListSchema();
        schema.id = "";
        schema.type = "";
        schema.title = "";
        schema.clickUri = "";
        schema.backingData = attendanceModelSchemas;
        schema.dataList = new ArrayList<>();

        Date date = new Date();
        // Uses the same "E, MMMM d, y" pattern as getAttendanceData, so a record dated today
        // produces exactly this string and the string comparison below can find it.
        String todayString = new SimpleDateFormat("E, MMMM d, y").format(date);
        Boolean hasTodaysAttendance = false;

        for (AttendanceModelSchema attendanceModelSchema : attendanceModelSchemas) {
            if (attendanceModelSchema.dateStr.equals(todayString)) {
                hasTodaysAttendance = true;
            }

            // Every record is followed by a divider, so the list alternates card, divider, card,
            // divider.
            ViewHolderBaseSchema holderSchema = getHolderDataForPastAttendance(
                    attendanceModelSchema, uri, true, true);
            schema.dataList.add(holderSchema);
            DividerItemViewHolder.HolderSchema dividerSchema = DividerItemViewHolder.getDividerData();
            schema.dataList.add(dividerSchema);
        }

        // Today's empty card is added only when no record matches today and the URI's year and
        // zero-based month equal the current ones. For example, URI month "0" matches getMonth() 0
        // during January, so the card appears only in the current month's view.
        if (!hasTodaysAttendance) {
            Date pastDate = new Date();
            String pastDateYear = NavigationHelper.getCustomPath1(uri);
            String pastDateMonth = NavigationHelper.getCustomPath2(uri);

            String calendarYear = String.valueOf(pastDate.getYear() + 1900);
            String calendarMonth = String.valueOf(pastDate.getMonth());

            if (pastDateYear.equals(calendarYear) && pastDateMonth.equals(calendarMonth)) {
                ViewHolderBaseSchema currentAttendance =
                        getHolderDataForCurrentAttendance(uri, true);
                schema.dataList.add(currentAttendance);
            }
        }

        // The current month always gets either a record or today's card, so this placeholder shows
        // only for another month that has no records.
        if (schema.dataList.isEmpty()) {
            schema.dataList.add(PlaceholderCardViewHolder.getSimpleMessagePlaceHolderSchema("No attendace to show"));
        }

        return schema;
    }

    /**
     * Returns null for a null schema. The click URI is built from the record's local year,
     * zero-based month and day of month, and gets an attendanceId parameter taken from the
     * record's objectId.
     */
    public static ViewHolderBaseSchema getHolderDataForPastAttendance(
            ViewAttendanceModel.AttendanceModelSchema attendanceModelSchema,
            Uri intentUri,
            boolean showAbsentStudents, boolean showTitleRow) {
        if (attendanceModelSchema == null) {
            return null;
        }
        AttendanceDashboardCardViewHolder.HolderSchema holderSchema =
                new AttendanceDashboardCardViewHolder.HolderSchema();

        holderSchema.type = AttendanceDashboardCardViewHolder.class.getSimpleName();
        holderSchema.dateString = attendanceModelSchema.dateStr;
        holderSchema.totalAbsentCount = attendanceModelSchema.totalAbsentStudents;
        holderSchema.totalPresentCount = attendanceModelSchema.totalPresentStudents;
        holderSchema.absentStudents = attendanceModelSchema.absentStudents;
        holderSchema.showAbsentStudents = showAbsentStudents;
        holderSchema.showTitleRow = showTitleRow;
        holderSchema.backingData = attendanceModelSchema;

        String profileType = NavigationHelper.getType(intentUri);
        String profileId = NavigationHelper.getId(intentUri);
        String contextType = NavigationHelper.getCtxType(intentUri);
        String contextId = NavigationHelper.getCtxId(intentUri);
        // getYear() counts from 1900, so 1900 is added back; getMonth() stays zero-based to match
        // the month format used in the URIs.
        String year = String.valueOf(attendanceModelSchema.date.getYear() + 1900);
        String month = String.valueOf(attendanceModelSchema.date.getMonth());
        String day = String.valueOf(attendanceModelSchema.date.getDate());

        holderSchema.clickUri = NavigationHelper.getAttendanceUri(contextType, contextId, profileType, profileId, year, month, day);
        holderSchema.clickUri = NavigationHelper.addParam(holderSchema.clickUri, "attendanceId", attendanceModelSchema.objectId);

        return holderSchema;
    }

    /**
     * Builds an empty card for today: both counts are "0", there is no absent list and no
     * backingData, and the click URI has no attendanceId parameter. showAbsentStudents is left at
     * its default.
     */
    public static ViewHolderBaseSchema getHolderDataForCurrentAttendance(Uri intentUri, boolean showTitleRow) {
        AttendanceDashboardCardViewHolder.HolderSchema holderSchema =
                new AttendanceDashboardCardViewHolder.HolderSchema();

        holderSchema.type = AttendanceDashboardCardViewHolder.class.getSimpleName();

        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        holderSchema.dateString = new SimpleDateFormat("E, MMMM d, y").format(date);
        holderSchema.totalAbsentCount = "0";
        holderSchema.totalPresentCount = "0";
        holderSchema.absentStudents = null;
        holderSchema.showTitleRow = showTitleRow;
        holderSchema.backingData = null;

        String profileType = NavigationHelper.getType(intentUri);
        String profileId = NavigationHelper.getId(intentUri);
        String contextType = NavigationHelper.getCtxType(intentUri);
        String contextId = NavigationHelper.getCtxId(intentUri);
        String year = String.valueOf(date.getYear() + 1900);
        String month = String.valueOf(date.getMonth());
        String day = String.valueOf(date.getDate());

        holderSchema.clickUri = NavigationHelper.getAttendanceUri(contextType, contextId, profileType, profileId, year, month, day);

        return holderSchema;
    }

    @Override
    public Loader<Object> createLoader(int queryEnumId, Uri intentUri, Bundle args) {
        return new ViewAttendanceLoader(mContext, intentUri, args);
    }

    /**
     * Produces one schema per response, in the same order.
     */
    List<AttendanceModelSchema> getAttendanceModelSchemaFromAttendanceList(List<AttendanceResponse> attendanceResponses) {
        List<AttendanceModelSchema> attendanceModelSchemas = new ArrayList<>();
        for (AttendanceResponse reponse : attendanceResponses) {
            AttendanceModelSchema modelSchema = getAttendanceData(reponse);
            attendanceModelSchemas.add(modelSchema);
        }

        return attendanceModelSchemas;
    }

    public static AttendanceModelSchema getAttendanceData(AttendanceResponse response) {
        AttendanceModelSchema schema = new AttendanceModelSchema();

        // The offset is subtracted from the UTC milliseconds. For example, utcTime 10,000,000 with
        // offset -3,600,000 gives 13,600,000, one hour later. The result is then formatted in the
        // device's default time zone.
        long localEpochTime = response.utcTime - response.timeZoneOffset;
        Date localTime = new Date(localEpochTime);

        schema.objectId = response.objectId;
        schema.date = localTime;
        schema.dateStr = new SimpleDateFormat("E, MMMM d, y").format(localTime);
        schema.totalAbsentStudents = getTotalAbsentCount(response);
        schema.totalPresentStudents = getTotalPresentCount(response);
        schema.absentStudents = getListOfAbsentStudents(response);

        return schema;
    }

    /**
     * Each entry counts toward exactly one of this method and getTotalAbsentCount, so the two
     * totals add up to the size of the list. The count is returned as a string for display.
     */
    public static String getTotalPresentCount(AttendanceResponse response) {
        int count = 0;
        for (StudentAttendanceMeta meta : response.studentAttendanceMetaList) {
            if (meta.isPresent) {
                count += 1;
            }
        }

        return String.valueOf(count);
    }

    public static String getTotalAbsentCount(AttendanceResponse response) {
        int count = 0;
        for (StudentAttendanceMeta meta : response.studentAttendanceMetaList) {
            if (!meta.isPresent) {
                count += 1;
            }
        }

        return String.valueOf(count);
    }

    /**
     * Keeps only the first three absent students in list order; the loop still walks the whole
     * list. For example, five absent students give the first three.
     */
    public static List<StudentAttendanceMeta> getListOfAbsentStudents(AttendanceResponse response) {
        List<StudentAttendanceMeta> absentStudents = new ArrayList<>();
        int count = 0;
        for (StudentAttendanceMeta meta : response.studentAttendanceMetaList) {
            if (!meta.isPresent && count < 3) {
                count += 1;
                absentStudents.add(meta);
            }
        }

        return absentStudents;
    }

    public static class AttendanceModelSchema {
        public String dateStr;
        public String totalAbsentStudents;
        public String totalPresentStudents;
        public List<StudentAttendanceMeta> absentStudents;
        public String objectId;
        public Date date;

        public AttendanceModelSchema() {
        }
    }

    public static enum ModelUserActionEnum implements UserActionEnum {
        /**
         * Id 2, separate from LOAD_ALL's id 1.
         */
        RELOAD(2);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    public static enum ModelQueryEnum implements QueryEnum {
        /**
         * Query id 1, paired with the Profile projection from AppContentContract.
         */
        LOAD_ALL(1, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        ModelQueryEnum(int i, String[] projection) {
            this.id = i;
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
}
