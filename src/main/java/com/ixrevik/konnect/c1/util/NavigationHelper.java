package com.ixrevik.konnect.c1.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrevik.konnect.c1.activities.announcements.create.AnnouncementsCreateActivity;
import com.ixrevik.konnect.c1.activities.announcements.dashboard.AnnouncementsActivity;
import com.ixrevik.konnect.c1.activities.classroom.add_students.AddStudentsActivity;
import com.ixrevik.konnect.c1.activities.classroom.archive_students.ArchiveStudentsActivity;
import com.ixrevik.konnect.c1.activities.classroom.attendance.AttendanceActivity;
import com.ixrevik.konnect.c1.activities.classroom.chat_dashboard.ChatDashboardActivity;
import com.ixrevik.konnect.c1.activities.classroom.class_create.ClassCreateActivity;
import com.ixrevik.konnect.c1.activities.classroom.class_dashboard.ClassDashboardActivity;
import com.ixrevik.konnect.c1.activities.classroom.class_public_view.ClassPublicViewActivity;
import com.ixrevik.konnect.c1.activities.classroom.diary.create_diary_entry.CreateDiaryEntryActivity;
import com.ixrevik.konnect.c1.activities.classroom.edit_students.EditClassStudentsActivity;
import com.ixrevik.konnect.c1.activities.classroom.edit_students.EditSchoolStudentsActivity;
import com.ixrevik.konnect.c1.activities.classroom.view_attendance.ViewAttendanceActivity;
import com.ixrevik.konnect.c1.activities.connection.add_connections.ConnectionAddActivity;
import com.ixrevik.konnect.c1.activities.connection.edit_connections.ConnectionEditActivity;
import com.ixrevik.konnect.c1.activities.connection.show_connections.ConnectionActivity;
import com.ixrevik.konnect.c1.activities.conversation.ConversationActivity;
import com.ixrevik.konnect.c1.activities.curriculum.create.CurriculumCreateActivity;
import com.ixrevik.konnect.c1.activities.curriculum.dashboard.CurriculumDashboardActivity;
import com.ixrevik.konnect.c1.activities.curriculum.module_view.CurriculumModuleViewActivity;
import com.ixrevik.konnect.c1.activities.curriculum.topic_view.CurriculumTopicViewActivity;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectActivity;
import com.ixrevik.konnect.c1.activities.enquiry.create.EnquiryCreateActivity;
import com.ixrevik.konnect.c1.activities.enquiry.dashboard.EnquiryDashboardActivity;
import com.ixrevik.konnect.c1.activities.enquiry.view.EnquiryViewActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_class_dashboard.FeeClassDashboardActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_item_create.FeeItemCreateActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_item_dashboard.FeeItemDashboardActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_kid_dashboard.FeeKidDashboardActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_school_dashboard.FeeSchoolDashboardActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_student_dashboard.FeeStudentDashboardActivity;
import com.ixrevik.konnect.c1.activities.feed.create.FeedsCreateActivity;
import com.ixrevik.konnect.c1.activities.feed.feedview.FeedViewActivity;
import com.ixrevik.konnect.c1.activities.franchise.franchise_create.FranchiseCreateActivity;
import com.ixrevik.konnect.c1.activities.franchise.franchise_dashboard.FranchiseDashboardActivity;
import com.ixrevik.konnect.c1.activities.group.group_create.GroupCreateActivity;
import com.ixrevik.konnect.c1.activities.group.group_dashboard.GroupDashboardActivity;
import com.ixrevik.konnect.c1.activities.holiday.dashboard.HolidaysDashboardActivity;
import com.ixrevik.konnect.c1.activities.kid.kid_create.KidCreateActivity;
import com.ixrevik.konnect.c1.activities.kid.kid_dashboard.KidDashboardActivity;
import com.ixrevik.konnect.c1.activities.kid.kid_guardians.KidGuardiansActivity;
import com.ixrevik.konnect.c1.activities.login.UserLoginActivity;
import com.ixrevik.konnect.c1.activities.notifications.NotificationsActivity;
import com.ixrevik.konnect.c1.activities.school.review_dashboard.ReviewDashboardActivity;
import com.ixrevik.konnect.c1.activities.school.school_create.SchoolCreateActivity;
import com.ixrevik.konnect.c1.activities.school.school_dashboard.SchoolDashboardActivity;
import com.ixrevik.konnect.c1.activities.school.school_public_view.SchoolPublicViewActivity;
import com.ixrevik.konnect.c1.activities.school.templates.template_create_edit.TemplateCreateOrEditActivity;
import com.ixrevik.konnect.c1.activities.school.templates.template_list.TemplateListActivity;
import com.ixrevik.konnect.c1.activities.school.templates.template_select.TemplateSelectActivity;
import com.ixrevik.konnect.c1.activities.search.SearchActivity;
import com.ixrevik.konnect.c1.activities.user_profile.UserProfileActivity;
import com.ixrevik.konnect.c1.activities.website.dashboard.WebsiteDashboardActivity;
import com.ixrevik.konnect.c1.activities.website.edit_web_section.EditWebSectionActivity;
import com.ixrevik.konnect.c1.activities.website.web_section_view.WebSectionViewActivity;
import com.parse.ParseUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Static-only helper; the builders and the navigateTo methods share no mutable state except
 * ActivityNavMap, which is only read.
 */
public class NavigationHelper {

    /**
     * Root of every URI built here. The host is com.ixrevik.konnect.c1, and Uri.getPathSegments
     * excludes the authority, so the first segment appended after it is index 0, which getAction
     * reads.
     */
    public static final Uri BASE_PATH = Uri.parse("app://com.ixrevik.konnect.c1");

    public static Uri getCommandUri(String command) {
        Uri uri = BASE_PATH.buildUpon().appendPath("command").build();

        uri = uri.buildUpon().appendPath(command).build();

        return uri;
    }

    /**
     * Produces editobject/{type}/{id} with query parameters. navigateToUri sends the "editobject"
     * action to EditObjectActivity.
     */
    public static Uri getListItemEditActivityUri(String type, String id, Boolean hasDelete, String propName,
                                                 String objectId, String itemType) {
        Uri uri = BASE_PATH.buildUpon().appendPath("editobject").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        // hasDelete is a boxed Boolean that is unboxed for the ternary, so a null argument throws
        // NullPointerException. A true value gives hasDelete=true and a false value gives
        // hasDelete=false; the parameter is always written.
        uri = (hasDelete ? addParam(uri, "hasDelete", "true") : addParam(uri, "hasDelete", "false"));

        uri = addParam(uri, "propName", propName);

        uri = addParam(uri, "itemType", objectId);

        uri = addParam(uri, "itemId", itemType);

        return uri;
    }

    /**
     * Same editobject/{type}/{id} path as the list-item variant. The properties to edit go in a
     * single propList query parameter.
     */
    public static Uri getItemEditActivityUri(String type, String id, Boolean hasDelete,
                                             List<String> propList) {
        Uri uri = BASE_PATH.buildUpon().appendPath("editobject").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        // As above, a null hasDelete throws on unboxing; the parameter is written as the literal
        // "true" or "false", which getBooleanParamValue can read back.
        uri = (hasDelete ? addParam(uri, "hasDelete", "true") : addParam(uri, "hasDelete", "false"));

        // A null list adds no propList parameter at all. A list ["name","phone"] becomes
        // propList=name,phone after URL encoding of the comma. An empty list gives an empty value,
        // because TextUtils.join returns "".
        if (propList != null) {
            uri = addParam(uri, "propList", TextUtils.join(",", propList));
        }

        return uri;
    }

    /**
     * A URI with the single segment "search". navigateToUri routes it to SearchActivity, since
     * search_... keys are absent from the map and index 5 is missing.
     */
    public static Uri getSearchUri() {
        Uri uri = BASE_PATH.buildUpon().appendPath("search").build();

        return uri;
    }

