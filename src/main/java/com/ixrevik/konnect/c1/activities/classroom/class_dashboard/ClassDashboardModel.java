/*
 * Turns a loaded class dashboard response into the ordered list of row schemas that a mixed-type
 * list shows, and supplies the loader that fetches that response. The framework asks getQueries
 * for the single PROFILE_ID query and calls createLoader with its id. It then passes the loaded
 * object to readDataFromLoaderObject, which stores the class profile and admin flag and rebuilds
 * the list, after which getData and getProfileData return the results. The list builders read the
 * shared mIsAdmin field, so it must be stored before the list is built. The static attendance and
 * student helpers read no instance state.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.view_attendance.ViewAttendanceModel;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Attendance.AttendanceResponse;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Student.StudentAttendanceMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.AttendanceSummaryWithActionViewHolder;
import com.ixrevik.konnect.c1.viewholders.ClassCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.TeacherParentChatViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClassDashboardModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(ClassDashboardModel.class);

    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(2);

        ModelUserActionEnum(int id){
            this.id = id;
        }

        private int id;
        public int getId() {
            return this.id;
        }
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * Sole query of this model; its id is the loader id that createLoader matches.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION)
        ;

        ModelQueryEnum(int id, String[] projection){
            this.id = id;
            this.projection = projection;
        }

        private int id;
        private String[] projection;
        public int getId() {
            return this.id;
        }
        public String[] getProjection() {
            return this.projection;
        }
    }

    private final Context mContext;

    /**
     * Both stay null until a PROFILE_ID response with a non-null profile arrives; a failed read
     * keeps the previous values.
     */
    private ClassProfileResponse mProfileData;
    private MixedDataListSchema mMixedDataListSchema;
    /**
     * Chooses the attendance action labels; getAttendanceEntries reads it from this field rather
     * than from its arguments.
     */
    private boolean mIsAdmin;

    public ClassDashboardModel(Context context) {
        this.mContext = context;
    }

    public MixedDataListSchema getData() {
        return this.mMixedDataListSchema;
    }

    public ClassProfileResponse getProfileData(){
        return this.mProfileData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderResponse, QueryEnum forQuery, Uri loaderIntentUri) {
        // Any other query returns false without touching stored state.
        if(forQuery == ModelQueryEnum.PROFILE_ID){
            return handleProfileIdQueryReponse(loaderResponse, forQuery, loaderIntentUri);
        }
        return false;
    }

    private boolean handleProfileIdQueryReponse(Object loaderResponse, QueryEnum forQuery, Uri loaderIntentUri){
        // The loader built in createLoader yields a ClassDashboardResponse, so the cast holds for
        // PROFILE_ID; any other object type would throw ClassCastException.
        ClassDashboardResponse response = (ClassDashboardResponse)loaderResponse;
        // A missing response or profile reports failure and leaves the last good data in place, so
        // the card builders below can assume profileResponse is non-null.
        if(response == null || response.profileResponse == null){
            return false;
        }
        this.mProfileData = response.profileResponse;
        // Must be set before the list is built, because getAttendanceEntries reads mIsAdmin to
        // pick between the Take, Update and plain Attendance labels.
        this.mIsAdmin = response.isAdmin;
        this.mMixedDataListSchema = getMixedDataFromLoaderData(response, loaderIntentUri);
        return true;
    }

    /**
     * Row order: class card and divider, one attendance summary and divider, the chat entry, a
     * divider, the Students header, an Add New tile for admins, one tile per student, and a
     * closing divider. For an admin viewing a class with two students that makes eleven rows.
     */
    MixedDataListSchema getMixedDataFromLoaderData(ClassDashboardResponse backingData, Uri intentUri){
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.backingData = backingData;
        mixedDataListSchema.dataList = new ArrayList<>();

        ViewHolderBaseSchema classBasicCard = getClassBasicCardViewHolderSchema(backingData.profileResponse);
        if(classBasicCard != null) {
            mixedDataListSchema.dataList.add(classBasicCard);
            mixedDataListSchema.dataList.add(DividerItemViewHolder.getDividerData());
        }

        List<ViewHolderBaseSchema> attendanceItems = getAttendanceEntries(intentUri, backingData.todayAttendanceResponse);
        mixedDataListSchema.dataList.addAll(attendanceItems);

        ViewHolderBaseSchema teacherPArentChatItem = getTeacherParentChatViewHolder(intentUri, backingData.pendingConversationCount);
        mixedDataListSchema.dataList.add(teacherPArentChatItem);

        mixedDataListSchema.dataList.add(DividerItemViewHolder.getDividerData());
        //adding kid entries
        List<ViewHolderBaseSchema> studentItems = getStudentEntries(intentUri, backingData.studentList, backingData.isAdmin);
        mixedDataListSchema.dataList.addAll(studentItems);

        return mixedDataListSchema;
    }

    private ViewHolderBaseSchema getTeacherParentChatViewHolder(Uri intentUri, String pendingConversationCount) {
        // The chat link reuses the context type and id and the entity type and id parsed from the
        // screen's own intent URI.
        Uri conversationDashboardUri = NavigationHelper.getChatDashboardUri(
                NavigationHelper.getCtxType(intentUri), NavigationHelper.getCtxId(intentUri),
                NavigationHelper.getType(intentUri), NavigationHelper.getId(intentUri));

        TeacherParentChatViewHolder.HolderSchema teacherParentChatSchema = new TeacherParentChatViewHolder.HolderSchema();
        teacherParentChatSchema.type = TeacherParentChatViewHolder.class.getSimpleName();
        teacherParentChatSchema.title = "Teachers - Parents Chat";
        // The image field holds the drawable resource id as a decimal string, not a URI.
        teacherParentChatSchema.image = String.valueOf(R.drawable.forum_icon_solid_circle);
        teacherParentChatSchema.clickUri = conversationDashboardUri;
        // Passed through as given, with no parsing or null check here.
        teacherParentChatSchema.pendingConversationCount = pendingConversationCount;

        return teacherParentChatSchema;
    }

    private List<ViewHolderBaseSchema> getAttendanceEntries(Uri intentUri, AttendanceResponse attendanceResponse) {

        List<ViewHolderBaseSchema> attendanceList = new ArrayList<>();

        // With no attendance record the card shows today's date with zero counts; otherwise it
        // summarises the stored record.
        if (null != attendanceResponse) {
            ViewAttendanceModel.AttendanceModelSchema backingData = getAttendanceData(attendanceResponse);
            ViewHolderBaseSchema attendanceDateViewHolderBaseSchema = getHolderDataForPastAttendance(backingData, intentUri, mIsAdmin);
            if (null != attendanceDateViewHolderBaseSchema) {
                attendanceList.add(attendanceDateViewHolderBaseSchema);
            }
        } else {
            ViewHolderBaseSchema attendanceDateViewHolderBaseSchema = getHolderDataForCurrentAttendance(intentUri, mIsAdmin);
            attendanceList.add(attendanceDateViewHolderBaseSchema);
        }

        // A divider follows the single attendance card in either branch.
        attendanceList.add(DividerItemViewHolder.getDividerData());

        return attendanceList;
    }

    /**
     * Returns null only when backingData is null. The action label is Update Attendance for admins
     * and Attendance otherwise, and the click URI opens the record's own date.
     */
    public static ViewHolderBaseSchema getHolderDataForPastAttendance(final ViewAttendanceModel.AttendanceModelSchema backingData,
                                                                             Uri intentUri, boolean isAdmin) {

        if (null == backingData) {
            return null;
        }
        AttendanceSummaryWithActionViewHolder.HolderSchema attendanceSummarySchema =
                new AttendanceSummaryWithActionViewHolder.HolderSchema();
        attendanceSummarySchema.type = AttendanceSummaryWithActionViewHolder.class.getSimpleName();
        attendanceSummarySchema.dateString = backingData.dateStr;
        attendanceSummarySchema.totalAbsentCount = backingData.totalAbsentStudents;
        attendanceSummarySchema.totalPresentCount = backingData.totalPresentStudents;
        attendanceSummarySchema.actionTitle = isAdmin? "Update Attendance": "Attendance";
        attendanceSummarySchema.backingData = backingData;

        //Click Url
        String pType = NavigationHelper.getType(intentUri);
        String entityId = NavigationHelper.getId(intentUri);

        // Date.getYear counts from 1900, hence the +1900; getMonth is zero-based (0 to 11) and is
        // passed on unchanged, while getDate is the 1-based day of the month.
        attendanceSummarySchema.clickUri = NavigationHelper.getAttendanceUri(NavigationHelper.getCtxType(intentUri),
                NavigationHelper.getCtxId(intentUri), pType, entityId,
                String.valueOf(backingData.date.getYear() + 1900),
                String.valueOf(backingData.date.getMonth()),
                String.valueOf(backingData.date.getDate()));
        // The attendanceId parameter points the target screen at the existing record; the
        // current-day variant adds no such id.
        attendanceSummarySchema.clickUri = NavigationHelper.addParam(attendanceSummarySchema.clickUri, "attendanceId", backingData.objectId);

        return attendanceSummarySchema;
    }

    /**
     * Builds a placeholder card for today with both counts at zero and no backing data; admins see
     * Take Attendance.
     */
    public static ViewHolderBaseSchema getHolderDataForCurrentAttendance (
                                                                     Uri intentUri, boolean isAdmin) {

        AttendanceSummaryWithActionViewHolder.HolderSchema attendanceSummarySchema =
                new AttendanceSummaryWithActionViewHolder.HolderSchema();
        attendanceSummarySchema.type = AttendanceSummaryWithActionViewHolder.class.getSimpleName();
        // Uses the device clock and default time zone, whereas the past variant derives its date
        // from the response.
        Date date = Calendar.getInstance().getTime();

        // The pattern renders abbreviated weekday, full month name, day of month and year in the
        // default locale. SimpleDateFormat is not thread-safe, and a fresh instance per call is
        // never shared.
        SimpleDateFormat outputFormat = new SimpleDateFormat("E, MMMM d, y");

        attendanceSummarySchema.dateString = outputFormat.format(date);
        attendanceSummarySchema.totalAbsentCount = "0";
        attendanceSummarySchema.totalPresentCount = "0";
        attendanceSummarySchema.actionTitle = isAdmin? "Take Attendance": "Attendance";

        attendanceSummarySchema.backingData = null;

        //Click Url
        String pType = NavigationHelper.getType(intentUri);
        String entityId = NavigationHelper.getId(intentUri);

        // Same year, month and day conversion as the past variant, so the month is zero-based here
        // too.
        attendanceSummarySchema.clickUri = NavigationHelper.getAttendanceUri(NavigationHelper.getCtxType(intentUri),
                NavigationHelper.getCtxId(intentUri), pType, entityId,
                String.valueOf(date.getYear() + 1900),
                String.valueOf(date.getMonth()),
                String.valueOf(date.getDate()));
        return attendanceSummarySchema;
    }

    /**
     * The header row is always present, and the Add New tile follows it only for admins. A null
     * student list yields just the header, the optional tile and the divider.
     */
    private List<ViewHolderBaseSchema> getStudentEntries(Uri intentUri, List<KidProfileResponse> list, boolean isAdmin) {
        List<ViewHolderBaseSchema> studentList = new ArrayList<>();
        ViewHolderBaseSchema titleBaseSchema = getTitleActionItem("Students");
        studentList.add(titleBaseSchema);

        if (isAdmin) {
            studentList.add(getAddStudentActionItem(intentUri));
        }

        if (null != list) {
            for (KidProfileResponse connectionEntry : list) {
                ViewHolderBaseSchema defaultSquareItemViewHolderSchema = getStudentItemHolderSchemaFromConnection(connectionEntry, intentUri);
                if (null != defaultSquareItemViewHolderSchema) {
                    studentList.add(defaultSquareItemViewHolderSchema);
                }
            }
        }
        studentList.add(DividerItemViewHolder.getDividerData());
        return studentList;
    }

    private ViewHolderBaseSchema getAddStudentActionItem(Uri intentUri) {
        String ctxType = NavigationHelper.getCtxType(intentUri),
                ctxId = NavigationHelper.getCtxId(intentUri),
                pType = NavigationHelper.getType(intentUri),
                pId = NavigationHelper.getId(intentUri),
                entityType = NavigationHelper.getCustomPath1(intentUri);
        // The add target is fixed to student within the current context and entity.
        Uri addConnectionUri = NavigationHelper.getAddUri(ctxType, ctxId, pType, pId, "student");
        DefaultSquareItemViewHolder.HolderSchema addMemberUri = new DefaultSquareItemViewHolder.HolderSchema();
        addMemberUri.type = DefaultSquareItemViewHolder.class.getSimpleName();
        addMemberUri.title = "Add New";
        // Holds the drawable resource id as a string, like the other tiles.
        addMemberUri.imageUri = String.valueOf(R.drawable.add_icon_accent);
        addMemberUri.clickUri = addConnectionUri;
        return addMemberUri;
    }

    private ViewHolderBaseSchema getTitleActionItem(String actionName) {
        ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getHeaderSchema(actionName);
        // Reads the colour through mContext, so this builder needs an instance.
        schema.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return schema;
    }


    /**
     * studentProfile must be non-null, and the result is never null. The click URI pairs the host
     * entity type and id from the intent with the student's own type and object id.
     */
    public static ViewHolderBaseSchema getStudentItemHolderSchemaFromConnection(KidProfileResponse studentProfile, Uri intentUri) {
        DefaultSquareItemViewHolder.HolderSchema defaultItemSchema = new DefaultSquareItemViewHolder.HolderSchema();
        defaultItemSchema.type = DefaultSquareItemViewHolder.class.getSimpleName();
        defaultItemSchema.title = studentProfile.entityName;
        defaultItemSchema.imageUri = Utils.getEntityIcon(studentProfile.entityType, studentProfile.smallImageUri);
        defaultItemSchema.clickUri = NavigationHelper.getDashboardUri(NavigationHelper.getType(intentUri), NavigationHelper.getId(intentUri), studentProfile.entityType, studentProfile.objectId);
        defaultItemSchema.backingData = studentProfile;
        return defaultItemSchema;
    }

    private ViewHolderBaseSchema getClassBasicCardViewHolderSchema(ClassProfileResponse profileResponse){
        ClassCardViewHolder.HolderSchema schema = new ClassCardViewHolder.HolderSchema();
        schema.type = ClassCardViewHolder.class.getSimpleName();
        schema.title = profileResponse.entityName;
        schema.subTitle = profileResponse.schoolName;
        schema.imageUri = Utils.getClassIcon(profileResponse.classType, profileResponse.smallImageUri);
        // The class card has no click target and keeps the whole profile as backing data.
        schema.clickUri = null;
        schema.backingData = profileResponse;

        return schema;
    }

    /**
     * attendanceResponse and its studentAttendanceMetaList must be non-null, because the count
     * helpers iterate the list directly.
     */
    public static ViewAttendanceModel.AttendanceModelSchema getAttendanceData(AttendanceResponse attendanceResponse) {
        ViewAttendanceModel.AttendanceModelSchema attendanceModelSchema = new ViewAttendanceModel.AttendanceModelSchema();
        attendanceModelSchema.objectId = attendanceResponse.objectId;
        // new Date takes milliseconds since the epoch, so both fields are subtracted as
        // millisecond values; utcTime 10,000 with offset 3,000 gives an instant of 7,000 ms.
        attendanceModelSchema.date = new Date(attendanceResponse.utcTime - attendanceResponse.timeZoneOffset);
        SimpleDateFormat outputFormat = new SimpleDateFormat("E, MMMM d, y");
        attendanceModelSchema.dateStr = outputFormat.format(attendanceModelSchema.date);
        // Both counts are stored as decimal strings, and together they equal the number of
        // entries.
        attendanceModelSchema.totalAbsentStudents = getTotalAbsentCount(attendanceResponse);
        attendanceModelSchema.totalPresentStudents = getTotalPresentCount(attendanceResponse);
        attendanceModelSchema.absentStudents = getListOfAbsentStudents(attendanceResponse);
        return attendanceModelSchema;
    }

    public static String getTotalPresentCount(AttendanceResponse attendanceResponse) {
        int totalPresentCount = 0;
        // An entry counts only when isPresent is true; flags true, false, true give "2".
        for (StudentAttendanceMeta attendanceEntry : attendanceResponse.studentAttendanceMetaList) {
            if (attendanceEntry.isPresent) {
                totalPresentCount++;
            }
        }

        return String.valueOf(totalPresentCount);
    }

    public static String getTotalAbsentCount(AttendanceResponse attendanceResponse) {
        int totalAbsentCount = 0;
        // Exact complement of the present count; the same flags give "1".
        for (StudentAttendanceMeta attendanceEntry : attendanceResponse.studentAttendanceMetaList) {
            if (!attendanceEntry.isPresent) {
                totalAbsentCount++;
            }
        }

        return String.valueOf(totalAbsentCount);
    }

    public static List<StudentAttendanceMeta> getListOfAbsentStudents(AttendanceResponse attendanceResponse) {
        List<StudentAttendanceMeta> studentAttendanceMetas = new ArrayList<>();
        int absentStudents = 0;

        // only the first three absent students are kept
        for (StudentAttendanceMeta attendanceEntry : attendanceResponse.studentAttendanceMetaList) {
            // The counter keeps entries in list order. With flags absent, present, absent, absent,
            // absent, the first, third and fourth entries are kept and the last is skipped.
            if (!attendanceEntry.isPresent && absentStudents < 3) {
                studentAttendanceMetas.add(attendanceEntry);
                absentStudents++;
            }
        }

        return studentAttendanceMetas;
    }


    @Override
    public Loader<Object> createLoader(int loaderId, Uri intentUri, @Nullable Bundle load_args) {
        // Any loader id other than PROFILE_ID's returns null.
        Loader<Object> resLoader = null;

        if (loaderId == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query resQuery = new ResponseLoader.Query();
            resQuery.uri = intentUri;
            // The query targets the screen's intent URI, and the anonymous TypeToken subclass
            // hands the loader ClassDashboardResponse as a reflect Type.
            resQuery.classType = new TypeToken<ClassDashboardResponse>(){}.getType();
            resLoader = (Loader<Object>)new ResponseLoader(mContext, resQuery);
        }

        return resLoader;
    }

    @Override
    public QueryEnum[] getQueries() {
        // Only PROFILE_ID is returned, matching the single id that createLoader handles.
        return ModelQueryEnum.values();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum modelUpdateRequestEvent, @Nullable Object extras, @Nullable Bundle uiState) {
        return true;
    }

}