    /**
     * Produces notifications/{type}/{id}, which navigateToUri starts as NotificationsActivity
     * regardless of the type and id values.
     */
    public static Uri getNotificationsUri(String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("notifications").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * Produces parents/{userType}/{userId}/{groupType}/{classId}/get. The literal "get" sits at
     * index 5, so navigateToUri first looks up the key "parents_get", finds nothing in the map,
     * and falls through to KidGuardiansActivity.
     */
    public static Uri getClassParentsUri(String userType, String userId, String groupType, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("parents").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath("get").build();

        return uri;
    }

    /**
     * Segment order matches getClassParentsUri: the last argument lands at index 4 and the literal
     * "get" at index 5. The result reaches KidGuardiansActivity through the "parents" branch.
     */
    public static Uri getKidParentsUri(String userType, String userId, String groupType, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("parents").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath("get").build();

        return uri;
    }

    /**
     * Produces diary/{type}/{id}/{groupType}/{classId}/{year}/{month}/{day}/{action}. The int date
     * parts are written as decimal strings with no zero padding, so month 3 becomes the segment
     * "3".
     */
    public static Uri getDiaryUri(String type, String id, String groupType, String classId, int year,
                                  int month, int day, String action) {
        Uri uri = BASE_PATH.buildUpon().appendPath("diary").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath(String.valueOf(year)).build();

        uri = uri.buildUpon().appendPath(String.valueOf(month)).build();

        uri = uri.buildUpon().appendPath(String.valueOf(day)).build();

        // The action lands at index 8, the position navigateToDiaryActivity reads through
        // getCustomPath4. Only "add", "update" and "activity" start an activity. The year at index
        // 5 also forms the navKey "diary_" plus the year, which matches no map entry.
        uri = uri.buildUpon().appendPath(action).build();

        return uri;
    }

    /**
     * Same layout as getDiaryUri under the "diaryentry" action. navigateToUri sends both actions
     * to navigateToDiaryActivity, so the action at index 8 decides the outcome here too.
     */
    public static Uri getDiaryEntryUri(String type, String id, String groupType, String classId, int year,
                                       int month, int day, String action) {
        Uri uri = BASE_PATH.buildUpon().appendPath("diaryentry").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath(String.valueOf(year)).build();

        uri = uri.buildUpon().appendPath(String.valueOf(month)).build();

        uri = uri.buildUpon().appendPath(String.valueOf(day)).build();

        uri = uri.buildUpon().appendPath(action).build();

        return uri;
    }

    /**
     * Produces feedCreate/{type}/{id}/{classId}. navigateToUri has no branch for "feedCreate", so
     * that prefix is only matched where other code reads it.
     */
    public static Uri getFeedCreateUri(String type, String id, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("feedCreate").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    public static Uri getAnnouncementCreateUri(String type, String id, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("announcementCreate").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    /**
     * All four conversation builders share the "conversation" action, and navigateToUri opens
     * ConversationActivity for each of them. They differ only in how many segments follow and what
     * each one holds: here the class id sits at index 3.
     */
    public static Uri getConversationUri(String type, String id, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("conversation").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    /**
     * Adds the numeric chat id as a decimal segment at index 3, which pushes classId to index 4.
     * For example, chatId 42 with classId "c1" gives conversation/{type}/{id}/42/c1.
     */
    public static Uri getConversationSetUri(String type, String id, long chatId, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("conversation").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(String.valueOf(chatId)).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    /**
     * The shortest conversation form, with only the type at index 1 and the id at index 2. getType
     * and getId return null for it.
     */
    public static Uri getConversationPostUri(String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("conversation").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * Produces bill/{type}/{id}/{classId}. navigateToFeeViewActivity reads index 3 as its action,
     * so the classId argument here is the value it compares against "get" or "create". Index 1,
     * the type, then picks the dashboard.
     */
    public static Uri getFeeUri(String type, String id, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("bill").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    /**
     * This overload uses the "fee" action rather than "bill". It has no branch in navigateToUri;
     * the kidId sits at index 5 and forms the navKey "fee_" plus that id.
     */
    public static Uri getFeeUri(String userType, String userId, String groupType, String classId,
                                String kidId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("fee").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath(kidId).build();

        return uri;
    }

    /**
     * Three-argument billentry form. Its path stops at index 3, so navigateToFeeEntryActivity,
     * which reads index 5, finds null and starts nothing.
     */
    public static Uri getFeeEntryUri(String type, String id, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("billentry").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    /**
     * Here the kidId lands at index 5, which navigateToFeeEntryActivity reads as its action. Only
     * the values "create", "update" or "get" there start an activity.
     */
    public static Uri getFeeEntryUri(String userType, String userId, String groupType, String classId,
                                     String kidId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("billentry").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath(kidId).build();

        return uri;
    }

    /**
     * Produces pendingFeeds/{userType}/{userId}. Neither this action nor "feedItem" below has a
     * branch in navigateToUri.
     */
    public static Uri getPendingFeedsUri(String userType, String userId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("pendingFeeds").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        return uri;
    }

    public static Uri updateFeedItemUri(String userType, String userId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("feedItem").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        return uri;
    }

    /**
     * Produces attendance/{userType}/{userId}/{groupType}/{classId}/{day}/{month}. The day is at
     * index 5, so navKey becomes "attendance_" plus the day, which is not in the map, and the
     * "attendance" branch starts AttendanceActivity.
     */
    public static Uri getAttendanceUri(String userType, String userId, String groupType,
                                       String classId, String day, String month) {
        Uri uri = BASE_PATH.buildUpon().appendPath("attendance").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath(day).build();

        uri = uri.buildUpon().appendPath(month).build();

        return uri;
    }

    /**
     * Same as the six-argument form with timePeriodIndex appended at index 7. getCustomPath3 reads
     * it back.
     */
    public static Uri getAttendanceUri(String userType, String userId, String groupType,
                                       String classId, String day, String month, String timePeriodIndex) {
        Uri uri = BASE_PATH.buildUpon().appendPath("attendance").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(groupType).build();

        uri = uri.buildUpon().appendPath(classId).build();

        uri = uri.buildUpon().appendPath(day).build();

        uri = uri.buildUpon().appendPath(month).build();

        uri = uri.buildUpon().appendPath(timePeriodIndex).build();

        return uri;
    }

    /**
     * Guardian conversation: the owner sits at indices 3 and 4 and the guardianId at index 5.
     */
    public static Uri getConversationUri(String type0, String type0Id, String ownerType, String ownerId,
                                         String guardianId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("conversation").build();

        uri = uri.buildUpon().appendPath(type0).build();

        uri = uri.buildUpon().appendPath(type0Id).build();

        uri = uri.buildUpon().appendPath(ownerType).build();

        uri = uri.buildUpon().appendPath(ownerId).build();

        uri = uri.buildUpon().appendPath(guardianId).build();

        return uri;
    }

    /**
     * Kid conversation: it keeps the owner at indices 3 and 4 like the guardian form. The kid id
     * then follows a marker segment.
     */
    public static Uri getKidConversationUri(String type0, String type0Id, String ownerType, String ownerId,
                                            String kidId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("conversation").build();

        uri = uri.buildUpon().appendPath(type0).build();

        uri = uri.buildUpon().appendPath(type0Id).build();

        uri = uri.buildUpon().appendPath(ownerType).build();

        uri = uri.buildUpon().appendPath(ownerId).build();

        // The literal "kidConversation" at index 5 separates this shape from the guardian form,
        // where index 5 holds the guardianId. The kidId moves to index 6, where getCustomPath2
        // reads it.
        uri = uri.buildUpon().appendPath("kidConversation").build();

        uri = uri.buildUpon().appendPath(kidId).build();

        return uri;
    }

    /**
     * Produces feedview/{ownerType}/{ownerId}/{feedType}/{feedId}/{subId}, which navigateToUri
     * opens as FeedViewActivity.
     */
    public static Uri getFeedViewUri(String ownerType, String ownerId, String feedType, String feedId, String subId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("feedview").build();

        uri = uri.buildUpon().appendPath(ownerType).build();

        uri = uri.buildUpon().appendPath(ownerId).build();

        uri = uri.buildUpon().appendPath(feedType).build();

        uri = uri.buildUpon().appendPath(feedId).build();

        uri = uri.buildUpon().appendPath(subId).build();

        return uri;
    }

    /**
     * Fills in the context as "user" plus the current Parse user's object id. It needs a logged-in
     * user, since ParseUser.getCurrentUser() returns null otherwise and getObjectId would then
     * throw.
     */
    public static Uri getPublicViewUri(String type, String id) {
        return getPublicViewUri("user", ParseUser.getCurrentUser().getObjectId(), type, id);
    }

    /**
     * Delegates with a null subId, so the URI ends at the id segment.
     */
    public static Uri getPublicViewUri(String userType, String userId, String type, String id) {
        return getPublicViewUri(userType, userId, type, id, null);
    }

    /**
     * Produces publicview/{userType}/{userId}/{type}/{id}. navigateToPublicViewActivity reads
     * index 3 and opens only "school" and "class".
     */
    public static Uri getPublicViewUri(String userType, String userId, String type, String id, String subId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("publicview").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        // A subId is appended only when non-null, so callers can omit index 5 entirely instead of
        // writing a placeholder.
        if (subId != null) {
            uri = uri.buildUpon().appendPath(subId).build();
        }

        return uri;
    }

    /**
     * Context defaults to the current Parse user, which must be logged in.
     */
    public static Uri getProfileUri(String type, String id) {
        return getProfileUri("user", ParseUser.getCurrentUser().getObjectId(), type, id);
    }

    public static Uri getProfileUri(String userType, String userId, String type, String id) {
        return getProfileUri(userType, userId, type, id, null);
    }


    /**
     * Produces profile/{userType}/{userId}/{type}/{id}[/{pathValue}]. A non-null pathValue lands
     * at index 5 and also becomes part of the navKey checked against ActivityNavMap.
     */
    public static Uri getProfileUri(String userType, String userId, String type, String id, String pathValue) {
        Uri uri = BASE_PATH.buildUpon().appendPath("profile").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        if (pathValue != null) {
            uri = uri.buildUpon().appendPath(pathValue).build();
        }

        return uri;
    }

    /**
     * Produces invite/student/{kidId}/{guardianId} with a fixed "student" context type at index 1.
     */
    public static Uri getInviteGuardianUri(String kidId, String guardianId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("invite").build();

        uri = uri.buildUpon().appendPath("student").build();

        uri = uri.buildUpon().appendPath(kidId).build();

        uri = uri.buildUpon().appendPath(guardianId).build();

        return uri;
    }

    /**
     * Produces feed/{feedId}/sendsms; the feed id is at index 1, unlike the builders that put a
     * type there.
     */
    public static Uri getSendSmsForFeedUri(String feedId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("feed").build();

        uri = uri.buildUpon().appendPath(feedId).build();

        uri = uri.buildUpon().appendPath("sendsms").build();

        return uri;
    }

    /**
     * Uses the current Parse user as context, which needs a logged-in user. For example,
     * ("school","s1") gives dashboard/user/{currentUserId}/school/s1, and navigateToDashboard
     * opens SchoolDashboardActivity for it.
     */
    public static Uri getDashboardUri(String type, String id) {
        return getDashboardUri("user", ParseUser.getCurrentUser().getObjectId(), type, id);
    }

    public static Uri getDashboardUri(String userType, String userId, String type, String id) {
        return getDashboardUri(userType, userId, type, id, null);
    }

    /**
     * Delegates to the five-argument V2 form with no trailing segment.
     */
    public static Uri getDashboardUriV2(String userType, String userId, String type, String id) {
        return getDashboardUriV2(userType, userId, type, id, null);
    }

    /**
     * The trailing pathValue at index 5 is optional. When present, navigateToDashboard still picks
     * the activity from the type at index 3 alone.
     */
    public static Uri getDashboardUri(String userType, String userId, String type, String id, String pathValue) {
        Uri uri = BASE_PATH.buildUpon().appendPath("dashboard").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        if (pathValue != null) {
            uri = uri.buildUpon().appendPath(pathValue).build();
        }

        return uri;
    }

    /**
     * Same layout as getDashboardUri under the action "dashboardV2", which navigateToUri does not
     * match in its action chain.
     */
    public static Uri getDashboardUriV2(String userType, String userId, String type, String id, String pathValue) {
        Uri uri = BASE_PATH.buildUpon().appendPath("dashboardV2").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        if (pathValue != null) {
            uri = uri.buildUpon().appendPath(pathValue).build();
        }

        return uri;
    }


    /**
     * Produces options/{context}/{type}/{id}, with the current Parse user as the default context.
     */
    public static Uri getOptionsUri(String type, String id) {
        return getOptionsUri("user", ParseUser.getCurrentUser().getObjectId(), type, id);
    }

    public static Uri getOptionsUri(String userType, String userId, String type, String id) {
        return getOptionsUri(userType, userId, type, id, null);
    }

    public static Uri getOptionsUri(String userType, String userId, String type, String id, String pathValue) {
        Uri uri = BASE_PATH.buildUpon().appendPath("options").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        if (pathValue != null) {
            uri = uri.buildUpon().appendPath(pathValue).build();
        }

        return uri;
    }

    /**
     * Delegates with a null folder, which is still passed to appendPath below.
     */
    public static Uri getContentUri(String action, String userType, String userId, String type, String id) {
        return getContentUri(action, userType, userId, type, id, null);
    }

    public static Uri getContentUri(String action, String userType, String userId, String type, String id,
                                    String folder) {
        // Unlike the other builders, the action segment here comes from the caller. The caller's
        // action alone therefore decides which navigateToUri branch, if any, receives the result.
        Uri uri = BASE_PATH.buildUpon().appendPath(action).build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(folder).build();

        return uri;
    }

    /**
     * Produces create/{userType}/{userId}/{type}/{id}/{groupId}. The groupId lands at index 5,
     * which navigateToCreateEntity reads as the kind of entity to create; for example, "class"
     * with type "school" opens ClassCreateActivity.
     */
    public static Uri getCreateUri(String userType, String userId, String type, String id, String groupId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("create").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(groupId).build();

        return uri;
    }

    /**
     * Context defaults to the current Parse user. The four-argument form ends at index 4, so
     * navigateToAddActivity sees an empty action and decides by type alone.
     */
    public static Uri getAddUri(String type, String id) {
        return getAddUri("user", ParseUser.getCurrentUser().getObjectId(), type, id);
    }

    public static Uri getAddUri(String userType, String userId, String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("add").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * The extra path at index 5 refines the add screen; for example, type "class" with path
     * "student" opens AddStudentsActivity.
     */
    public static Uri getAddUri(String userType, String userId, String type, String id, String path) {
        Uri uri = BASE_PATH.buildUpon().appendPath("add").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(path).build();

        return uri;
    }

    /**
     * Uses the current Parse user as the context, and so needs a logged-in user.
     */
    public static Uri getManageUri(String type, String id) {
        return getManageUri("user", ParseUser.getCurrentUser().getObjectId(), type, id);
    }

    /**
     * Fills index 5 with the literal "user". navigateToManageEntity therefore skips the "students"
     * branches and chooses ConnectionEditActivity by type; for example, ("school","s1") ends in
     * manage/user/{uid}/school/s1/user.
     */
    public static Uri getManageUri(String userType, String userId, String type, String id) {
        return getManageUri(userType, userId, type, id, "user");
    }

    /**
     * The path segment at index 5 selects the student-management screens when it is "students" or
     * "students_archive".
     */
    public static Uri getManageUri(String userType, String userId, String type, String id, String path) {
        Uri uri = BASE_PATH.buildUpon().appendPath("manage").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(path).build();

        return uri;
    }

    /**
     * Produces delete/{userType}/{userId}/{type}/{id}; "delete" has no branch in navigateToUri.
     */
    public static Uri getDeleteUri(String userType, String userId, String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("delete").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * Reuses the "profile" action with "delete" at index 3. navigateToProfile reads index 3 as the
     * type, matches neither "school" nor "class", and starts nothing.
     */
    public static Uri getObjectDeleteUri(String userType, String userId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("profile").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath("delete").build();

        return uri;
    }

    /**
     * Produces billentry/bill/{entryId}/update/paidstatus. Index 5 is absent, so
     * navigateToFeeEntryActivity finds no action and starts nothing for it.
     */
    public static Uri getFeePaidByUpdateUri(String entryId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("billentry").build();

        uri = uri.buildUpon().appendPath("bill").build();

        uri = uri.buildUpon().appendPath(entryId).build();

        uri = uri.buildUpon().appendPath("update").build();

        uri = uri.buildUpon().appendPath("paidstatus").build();

        return uri;
    }

    /**
     * Same billentry/bill prefix with the kidId at index 2 and send/reminder after it. This path
     * also ends at index 4.
     */
    public static Uri getFeeReminderUri(String kidId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("billentry").build();

        uri = uri.buildUpon().appendPath("bill").build();

        uri = uri.buildUpon().appendPath(kidId).build();

        uri = uri.buildUpon().appendPath("send").build();

        uri = uri.buildUpon().appendPath("reminder").build();

        return uri;
    }

    /**
     * Produces review/school/{schoolId}/null/create; the "review" branch of navigateToUri opens
     * ReviewDashboardActivity for it.
     */
    public static Uri getReviewCreateUri(String schoolId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("review").build();

        uri = uri.buildUpon().appendPath("school").build();

        uri = uri.buildUpon().appendPath(schoolId).build();

        // The literal "null" fills index 3, so "create" lands at index 4, the position getId
        // reads.
        uri = uri.buildUpon().appendPath("null").build();

        uri = uri.buildUpon().appendPath("create").build();

        return uri;
    }

    /**
     * Builds a manage URI with the current Parse user as context and the default "user" path.
     * navigateToUri therefore dispatches it through navigateToManageEntity.
     */
    public static Uri getAnnouncementUri(String type, String id) {
        return getManageUri("user", ParseUser.getCurrentUser().getObjectId(), type, id);
    }

    /**
     * Produces chatdashboardV2/{userType}/{userId}/{type}/{id}, which opens ChatDashboardActivity.
     */
    public static Uri getChatDashboardUri(String userType, String userId, String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("chatdashboardV2").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * Produces review/school/{schoolId}, the three-segment form that also reaches
     * ReviewDashboardActivity.
     */
    public static Uri getReviewDashboardUri(String schoolId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("review").build();

        uri = uri.buildUpon().appendPath("school").build();

        uri = uri.buildUpon().appendPath(schoolId).build();

        return uri;
    }

    /**
     * Produces holidays/{userType}/{userId}/{type}/{id}, which navigateToUri opens as
     * HolidaysDashboardActivity.
     */
    public static Uri getHolydaysUri(String userType, String userId, String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("holidays").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * Adds an optional "isAdmin" marker after the id when the flag is set.
     */
    public static Uri getHolydaysUri(String userType, String userId, String type, String id,
                                     boolean isAdmin) {
        Uri uri = BASE_PATH.buildUpon().appendPath("holidays").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        // The admin flag is carried only by whether the segment exists at index 5. When false, the
        // URI matches the four-argument form exactly; when true, navKey becomes
        // "holidays_isAdmin", which is not in the map, so the "holidays" branch still applies.
        if (isAdmin) {
            uri = uri.buildUpon().appendPath("isAdmin").build();
        }

        return uri;
    }

    /**
     * Produces announcements/{userType}/{userId}/{type}/{id}. navigateToAnnouncementsActivity
     * opens AnnouncementsActivity only for the types school, group and class.
     */
    public static Uri getAnnouncementUri(String userType, String userId, String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("announcements").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * Produces connection/{userType}/{userId}/{type}/{id}/{classId}, which opens
     * ConnectionActivity whatever the classId at index 5 holds.
     */
    public static Uri getConnectionUri(String userType, String userId, String type, String id, String classId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("connection").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    /**
     * Each array element becomes exactly one segment, because appendPath encodes a "/" inside an
     * element as %2F. For example, {"a/b"} yields one segment, whereas getUriFromPath would split
     * it into two.
     */
    public static Uri getUriFromSubPaths(String[] paths) {
        Uri uri = BASE_PATH;

        for (String path : paths) {
            uri = uri.buildUpon().appendPath(path).build();
        }

        return uri;
    }

    /**
     * Returns BASE_PATH unchanged when the path is null or empty, so getAction on the result
     * returns null and navigateToUri does nothing.
     */
    public static Uri getUriFromPath(String path) {
        if ((path != null) && (!path.isEmpty())) {
            Uri uri = BASE_PATH;

            // Splitting on "/" turns "dashboard/user/u1" into three segments. Each piece is then
            // encoded by appendPath, so characters such as "?" stay in the path and do not start a
            // query.
            for (String subPath : path.split("/")) {
                uri = uri.buildUpon().appendPath(subPath).build();
            }

            return uri;
        }

        return BASE_PATH;
    }

    /* Path fragments */
    public static String getAction(Uri actionUri) {
        // These accessors fix the shared layout: index 0 is the action, 1 and 2 the context type
        // and id, 3 and 4 the type and id, and 5 to 8 the custom segments. Each returns null when
        // the URI is shorter than the index it reads.
        return getPathSegment(actionUri, 0);
    }

    public static String getCtxType(Uri actionUri) {
        return getPathSegment(actionUri, 1);
    }

    public static String getCtxId(Uri actionUri) {
        return getPathSegment(actionUri, 2);
    }

    public static String getType(Uri actionUri) {
        return getPathSegment(actionUri, 3);
    }

    public static String getId(Uri actionUri) {
        return getPathSegment(actionUri, 4);
    }

    public static String getCustomPath1(Uri actionUri) {
        return getPathSegment(actionUri, 5);
    }

    public static String getCustomPath2(Uri actionUri) {
        return getPathSegment(actionUri, 6);
    }

    public static String getCustomPath3(Uri actionUri) {
        return getPathSegment(actionUri, 7);
    }

    public static String getCustomPath4(Uri actionUri) {
        return getPathSegment(actionUri, 8);
    }

    /**
     * Reads segments from the decoded path list, so a segment built from "a b" comes back as "a
     * b".
     */
    public static String getPathSegment(Uri uri, int position) {
        List<String> pathSegments = uri.getPathSegments();

        // Positions past the end return null, which lets callers test for optional trailing
        // segments. For example, getCustomPath1 on the five-segment add/user/u1/class/c1 returns
        // null.
        if (position >= pathSegments.size()) {
            return null;
        }

        return pathSegments.get(position);
    }

    /* Uri query params */
    public static Uri addParam(Uri uri, String key, String value) {
        // A null URI passes straight through, so chains of addParam calls on null stay null
        // without throwing.
        if (uri == null) {
            return uri;
        }

        // appendQueryParameter adds a new entry even when the key exists, so a second call with
        // the same key leaves both values in the query.
        return uri.buildUpon().appendQueryParameter(key, value).build();
    }

    /**
     * Appends one encoded segment, returning null for a null URI like addParam.
     */
    public static Uri addPath(Uri uri, String value) {
        if (uri == null) {
            return uri;
        }

        return uri.buildUpon().appendPath(value).build();
    }

    /**
     * Returns null when the URI is null or the key is absent.
     */
    public static String getParamValue(Uri uri, String key) {
        if (uri == null) {
            return null;
        }

        String value = uri.getQueryParameter(key);

        // A value that is the literal text "null" is also returned as null. This undoes how
        // addParam writes a null value, so propertyId=null reads back as null.
        if ((value != null) && (value.equals("null"))) {
            return null;
        }

        return value;
    }

    /**
     * Returns the default for a null URI or a missing key.
     */
    public static boolean getBooleanParamValue(Uri uri, String key, boolean defaultValue) {
        if (uri == null) {
            return defaultValue;
        }

        // Android's getBooleanQueryParameter treats "false" and "0", ignoring case, as false and
        // any other present value as true. For example, hasDelete=false yields false.
        return uri.getBooleanQueryParameter(key, defaultValue);
    }

    /**
     * Returns a boxed Integer, taking the default when the URI is null or the key is absent.
     */
    public static Integer getIntParamValue(Uri uri, String key, int defaultValue) {
        if (uri == null) {
            return defaultValue;
        }

        String value = uri.getQueryParameter(key);
        Integer intValue = defaultValue;

        if(value != null) {
            // The raw value is parsed without the "null" mapping of getParamValue. A value such as
            // "null" or "abc" therefore throws NumberFormatException to the caller.
            intValue = Integer.valueOf(value);
        }

        return intValue;
    }

    public static Uri addCurrentTimeParamsToUri(Uri uri) {
        // Passes 0, so the time is sent without rounding.
        return addCurrentTimeParamsToUri(uri, 0);
    }

    public static Uri addCurrentTimeParamsToUri(Uri uri, int timeFraction) {
        Date currentDate = new Date();
        long utcTime = currentDate.getTime();
        // Date.getTimezoneOffset gives minutes as UTC minus local time, so a zone at UTC+5:30
        // yields -330.
        long timeZoneOffset = currentDate.getTimezoneOffset();
        // Converts minutes to milliseconds; for example, timeFraction 15 gives 900000.
        long fractionTime = timeFraction * 60 * 1000;

        if (fractionTime > 0) {
            // Integer division floors the time to a multiple of the fraction; for example, 1000000
            // ms with a fraction of 900000 becomes 900000. A fraction of 0 skips rounding and
            // avoids dividing by zero.
            utcTime = (utcTime / fractionTime) * fractionTime;
        }

        // Both values are written as decimal strings: epoch milliseconds under utcTime and offset
        // minutes under timeZoneOffset.
        uri = addParam(uri, "utcTime", String.valueOf(utcTime));
        uri = addParam(uri, "timeZoneOffset", String.valueOf(timeZoneOffset));

        return uri;
    }

    /* Handle native intents */
    public static boolean isIntentUri(Uri actionUri) {
        // A null URI counts as non-intent, so navigateToUri goes on to getAction, which then reads
        // segments of a null URI.
        if (actionUri == null) {
            return false;
        }

        String uriString = actionUri.toString();

        // The scheme text is searched anywhere in the full URI string, not just at its start.
        return (uriString.contains("mailto:") || uriString.contains("tel:"));
    }

    public static void navigateToIntentUri(Context context, Uri actionUri) {
        // A null URI starts nothing.
        if (actionUri == null) {
            return;
        }

        Intent intent = null;
        String uriString = actionUri.toString();

        // "mailto:" is tested first, so a string containing both markers opens ACTION_SENDTO.
        // ACTION_DIAL only fills in the dialer and places no call. startActivity throws
        // ActivityNotFoundException if no installed app handles the intent.
        if (uriString.contains("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO);
        } else if (uriString.contains("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    /* Navigate to application activity */
    public static void navigateToUri(Context context, Uri actionUri) {
        // Mail and phone URIs have none of the app path segments, so they must be handled before
        // any segment is read.
        if (isIntentUri(actionUri)) {
            navigateToIntentUri(context, actionUri);
            return;
        }

        // The action comes from index 0 and the optional qualifier from index 5; together they
        // form the map key.
        String action = getAction(actionUri);
        String customParam1 = getCustomPath1(actionUri);

        // BASE_PATH alone, or any URI with no path, has no action and is ignored.
        if (action == null) {
            return;
        }

        // For example, template/school/s1/null/null/select gives the key "template_select". A URI
        // with no index 5 uses the bare action as its key.
        String navKey = (customParam1 != null ? (action + "_" + customParam1) : action);

        // The map is checked before the action chain, so any action whose index-5 value matches a
        // key goes there. "template" itself has no branch below, so a template URI with an
        // unmapped index 5 starts nothing.
        if (ActivityNavMap.containsKey(navKey)) {
            navigateToActivity(context, ActivityNavMap.get(navKey), actionUri);
        } else if (action.equals("search")) {
            navigateToSearch(context, actionUri);
        } else if (action.equals("notifications")) {
            navigateToNotifications(context, actionUri);
        } else if (action.equals("profile")) {
            navigateToProfile(context, actionUri);
        } else if (action.equals("dashboard")) {
            navigateToDashboard(context, actionUri);
        } else if (action.equals("create")) {
            navigateToCreateEntity(context, actionUri);
        } else if (action.equals("manage")) {
            navigateToManageEntity(context, actionUri);
        } else if (action.equals("add")) {
            navigateToAddActivity(context, actionUri);
        } else if (action.equals("announcements")) {
            navigateToAnnouncementsActivity(context, actionUri);
        } else if (action.equals("conversation")) {
            navigateToConversationActivity(context, actionUri);
        } else if (action.equals("attendance")) {
            navigateToAttendanceActivity(context, actionUri);
        } else if (action.equals("connection")) {
            navigateToConnectionActivity(context, actionUri);
        } else if (action.equals("command")) {
            navigateToCommandActivity(context, actionUri);
        } else if (action.equals("editobject")) {
            navigateToEditObjectActivity(context, actionUri);
        } else if (action.equals("feedview")) {
            navigateToFeedViewActivity(context, actionUri);
        } else if (action.equals("publicview")) {
            navigateToPublicViewActivity(context, actionUri);
        } else if (action.equals("diary")) {
            // "diaryentry" shares the diary handler, which decides by the segment at index 8.
            navigateToDiaryActivity(context, actionUri);
        } else if (action.equals("diaryentry")) {
            navigateToDiaryActivity(context, actionUri);
        } else if (action.equals("bill")) {
            navigateToFeeViewActivity(context, actionUri);
        } else if (action.equals("billentry")) {
            navigateToFeeEntryActivity(context, actionUri);
        } else if (action.equals("chatdashboardV2")) {
            navigateToChatDashboardActivity(context, actionUri);
        } else if (action.equals("parents")) {
            navigateToParentsActivity(context, actionUri);
        } else if (action.equals("enquirydashboard")) {
            navigateToEnquiryDashboardActivity(context, actionUri);
        } else if (action.equals("enquirycreate")) {
            navigateToEnquiryCreateActivity(context, actionUri);
        } else if (action.equals("enquiryview")) {
            navigateToEnquiryViewActivity(context, actionUri);
        } else if (action.equals("review")) {
            navigateToReviewDashboardActivity(context, actionUri);
        } else if (action.equals("curriculumdashboard")) {
            navigateToCurriculumDashboardActivity(context, actionUri);
        } else if (action.equals("curriculumcreate")) {
            navigateToCurriculumCreateActivity(context, actionUri);
        } else if (action.equals("curriculumview")) {
            navigateToCurriculumViewActivity(context, actionUri);
        } else if (action.equals("curriculumtopic")) {
            navigateToCurriculumTopicViewActivity(context, actionUri);
        } else if (action.equals("websitedashboard")) {
            navigateToWebsiteDashboardActivity(context, actionUri);
        } else if (action.equals("websectionview")) {
            navigateToWebSectionViewActivity(context, actionUri);
        } else if (action.equals("websectionedit")) {
            navigateToWebSectionEditActivity(context, actionUri);
        } else if (action.equals("holidays")) {
            navigateToHolidaysDashboardActivity(context, actionUri);
        }
    }

    /* URI content */
    public static Uri getTemplateSelectUri(String schoolId) {
        // The two literal "null" segments keep "select" at index 5, so navigateToUri forms the key
        // "template_select" and opens TemplateSelectActivity.
        return getTemplateUri("school", schoolId, "null", "null", "select");
    }

    public static Uri getTemplateListUri(String schoolId, String schoolType) {
        // For example, ("s1","t") gives template/school/s1/template/t/list, whose key
        // "template_list" opens TemplateListActivity.
        return getTemplateUri("school", schoolId, "template", schoolType, "list");
    }

    public static Uri getTemplateCreateOrEditUri(String schoolId, String templateId,
                                                 String schoolType) {
        // The templateId fills index 3 and "create" lands at index 5, producing the key
        // "template_create" and TemplateCreateOrEditActivity.
        return getTemplateUri("school", schoolId, templateId, schoolType, "create");
    }

    /**
     * The action argument is always appended last, at index 5, because the preceding four segments
     * are always present.
     */
    public static Uri getTemplateUri(String userType, String userId, String type, String id,
                                     String action) {
        Uri uri = BASE_PATH.buildUpon().appendPath("template").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        uri = uri.buildUpon().appendPath(action).build();

        return uri;
    }

    /**
     * Produces websitedashboard/{userType}/{userId}/{type}/{id}, which opens
     * WebsiteDashboardActivity.
     */
    public static Uri getWebsiteDashboardUri(String userType, String userId, String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("websitedashboard").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    public static Uri getCustomDataUri(String action, String[] params) {
        // The action is joined to the base string with no separator, so it must begin with "/".
        // Otherwise it runs into the authority: "x" would make the host
        // "com.ixrevik.konnect.c1x".
        Uri uri = Uri.parse(BASE_PATH.toString() + action);

        // Each param becomes one encoded segment after whatever path the action string
        // contributed.
        for (String param : params) {
            uri = uri.buildUpon().appendPath(param).build();
        }

        return uri;
    }

    /* Activities */
    public static Uri getWebSectionViewUri(String userType, String userId, String type,
                                           String ownerId, String listItemId) {
        // Produces websectionview/{userType}/{userId}/websection/{type}; the literal "websection"
        // occupies index 3, so getType returns it and the section type moves to index 4.
        Uri uri = BASE_PATH.buildUpon().appendPath("websectionview").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath("websection").build();

        uri = uri.buildUpon().appendPath(type).build();

        // The parameters are added only when non-null; getParamValue returns null for both absence
        // and the literal "null". ownerId is stored under propertyPath and listItemId under
        // propertyId.
        if (ownerId != null) {
            uri = addParam(uri, "propertyPath", ownerId);
        }

        if(listItemId != null) {
            uri = addParam(uri, "propertyId", listItemId);
        }

        return uri;
    }

    public static Uri getWebSectionEditUri(String userType, String userId, String type,
                                           String ownerId, String listItemId) {
        // Identical layout to the view URI under the "websectionedit" action, which opens
        // EditWebSectionActivity.
        Uri uri = BASE_PATH.buildUpon().appendPath("websectionedit").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath("websection").build();

        uri = uri.buildUpon().appendPath(type).build();

        if (ownerId != null) {
            uri = addParam(uri, "propertyPath", ownerId);
        }

        if(listItemId != null) {
            uri = addParam(uri, "propertyId", listItemId);
        }

        return uri;
    }

    /**
     * Produces website/{userType}/{userId}/websection/{type}/{id}. "website" has no branch in
     * navigateToUri.
     */
    public static Uri getWebSectionServerUri(String userType, String userId, String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("website").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath("websection").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    public static Uri getWebSectionServerPathUri(String userType, String userId, String type, String id,
                                                 String propertyPath) {
        // Delegates with the list item, property type and list object type all null.
        return getWebSectionServerPathUri(userType, userId, type, id, propertyPath, null, null, null);
    }

    public static Uri getWebSectionServerPathUri(String userType, String userId, String type, String id,
                                                 String propertyPath, String listItemId) {
        // Delegates with the property type and list object type null.
        return getWebSectionServerPathUri(userType, userId, type, id, propertyPath, listItemId, null, null);
    }

    public static Uri getWebSectionServerPathUri(String userType, String userId, String type, String id,
                                                 String propertyPath, String listItemId,
                                                 String objectPid, String listObjectType) {
        // The literal "path" lands at index 5 and the id at index 6, so this form differs from
        // getWebSectionServerUri by one segment.
        Uri uri = BASE_PATH.buildUpon().appendPath("website").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath("websection").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath("path").build();

        uri = uri.buildUpon().appendPath(id).build();

        // Null values are sent as the literal "null", which getParamValue maps back to null
        uri = addParam(uri, "propertyPath", propertyPath);

        uri = addParam(uri, "propertyId", listItemId);

        // objectPid is stored under the key propertyType.
        uri = addParam(uri, "propertyType", objectPid);

        uri = addParam(uri, "listObjectType", listObjectType);

        return uri;
    }

    /**
     * Produces curriculumdashboard/{type}/{id}, which opens CurriculumDashboardActivity.
     */
    public static Uri getCurriculumDashboardUri(String type, String id) {
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculumdashboard").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(id).build();

        return uri;
    }

    /**
     * Produces curriculumcreate/{userType}/{userId}/{curriculumType}/{curriculumId}/{templateId}.
     * The templateId at index 5 also forms the map key "curriculumcreate_" plus that id.
     */
    public static Uri getCurriculumCreateUri(String userType, String userId, String curriculumType,
                                             String curriculumId, String templateId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculumcreate").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(curriculumType).build();

        uri = uri.buildUpon().appendPath(curriculumId).build();

        uri = uri.buildUpon().appendPath(templateId).build();

        return uri;
    }

    /**
     * Same layout under "curriculumview", which opens CurriculumModuleViewActivity.
     */
    public static Uri getCurriculumViewUri(String userType, String userId, String curriculumType,
                                           String curriculumId, String templateId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculumview").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(curriculumType).build();

        uri = uri.buildUpon().appendPath(curriculumId).build();

        uri = uri.buildUpon().appendPath(templateId).build();

        return uri;
    }

    /* Server URI */
    public static Uri getCurriculumUpdateDataUri(String userType, String userId, String curriculumType,
                                                 String curriculumId) {
        // The "curriculum" action has no branch in navigateToUri. This form carries the curriculum
        // id at index 4, while the create form ends at the type.
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculum").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(curriculumType).build();

        uri = uri.buildUpon().appendPath(curriculumId).build();

        return uri;
    }

    /**
     * getCurriculumCreateDataUri and getCurriculumDashboardDataUri produce the same path for the
     * same arguments.
     */
    public static Uri getCurriculumCreateDataUri(String userType, String userId, String curriculumType) {
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculum").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(curriculumType).build();

        return uri;
    }

    public static Uri getCurriculumDashboardDataUri(String userType, String userId, String curriculumType) {
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculum").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(curriculumType).build();

        return uri;
    }

    public static Uri getCurriculumTopicDataUri(String userType, String userId, String curriculumType,
                                                String curriculumId, String topicId) {
        // The literal "topic" at index 1 shifts every later argument one position right compared
        // with getCurriculumTopicUri.
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculum").build();

        uri = uri.buildUpon().appendPath("topic").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(curriculumType).build();

        uri = uri.buildUpon().appendPath(curriculumId).build();

        uri = uri.buildUpon().appendPath(topicId).build();

        return uri;
    }

    /**
     * Produces curriculumtopic/{userType}/{userId}/{curriculumType}/{curriculumId}/{topicId},
     * which opens CurriculumTopicViewActivity.
     */
    public static Uri getCurriculumTopicUri(String userType, String userId, String curriculumType,
                                            String curriculumId, String topicId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("curriculumtopic").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(curriculumType).build();

        uri = uri.buildUpon().appendPath(curriculumId).build();

        uri = uri.buildUpon().appendPath(topicId).build();

        return uri;
    }

    /**
     * The two-argument form uses the "enquirydashboard" action and opens EnquiryDashboardActivity;
     * the four-argument overload uses "enquiry" instead.
     */
    public static Uri getEnquiryDashboardUri(String userType, String userId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquirydashboard").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        return uri;
    }

    /**
     * The "enquirycreate" action opens EnquiryCreateActivity for both the two- and four-argument
     * forms.
     */
    public static Uri getEnquiryCreateUri(String userType, String userId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquirycreate").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        return uri;
    }

    public static Uri getEnquiryCreateUri(String userType, String userId, String dataType, String dataId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquirycreate").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(dataType).build();

        uri = uri.buildUpon().appendPath(dataId).build();

        return uri;
    }

    /**
     * Produces enquiryview/{userType}/{userId}/{dataType}, which opens EnquiryViewActivity.
     */
    public static Uri getEnquiryViewUri(String userType, String userId, String dataType) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquiryview").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(dataType).build();

        return uri;
    }

    public static Uri getEnquiryUpdateUri(String userType, String userId, String dataId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquiry").build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(dataId).build();

        return uri;
    }

    public static Uri getEnquiryDashboardUri(String userType, String userId, String userRole,
                                             String classId) {
        // Under the "enquiry" action, which navigateToUri does not match, the role and class id
        // occupy indices 3 and 4.
        Uri uri = BASE_PATH.buildUpon().appendPath("enquiry").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(userRole).build();

        uri = uri.buildUpon().appendPath(classId).build();

        return uri;
    }

    /**
     * The literal "export" sits at index 4 and the enquiryId at index 5.
     */
    public static Uri getEnquiryExportUri(String userType, String userId, String type, String enquiryId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquiry").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath("export").build();

        uri = uri.buildUpon().appendPath(enquiryId).build();

        return uri;
    }

    /**
     * This three-argument form uses "enquiry" rather than "enquirycreate", so it does not reach
     * EnquiryCreateActivity through navigateToUri.
     */
    public static Uri getEnquiryCreateUri(String userType, String userId, String dataType) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquiry").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath(dataType).build();

        return uri;
    }

    /**
     * A second "enquiry" literal sits at index 3, followed by the type and the enquiryId.
     */
    public static Uri getEnquiryUpdateUri(String userType, String userId, String type, String enquiryId) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquiry").build();

        uri = uri.buildUpon().appendPath(userType).build();

        uri = uri.buildUpon().appendPath(userId).build();

        uri = uri.buildUpon().appendPath("enquiry").build();

        uri = uri.buildUpon().appendPath(type).build();

        uri = uri.buildUpon().appendPath(enquiryId).build();

        return uri;
    }

    /**
     * Produces enquiry/{type0}/{id0}.
     */
    public static Uri getEnquiryDataUri(String type0, String id0) {
        Uri uri = BASE_PATH.buildUpon().appendPath("enquiry").build();

        uri = uri.buildUpon().appendPath(type0).build();

        uri = uri.buildUpon().appendPath(id0).build();

        return uri;
    }

    /**
     * Produces holiday/school/{id0}/get under the singular "holiday" action, which differs from
     * the "holidays" action that navigateToUri matches.
     */
    public static Uri getHolidayDashboardUri(String id0) {
        Uri uri = BASE_PATH.buildUpon().appendPath("holiday").build();

        uri = uri.buildUpon().appendPath("school").build();

        uri = uri.buildUpon().appendPath(id0).build();

        uri = uri.buildUpon().appendPath("get").build();

        return uri;
    }

    /**
     * Same prefix as the dashboard form with "update" at index 3.
     */
    public static Uri getHolidayUpadteUri(String id0) {
        Uri uri = BASE_PATH.buildUpon().appendPath("holiday").build();

        uri = uri.buildUpon().appendPath("school").build();

        uri = uri.buildUpon().appendPath(id0).build();

        uri = uri.buildUpon().appendPath("update").build();

        return uri;
    }

    /* Navigation Map */
    private static HashMap<String, Class<?>> ActivityNavMap = new HashMap<String, Class<?>>() {{
            // Keys are the action joined by "_" to the segment at index 5, matching navKey in
            // navigateToUri; values are the activity classes to start. "template_select" and
            // "template_edit" both map to TemplateSelectActivity.
            put("template_select", TemplateSelectActivity.class);
            put("template_list", TemplateListActivity.class);
            put("template_edit", TemplateSelectActivity.class);
            put("template_create", TemplateCreateOrEditActivity.class);
        }};

    /* Navigation methods */
    public static void navigateToActivity(Context context, Class<?> cls, Uri actionUri) {
        // The explicit class targets one app activity, and the full URI goes along as the Intent's
        // data so the activity can read the same segments and query parameters.
        Intent intent = new Intent(context, cls);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToEnquiryDashboardActivity(Context context, Uri actionUri) {
        // All remaining navigateTo methods end the same way, starting one fixed activity with the
        // URI as its data.
        navigateToActivity(context, EnquiryDashboardActivity.class, actionUri);
    }

    public static void navigateToCurriculumDashboardActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, CurriculumDashboardActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToCurriculumCreateActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, CurriculumCreateActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToCurriculumViewActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, CurriculumModuleViewActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToWebsiteDashboardActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, WebsiteDashboardActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToWebSectionEditActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, EditWebSectionActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToWebSectionViewActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, WebSectionViewActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToCurriculumTopicViewActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, CurriculumTopicViewActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToReviewDashboardActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, ReviewDashboardActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToEnquiryCreateActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, EnquiryCreateActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToEnquiryViewActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, EnquiryViewActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToChatDashboardActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, ChatDashboardActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToCommandActivity(Context context, Uri actionUri) {
        // The command name comes from index 1, as written by getCommandUri. A URI with no index 1
        // makes type null, and the equals call would then throw.
        String type = getPathSegment(actionUri, 1);

        // Only "logout" has an effect; any other command is ignored. For logout, context must be
        // an Activity, because it is cast in order to finish the current screen after the login
        // screen is started.
        if (type.equals("logout")) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            intent.setData(actionUri);
            context.startActivity(intent);

            ((Activity) context).finish();
        }
    }

    public static void navigateToEditObjectActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, EditObjectActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToConnectionActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, ConnectionActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToConversationActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToFeedViewActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, FeedViewActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToAttendanceActivity(Context context, Uri actionUri) {
        Intent intent = new Intent(context, AttendanceActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToSearch(Context context, Uri actionUri) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToNotifications(Context context, Uri actionUri) {
        Intent intent = new Intent(context, NotificationsActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToFeeViewActivity(Context context, Uri actionUri) {
        // Index 1 holds the context type and index 3 the verb. A URI whose verb is "get" but which
        // has no index 1 would throw on the equals call below.
        String user0Type = NavigationHelper.getCtxType(actionUri);
        String action = NavigationHelper.getPathSegment(actionUri, 3);
        Intent intent = null;

        // With "get", the context type picks the dashboard: school, class, student or fee. Other
        // types leave intent null and start nothing.
        if ((action != null) && (action.equals("get"))) {
            if (user0Type.equals("school")) {
                intent = new Intent(context, FeeSchoolDashboardActivity.class);
            } else if (user0Type.equals("class")) {
                intent = new Intent(context, FeeClassDashboardActivity.class);
            } else if (user0Type.equals("student")) {
                // Students split on the classId query parameter. For example,
                // bill/student/k1/get?classId=c1 opens FeeStudentDashboardActivity, while the same
                // URI without classId, or with classId=null, opens FeeKidDashboardActivity.
                String classId = NavigationHelper.getParamValue(actionUri, "classId");

                if (classId != null) {
                    intent = new Intent(context, FeeStudentDashboardActivity.class);
                } else {
                    intent = new Intent(context, FeeKidDashboardActivity.class);
                }
            } else if (user0Type.equals("fee")) {
                intent = new Intent(context, FeeItemDashboardActivity.class);
            }
        } else if ((action != null) && (action.equals("create"))) {
            intent = new Intent(context, FeeItemCreateActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToFeeEntryActivity(Context context, Uri actionUri) {
        // The verb comes from index 5; "create" and "update" both open FeeItemCreateActivity,
        // "get" opens FeeItemDashboardActivity, and a missing or other value starts nothing.
        String action = NavigationHelper.getPathSegment(actionUri, 5);
        Intent intent = null;

        if ((action != null) && (action.equals("create"))) {
            intent = new Intent(context, FeeItemCreateActivity.class);
        } else if ((action != null) && (action.equals("update"))) {
            intent = new Intent(context, FeeItemCreateActivity.class);
        } else if ((action != null) && (action.equals("get"))) {
            intent = new Intent(context, FeeItemDashboardActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToDiaryActivity(Context context, Uri actionUri) {
        // Index 8 holds the verb in both diary layouts. The three accepted verbs all open
        // CreateDiaryEntryActivity; any other value or a shorter URI starts nothing.
        String action = NavigationHelper.getCustomPath4(actionUri);
        Intent intent = null;

        if ((action != null) && (action.equals("add"))) {
            intent = new Intent(context, CreateDiaryEntryActivity.class);
        } else if ((action != null) && (action.equals("update"))) {
            intent = new Intent(context, CreateDiaryEntryActivity.class);
        } else if ((action != null) && (action.equals("activity"))) {
            intent = new Intent(context, CreateDiaryEntryActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToParentsActivity(Context context, Uri actionUri) {
        // Both parents builders end here whatever their segments hold.
        Intent intent = new Intent(context, KidGuardiansActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }

    public static void navigateToAddActivity(Context context, Uri actionUri) {
        // The type comes from index 3; a URI shorter than four segments gives null here and the
        // equals calls below would throw.
        String user0Type = NavigationHelper.getType(actionUri);
        String action = NavigationHelper.getCustomPath1(actionUri);

        // A missing index 5 becomes "" so the action comparisons can run without null checks.
        if (action == null) {
            action = "";
        }

        Intent intent = null;

        // Order matters: the class+student and class+attendance tests must precede the plain
        // "class" test, which would otherwise send them to ConnectionAddActivity. Every other
        // listed combination also opens ConnectionAddActivity.
        if (user0Type.equals("school")) {
            intent = new Intent(context, ConnectionAddActivity.class);
        } else if (user0Type.equals("group")) {
            intent = new Intent(context, ConnectionAddActivity.class);
        } else if (user0Type.equals("class") && action.equals("student")) {
            intent = new Intent(context, AddStudentsActivity.class);
        } else if (user0Type.equals("class") && action.equals("attendance")) {
            intent = new Intent(context, ViewAttendanceActivity.class);
        } else if (user0Type.equals("franchise") && action.equals("school")) {
            intent = new Intent(context, ConnectionAddActivity.class);
        } else if (user0Type.equals("class")) {
            intent = new Intent(context, ConnectionAddActivity.class);
        } else if (user0Type.equals("franchise")) {
            intent = new Intent(context, ConnectionAddActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToManageEntity(Context context, Uri actionUri) {
        // Reads the context type from index 1, the managed type from index 3 and the action from
        // index 5. Index 3 must be present or the equals calls throw.
        String user0Type = NavigationHelper.getCtxType(actionUri);
        String user1Type = NavigationHelper.getType(actionUri);
        String action = NavigationHelper.getCustomPath1(actionUri);

        if (action == null) {
            action = "";
        }

        Intent intent = null;

        // The "students" and "students_archive" actions are tested before the type-only branches.
        // For example, manage/user/u1/school/s1/students opens EditSchoolStudentsActivity, while
        // the default "user" path falls through to ConnectionEditActivity.
        if (user1Type.equals("class") && action.equals("students")) {
            intent = new Intent(context, EditClassStudentsActivity.class);
        } else if (user1Type.equals("school") && action.equals("students")) {
            intent = new Intent(context, EditSchoolStudentsActivity.class);
        } else if (user1Type.equals("school") && action.equals("students_archive")) {
            intent = new Intent(context, ArchiveStudentsActivity.class);
        } else if (user0Type.equals("franchise") && user1Type.equals("school")) {
            intent = new Intent(context, ConnectionEditActivity.class);
        } else if (user1Type.equals("school")) {
            intent = new Intent(context, ConnectionEditActivity.class);
        } else if (user1Type.equals("group")) {
            intent = new Intent(context, ConnectionEditActivity.class);
        } else if (user1Type.equals("class")) {
            intent = new Intent(context, ConnectionEditActivity.class);
        } else if (user1Type.equals("franchise")) {
            intent = new Intent(context, ConnectionEditActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToCreateEntity(Context context, Uri actionUri) {
        // Reads the parent type from index 3 and the kind to create from index 5, the groupId slot
        // of getCreateUri; the type must be present for the equals calls below.
        String user1Type = NavigationHelper.getType(actionUri);
        String action = NavigationHelper.getCustomPath1(actionUri);

        if (action == null) {
            action = "";
        }

        Intent intent = null;

        // "announcement" wins for any type. After it, school+class and school+group are matched
        // before the type-independent tests, though they resolve to the same activities as "class"
        // and "group" alone.
        if ((action != null) && (action.equals("announcement"))) {
            intent = new Intent(context, AnnouncementsCreateActivity.class);
        } else if (user1Type.equals("school") && action.equals("class")) {
            intent = new Intent(context, ClassCreateActivity.class);
        } else if (user1Type.equals("school") && action.equals("group")) {
            intent = new Intent(context, GroupCreateActivity.class);
        } else if (action.equals("school")) {
            intent = new Intent(context, SchoolCreateActivity.class);
        } else if (user1Type.equals("franchise") && action.equals("group")) {
            intent = new Intent(context, GroupCreateActivity.class);
        } else if (action.equals("group")) {
            intent = new Intent(context, GroupCreateActivity.class);
        } else if (action.equals("student")) {
            intent = new Intent(context, KidCreateActivity.class);
        } else if (action.equals("class")) {
            intent = new Intent(context, ClassCreateActivity.class);
        } else if (action.equals("franchise")) {
            intent = new Intent(context, FranchiseCreateActivity.class);
        } else if (action.equals("feed")) {
            intent = new Intent(context, FeedsCreateActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToDashboard(Context context, Uri actionUri) {
        // Only the type at index 3 picks the dashboard; the index-5 value is read but does not
        // affect the choice. Index 3 must be present, and an unlisted type starts nothing.
        String user1Type = NavigationHelper.getType(actionUri);
        String action = NavigationHelper.getCustomPath1(actionUri);
        Intent intent = null;

        // For example, dashboard/user/u1/student/k1 opens KidDashboardActivity, and the type "fee"
        // opens FeeSchoolDashboardActivity.
        if (user1Type.equals("user")) {
            intent = new Intent(context, UserProfileActivity.class);
        } else if (user1Type.equals("school")) {
            intent = new Intent(context, SchoolDashboardActivity.class);
        } else if (user1Type.equals("group")) {
            intent = new Intent(context, GroupDashboardActivity.class);
        } else if (user1Type.equals("student")) {
            intent = new Intent(context, KidDashboardActivity.class);
        } else if (user1Type.equals("class")) {
            intent = new Intent(context, ClassDashboardActivity.class);
        } else if (user1Type.equals("franchise")) {
            intent = new Intent(context, FranchiseDashboardActivity.class);
        } else if (user1Type.equals("fee")) {
            intent = new Intent(context, FeeSchoolDashboardActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToPublicViewActivity(Context context, Uri actionUri) {
        // Only "school" and "class" at index 3 open a public view; any other type starts nothing.
        String user1Type = NavigationHelper.getType(actionUri);
        String action = NavigationHelper.getCustomPath1(actionUri);
        Intent intent = null;

        if (user1Type.equals("school")) {
            intent = new Intent(context, SchoolPublicViewActivity.class);
        } else if (user1Type.equals("class")) {
            intent = new Intent(context, ClassPublicViewActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToProfile(Context context, Uri actionUri) {
        // Maps the same two types to the same activities as navigateToPublicViewActivity, so
        // profile and publicview URIs reach the same screens.
        String user1Type = NavigationHelper.getType(actionUri);
        String action = NavigationHelper.getCustomPath1(actionUri);
        Intent intent = null;

        if (user1Type.equals("school")) {
            intent = new Intent(context, SchoolPublicViewActivity.class);
        } else if (user1Type.equals("class")) {
            intent = new Intent(context, ClassPublicViewActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToAnnouncementsActivity(Context context, Uri actionUri) {
        // The three accepted types all open AnnouncementsActivity; the context type read from
        // index 1 does not affect the choice.
        String user0Type = NavigationHelper.getCtxType(actionUri);
        String user1Type = NavigationHelper.getType(actionUri);
        Intent intent = null;

        if (user1Type.equals("school")) {
            intent = new Intent(context, AnnouncementsActivity.class);
        } else if (user1Type.equals("group")) {
            intent = new Intent(context, AnnouncementsActivity.class);
        } else if (user1Type.equals("class")) {
            intent = new Intent(context, AnnouncementsActivity.class);
        }

        if (intent != null) {
            intent.setData(actionUri);
            context.startActivity(intent);
        }
    }

    public static void navigateToHolidaysDashboardActivity(Context context, Uri actionUri) {
        // Both holidays forms, with or without the isAdmin segment, open the same activity.
        Intent intent = new Intent(context, HolidaysDashboardActivity.class);
        intent.setData(actionUri);
        context.startActivity(intent);
    }
}
