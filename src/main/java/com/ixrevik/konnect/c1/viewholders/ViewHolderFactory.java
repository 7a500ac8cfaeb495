/*
 * Maps integer view types to RecyclerView view holder construction, and maps view holder class
 * simple names back to those integers. A caller first turns a holder's simple class name into an
 * int with getViewType, which reads a static HashMap filled once when the class is initialized.
 * The adapter hands that int back to create, whose switch calls the matching class's static
 * createViewHolder with the context, parent and click listener. The int constants are the only
 * link between the two directions, so a holder's map entry and its switch case must name the same
 * constant and the same class. Unknown names give -1, and ints with no case give null.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.framework.OnItemClickListener;

import java.util.HashMap;

/**
 * Holds only static members and is used without an instance. Its state is the constant table and
 * the name-to-type map, both set during class initialization and only read afterward by the code
 * shown. Adding a holder means adding three things together: a constant, a case in create and an
 * entry in mViewTypeMap.
 */
public class ViewHolderFactory {

    //ViewHolderFactory Constants
    static final int SCHOOL_CARD_VIEW_HOLDER = 1001;
    /**
     * The view-type constants are package-private compile-time constants, so the switch in create
     * can use them as case labels and other classes in this package can read them directly. Values
     * are not declared in numeric order and have gaps: 1005, 1011, 1015 and 1017 are never
     * declared. A new constant must use a number no other constant uses, because two case labels
     * with the same value stop create from compiling. None of the values is negative, which leaves
     * -1 free to mean not found in getViewType.
     */
    static final int KID_CARD_VIEW_HOLDER = 1002;
    static final int KID_BASIC_CARD_VIEW_HOLDER = 1003;
    static final int KID_TEACHER_CARD_VIEW_HOLDER = 1004;
    static final int DEFAULT_LISTITEM_VIEW_HOLDER = 1000;
    /**
     * 500 is the only value below 1000. create and mViewTypeMap still treat it like any other
     * value and pair it with PlaceholderCardViewHolder, so its position in the list and its lower
     * number have no special meaning in the shown code.
     */
    static final int PLACEHOLDER_CARD_VIEW_HOLDER = 500;
    static final int CONTACT_CARD_VIEW_HOLDER = 1006;
    static final int HEADER_VALUE_CARD_VIEW_HOLDER = 1007;
    static final int KID_ACADEMIC_CARD_VIEW_HOLDER = 1008;
    static final int KID_PERSONAL_CARD_VIEW_HOLDER = 1009;
    static final int KID_MEDICAL_CARD_VIEW_HOLDER = 1010;
    static final int CLASS_CARD_VIEW_HOLDER = 1012;
    static final int SIMPLE_NOTIFICATION_VIEW_HOLDER = 1013;
    static final int DEFAULT_SELECTABLE_LISTITEM_VIEW_HOLDER = 1014;
    static final int CONNECTION_EDIT_LISTITEM_VIEW_HOLDER = 1016;
    static final int SCHOOL_GROUP_CARD_VIEW_HOLDER = 1018;
    static final int DEFAULT_REMOVABLE_LISTITEM_VIEW_HOLDER = 1019;
    static final int CLASS_STUDENT_EDIT_LIST_ITEM_VIEW_HOLDER = 1020;
    /**
     * 1122 is declared beside the class-student edit constant, not in numeric order. Only the
     * value matters to create and getViewType, so moving the declaration changes nothing, but
     * changing the number changes the type the adapter sees for every archive row.
     */
    static final int CLASS_STUDENT_ARCHIVE_LIST_ITEM_VIEW_HOLDER = 1122;
    static final int KID_ACADEMIC_DETAILS_VIEW_HOLDER = 1021;
    static final int KID_PERSONAL_DETAILS_VIEW_HOLDER = 1022;
    static final int KID_MEDICAL_DETAILS_VIEW_HOLDER = 1023;
    static final int ATTENDANCE_SELECTION_CARD_VIEW_HOLDER = 1024;
    static final int EDIT_TEXT_LIST_ITEM_VIEW_HOLDER = 1025;
    static final int MESSAGE_LISTITEM_VIEW_HOLDER = 1026;
    static final int ANNOUNCEMENT_ITEM_VIEW_HOLDER = 1027;
    static final int ATTENDANCE_DASHBOARD_CARD_VIEW_HOLDER = 1028;
    /**
     * 1031 is declared next to 1028 although 1029 and 1030 follow it. It is a separate type from
     * ATTENDANCE_DASHBOARD_CARD_VIEW_HOLDER, so the edit card and the plain dashboard card get
     * different holders and are not recycled into each other's rows.
     */
    static final int ATTENDANCE_DASHBOARD_EDIT_CARD_VIEW_HOLDER = 1031;
    static final int EDIT_OPTIONS_LIST_ITEM_VIEW_HOLDER = 1029;
    static final int DEFAULT_SQUARE_ITEM_VIEW_HOLDER = 1030;
    static final int FEED_PREVIEW_ITEM_VIEW_HOLDER = 1032;
    /**
     * The three feed-preview types are distinct values, 1032, 1119 and 1120. Because of that the
     * adapter can report a different type per row, and RecyclerView keeps each kind in its own
     * recycle pool instead of rebinding one holder class for all three.
     */
    static final int VIDEO_FEED_PREVIEW_ITEM_VIEW_HOLDER = 1119;
    static final int PDF_FEED_PREVIEW_ITEM_VIEW_HOLDER = 1120;
    static final int FEATURE_DETAILS_VIEW_HOLDER = 1033;
    static final int ACTION_LIST_VIEW_HOLDER = 1034;
    static final int EDITABLE_IMAGE_WITH_CAPTION_VIEW_HOLDER = 1035;
    static final int DATA_LISTITEM_VIEW_HOLDER = 1036;
    static final int FEATURES_CARD_VIEW_HOLDER = 1037;
    static final int SOCIAL_IMAGE_VIEW_HOLDER = 1038;
    static final int ACTION_ITEM_VIEW_HOLDER = 1039;
    /**
     * 1121 sits among the action constants although it is numbered well above them. Like every
     * constant here, its place in the declaration list has no effect on dispatch.
     */
    static final int TOGGLE_ACTION_ITEM_VIEW_HOLDER = 1121;
    static final int DIVIDER_ITEM_VIEW_HOLDER = 1040;
    static final int MAP_ITEM_VIEW_HOLDER = 1041;
    static final int ADDRESS_ITEM_VIEW_HOLDER = 1042;
    static final int PROFILE_BASIC_CARD_VIEW_HOLDER = 1043;
    static final int FRANCHISE_DASHBOARD_CARD_VIEW_HOLDER = 1044;
    static final int NEW_FEED_CARD_VIEW_HOLDER = 1045;
    static final int SCHOOL_VERTICAL_CARD_VIEW_HOLDER = 1046;
    static final int FEED_FULL_ITEM_VIEW_HOLDER = 1047;
    static final int FEED_HEADER_ITEM_VIEW_HOLDER = 1048;
    static final int ANNOUNCEMENT_PREVIEW_ITEM_VIEW_HOLDER = 1049;
    static final int CONVERSATION_HEADER_ITEM_VIEW_HOLDER = 1050;
    static final int ATTENDANCE_SUMMARY_WITH_ACTION_VIEW_HOLDER = 1051;
    static final int WELCOME_ONBOARD_FULL_VIEW_HOLDER = 1052;
    static final int ALERT_ITEM_VIEW_HOLDER = 1053;
    static final int SELECTION_DIALOG_ITEM_VIEW_HOLDER = 1054;
    static final int HOME_WORK_VIEW_HOLDER = 1055;
    static final int HORIZONTAL_LIST_ITEM_VIEW_HOLDER = 1056;
    static final int DATE_SQUARE_ITEM_VIEW_HOLDER = 1057;
    static final int VERTICAL_DIVIDER_ITEM_VIEW_HOLDER = 1058;
    static final int REWARD_CARD_VIEW_HOLDER = 1059;
    static final int FILLER_ITEM_VIEW_HOLDER = 1060;
    static final int SINGLE_ROW_DOUBLE_ACTION_VIEWHOLDER = 1061;
    static final int TEACHER_PARENT_CHAT_VIEW_HOLDER = 1062;
    static final int GRID_LIST_ITEM_VIEW_HOLDER = 1063;
    static final int CHAT_DASHBOARD_SQUARE_ITEM_VIEW_HOLDER = 1064;
    static final int PARENT_STAT_VIEW_HOLDER = 1065;
    static final int STUDENT_PARENT_STATUS_VIEW_HOLDER = 1066;
    static final int BUTTON_ITEM_VIEW_HOLDER = 1067;
    static final int CLASS_FEE_CARD_VIEW_HOLDER = 1068;
    static final int STUDENT_FEE_CARD_VIEW_HOLDER = 1069;
    static final int FEE_LINE_ITEM_VIEWHOLDER = 1070;
    /**
     * CONVERSATION_HEADER_VIEW_HOLDER, 1071, is separate from
     * CONVERSATION_HEADER_ITEM_VIEW_HOLDER, 1050. create builds ConversationHeaderViewHolder for
     * the first and ConversationHeaderItemViewHolder for the second, so the two near-identical
     * names must not be swapped.
     */
    static final int CONVERSATION_HEADER_VIEW_HOLDER = 1071;
    static final int THUMBNAIL_VIEW_HOLDER = 1072;
    static final int RADIO_BUTTON_ITEM_VIEW_HOLDER = 1073;
    static final int FEE_DATA_CARD_VIEW_HOLDER = 1074;
    static final int FEE_ITEM_CARD_VIEW_HOLDER = 1075;
    static final int NEW_BILL_CARD_VIEW_HOLDER = 1076;
    static final int CHAT_PREVIEW_ITEM_VIEW_HOLDER = 1077;
    static final int TIME_SELECTOR_ITEM_VIEW_HOLDER = 1078;
    static final int ENQUIRY_SUMMERY_ITEM_VIEWHOLDER = 1079;
    static final int ENQUIRY_DASHBOARD_ITEM_VIEWHOLDER = 1080;
    static final int ENQUIRY_FOLLOWUP_ITEM_VIEWHOLDER = 1081;
    static final int ENQUIRY_SEEKER_BASIC_INFO_ITEM_VIEWHOLDER = 1082;
    static final int ENQUIRY_FOLLOWUP_EDITOR_ITEM_VIEWHOLDER = 1083;
    static final int ENQUIRY_INTEREST_LEVEL_ITEM_VIEWHOLDER = 1084;
    static final int FEE_CARD_VIEW_HOLDER = 1085;
    /**
     * FEE_LINE_VIEWHOLDER, 1086, and FEE_LINE_ITEM_VIEWHOLDER, 1070, are different types that
     * build FeeLineViewHolder and FeeLineItemViewHolder respectively. The spelling without
     * underscores before HOLDER is the constant's name as it stands and must be used exactly.
     */
    static final int FEE_LINE_VIEWHOLDER = 1086;
    static final int KID_PAYMENT_VIEW_HOLDER = 1087;
    static final int FEE_AGGREGAE_DATA_CARD_VIEW_HOLDER = 1088;
    static final int DEFAULT_FEE_LISTITEM_VIEW_HOLDER = 1089;
    static final int FEE_LIST_ITEM_VIEW_HOLDER = 1090;
    static final int BILL_ITEMS_VIEW_HOLDER = 1091;
    static final int EDIT_RADIO_LIST_ITEM_VIEW_HOLDER = 1092;
    static final int FEE_STATUS_VIEW_HOLDER = 1093;
    static final int LOGENTRY_ITEM_VIEW_HOLDER = 1094;
    static final int SELF_REVIEW_ITEM_VIEW_HOLDER = 1095;
    static final int REVIEW_ITEM_VIEW_HOLDER = 1096;
    static final int REVIEW_BANNER_ITEM_VIEW_HOLDER = 1097;
    static final int DEFAULT_TEMPLATE_ITEM_VIEW_HOLDER = 1098;
    static final int FOOD_TEMPLATE_ITEM_VIEW_HOLDER = 1099;
    static final int CURRICULUM_TOPICS_VIEW_HOLDER = 1100;
    static final int CURRICULUM_TOPIC_LIST_ITEM_VIEW_HOLDER = 1101;
    static final int CURRICULUM_NOTES_ENTRY_VIEW_HOLDER = 1102;
    static final int CURRICULUM_ITEM_VIEW_HOLDER = 1103;
    static final int CURRICULUM_MODULE_VIEW_HOLDER = 1104;
    static final int WEB_LIST_PROPERTY_ITEM_VIEW_HOLDER = 1105;
    static final int WEB_LIST_PROPERTY_VIEW_HOLDER = 1106;
    static final int WEBSECTION_COMPLEX_ITEM_VIEW_HOLDER = 1111;
    static final int WEBSECTION_IMAGE_LIST_ITEM_VIEW_HOLDER = 1112;
    static final int WEB_SECTION_SINGLE_SELECT_ITEM_VIEW_HOLDER = 1113;
    static final int WEB_SECTION_MULTIPLE_SELECT_ITEM_VIEW_HOLDER = 1114;
    static final int WEB_SECTION_IMAGE_ITEM_VIEW_HOLDER = 1115;
    static final int ACTION_WITH_DESC_VIEW_HOLDER = 1116;
    static final int EDIT_ACTION_ITEM_VIEW_HOLDER = 1117;
    /**
     * PDF_THUMBNAIL_VIEW_HOLDER, 1118, is its own type, apart from THUMBNAIL_VIEW_HOLDER, 1072.
     * The pdf thumbnail holder and the plain thumbnail holder therefore never share recycled
     * views.
     */
    static final int PDF_THUMBNAIL_VIEW_HOLDER = 1118;
    static final int FACEBOOK_SHARE_ENABLE_OPTIONS_ITEM_VIEW_HOLDER = 1123;
    static final int HOLIDAY_ITEM_VIEW_HOLDER = 1124;
    /**
     * These last four values, 1108, 1109, 1107 and 1110, are declared out of order after 1124.
     * Together with the lines above, every number from 1105 to 1124 is now used, so a new constant
     * in that stretch would clash with one of them.
     */
    static final int WEBSECTION_LIST_SUB_ITEM_VIEW_HOLDER = 1108;
    static final int WEBSECTION_SUB_ITEM_VIEW_HOLDER = 1109;
    static final int WEB_SECTION_TITLE_VIEW_HOLDER = 1107;
    static final int EDIT_DROP_DOWN_ITEM_VIEW_HOLDER = 1110;

    /**
     * Builds the holder for one view type by switching on viewType and calling the matching
     * class's static createViewHolder. Every branch passes context, parent and onItemClickListener
     * through unchanged, so inflation and listener wiring happen inside those factories, not here.
     * The int normally comes from getViewType. For example, getViewType("KidCardViewHolder") gives
     * 1002, and create(context, parent, 1002, listener) returns whatever
     * KidCardViewHolder.createViewHolder returns. A value with no case, such as -1 from an unknown
     * name, reaches default, and the method returns null.
     */
    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent, int viewType, final OnItemClickListener onItemClickListener) {
        // Declared as ViewHolderBase so that every branch's result fits one variable; the return
        // widens it to RecyclerView.ViewHolder. Starting at null lets the default branch, which
        // assigns nothing, leave null as the result.
        ViewHolderBase viewHolder = null;
        // The case labels are the constants above, so this switch and mViewTypeMap must agree. A
        // holder listed in the map but missing here gets a view type that create cannot build. A
        // holder listed here but missing from the map can be built but can never be named through
        // getViewType.
        switch (viewType) {
            // Placeholder is tested first in the source, but order among case labels does not
            // matter, because a switch on an int jumps straight to the equal label. The break
            // after each assignment is what keeps one branch from running into the next.
            case PLACEHOLDER_CARD_VIEW_HOLDER:
                viewHolder = PlaceholderCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case SCHOOL_CARD_VIEW_HOLDER:
                viewHolder = SchoolCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case SCHOOL_GROUP_CARD_VIEW_HOLDER:
                viewHolder = SchoolGroupCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case SCHOOL_VERTICAL_CARD_VIEW_HOLDER:
                viewHolder = SchoolVerticalCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            // Each of these cases follows the same three-line pattern: assign from one factory,
            // then break. A missing break would let control fall through to the next case,
            // overwrite viewHolder with a second holder and return the wrong kind.
            case KID_CARD_VIEW_HOLDER:
                viewHolder = KidCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_BASIC_CARD_VIEW_HOLDER:
                viewHolder = KidBasicCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_TEACHER_CARD_VIEW_HOLDER:
                viewHolder = KidTeacherCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CONTACT_CARD_VIEW_HOLDER:
                viewHolder = ContactCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case HEADER_VALUE_CARD_VIEW_HOLDER:
                viewHolder = HeaderValueCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_ACADEMIC_CARD_VIEW_HOLDER:
                viewHolder = KidAcademicCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_PERSONAL_CARD_VIEW_HOLDER:
                viewHolder = KidPersonalCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_MEDICAL_CARD_VIEW_HOLDER:
                viewHolder = KidMedicalCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CLASS_CARD_VIEW_HOLDER:
                viewHolder = ClassCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DEFAULT_LISTITEM_VIEW_HOLDER:
                viewHolder = DefaultListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case SIMPLE_NOTIFICATION_VIEW_HOLDER:
                viewHolder = SimpleNotificationViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DEFAULT_SELECTABLE_LISTITEM_VIEW_HOLDER:
                viewHolder = DefaultSelectableListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CONNECTION_EDIT_LISTITEM_VIEW_HOLDER:
                viewHolder = ConnectionEditListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DEFAULT_REMOVABLE_LISTITEM_VIEW_HOLDER:
                viewHolder = DefaultRemovableListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CLASS_STUDENT_EDIT_LIST_ITEM_VIEW_HOLDER:
                viewHolder = ClassStudentEditListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CLASS_STUDENT_ARCHIVE_LIST_ITEM_VIEW_HOLDER:
                viewHolder = ClassStudentArchiveListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_ACADEMIC_DETAILS_VIEW_HOLDER:
                viewHolder = KidAcademicDetailsViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_PERSONAL_DETAILS_VIEW_HOLDER:
                viewHolder = KidPersonalDetailsViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case KID_MEDICAL_DETAILS_VIEW_HOLDER:
                viewHolder = KidMedicalDetailsViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ATTENDANCE_SELECTION_CARD_VIEW_HOLDER:
                viewHolder = AttendanceSelectionCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case EDIT_TEXT_LIST_ITEM_VIEW_HOLDER:
                viewHolder = EditTextListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case MESSAGE_LISTITEM_VIEW_HOLDER:
                viewHolder = MessageListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ANNOUNCEMENT_ITEM_VIEW_HOLDER:
                // The constant and class names differ here: ANNOUNCEMENT_ITEM_VIEW_HOLDER builds
                // AnnouncementDetailItemViewHolder. mViewTypeMap pairs that same class with this
                // constant, so the round trip from name to type and back to holder stays
                // consistent. AnnouncementPreviewItemViewHolder uses its own value, 1049.
                viewHolder = AnnouncementDetailItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ATTENDANCE_DASHBOARD_CARD_VIEW_HOLDER:
                viewHolder = AttendanceDashboardCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ATTENDANCE_DASHBOARD_EDIT_CARD_VIEW_HOLDER:
                viewHolder = AttendanceDashboardEditCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case EDIT_OPTIONS_LIST_ITEM_VIEW_HOLDER:
                viewHolder = EditOptionListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DEFAULT_SQUARE_ITEM_VIEW_HOLDER:
                viewHolder = DefaultSquareItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEED_PREVIEW_ITEM_VIEW_HOLDER:
                // FEED_PREVIEW_ITEM_VIEW_HOLDER builds ImagesFeedPreviewItemViewHolder. The video
                // and pdf preview holders follow in their own cases, so a row reporting 1032
                // always gets the image variant.
                viewHolder = ImagesFeedPreviewItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case VIDEO_FEED_PREVIEW_ITEM_VIEW_HOLDER:
                viewHolder = VideoFeedPreviewItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case PDF_FEED_PREVIEW_ITEM_VIEW_HOLDER:
                viewHolder = PdfFeedPreviewItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;

            // The blank line above is only spacing; FEATURE_DETAILS_VIEW_HOLDER, 1033, is an
            // ordinary case like the rest and is reached only when viewType equals 1033.
            case FEATURE_DETAILS_VIEW_HOLDER:
                viewHolder = FeatureDetailsViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ACTION_LIST_VIEW_HOLDER:
                viewHolder = ActionListViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case EDITABLE_IMAGE_WITH_CAPTION_VIEW_HOLDER:
                viewHolder = EditableImageWithCaptionViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DATA_LISTITEM_VIEW_HOLDER:
                viewHolder = DataListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEATURES_CARD_VIEW_HOLDER:
                viewHolder = FeaturesCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case SOCIAL_IMAGE_VIEW_HOLDER:
                viewHolder = SocialImageViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ACTION_ITEM_VIEW_HOLDER:
                viewHolder = ActionItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DIVIDER_ITEM_VIEW_HOLDER:
                viewHolder = DividerItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case MAP_ITEM_VIEW_HOLDER:
                viewHolder = MapItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ADDRESS_ITEM_VIEW_HOLDER:
                viewHolder = AddressItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case PROFILE_BASIC_CARD_VIEW_HOLDER:
                viewHolder = ProfileBasicCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FRANCHISE_DASHBOARD_CARD_VIEW_HOLDER:
                viewHolder = FranchiseDashboardCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case NEW_FEED_CARD_VIEW_HOLDER:
                // NEW_FEED_CARD_VIEW_HOLDER, 1045, builds NewFeedViewHolder, whose name drops the
                // word Card. The map entry for NewFeedViewHolder uses this same constant, so
                // getViewType("NewFeedViewHolder") returns 1045 and leads back here.
                viewHolder = NewFeedViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEED_FULL_ITEM_VIEW_HOLDER:
                viewHolder = FeedFullItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEED_HEADER_ITEM_VIEW_HOLDER:
                viewHolder = FeedHeaderItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ANNOUNCEMENT_PREVIEW_ITEM_VIEW_HOLDER:
                viewHolder = AnnouncementPreviewItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CONVERSATION_HEADER_ITEM_VIEW_HOLDER:
                viewHolder = ConversationHeaderItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ATTENDANCE_SUMMARY_WITH_ACTION_VIEW_HOLDER:
                viewHolder = AttendanceSummaryWithActionViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WELCOME_ONBOARD_FULL_VIEW_HOLDER:
                viewHolder = WelcomeOnboardFullViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ALERT_ITEM_VIEW_HOLDER:
                viewHolder = AlertItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case SELECTION_DIALOG_ITEM_VIEW_HOLDER:
                viewHolder = SelectionDialogItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case HOME_WORK_VIEW_HOLDER:
                viewHolder = HomeWorkViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case HORIZONTAL_LIST_ITEM_VIEW_HOLDER:
                viewHolder = HorizontalListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DATE_SQUARE_ITEM_VIEW_HOLDER:
                viewHolder = DateSquareItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case VERTICAL_DIVIDER_ITEM_VIEW_HOLDER:
                viewHolder = VerticalDividerItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case REWARD_CARD_VIEW_HOLDER:
                viewHolder = RewardCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FILLER_ITEM_VIEW_HOLDER:
                viewHolder = FillerItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            // SINGLE_ROW_DOUBLE_ACTION_VIEWHOLDER ends in VIEWHOLDER, unlike most constants.
            // References must use that exact spelling, since there is no second name for it.
            case SINGLE_ROW_DOUBLE_ACTION_VIEWHOLDER:
                viewHolder = SingleRowDoubleActionViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case TEACHER_PARENT_CHAT_VIEW_HOLDER:
                viewHolder = TeacherParentChatViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case GRID_LIST_ITEM_VIEW_HOLDER:
                viewHolder = GridListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CHAT_DASHBOARD_SQUARE_ITEM_VIEW_HOLDER:
                viewHolder = ChatDashboardSquareItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case PARENT_STAT_VIEW_HOLDER:
                viewHolder = ParentStatViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case STUDENT_PARENT_STATUS_VIEW_HOLDER:
                viewHolder = StudentParentStatusViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case BUTTON_ITEM_VIEW_HOLDER:
                viewHolder = ButtonItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CLASS_FEE_CARD_VIEW_HOLDER:
                viewHolder = ClassFeeCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case STUDENT_FEE_CARD_VIEW_HOLDER:
                viewHolder = StudentFeeCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEE_LINE_ITEM_VIEWHOLDER:
                viewHolder = FeeLineItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CONVERSATION_HEADER_VIEW_HOLDER:
                viewHolder = ConversationHeaderViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case THUMBNAIL_VIEW_HOLDER:
                viewHolder = ThumbnailViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case RADIO_BUTTON_ITEM_VIEW_HOLDER:
                viewHolder = RadioButtonItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEE_DATA_CARD_VIEW_HOLDER:
                viewHolder = FeeDataCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEE_ITEM_CARD_VIEW_HOLDER:
                viewHolder = FeeItemCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case NEW_BILL_CARD_VIEW_HOLDER:
                // NEW_BILL_CARD_VIEW_HOLDER builds NewBillViewHolder; the class name has no Card
                // in it, and this case and the map entry are what tie the two together.
                viewHolder = NewBillViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CHAT_PREVIEW_ITEM_VIEW_HOLDER:
                viewHolder = ChatPreviewItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case TIME_SELECTOR_ITEM_VIEW_HOLDER:
                viewHolder = TimeSelectorItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ENQUIRY_SUMMERY_ITEM_VIEWHOLDER:
                viewHolder = EnquirySummeryItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ENQUIRY_DASHBOARD_ITEM_VIEWHOLDER:
                viewHolder = EnquiryDashboardItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ENQUIRY_FOLLOWUP_ITEM_VIEWHOLDER:
                viewHolder = EnquiryFollowupItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ENQUIRY_SEEKER_BASIC_INFO_ITEM_VIEWHOLDER:
                // ENQUIRY_SEEKER_BASIC_INFO_ITEM_VIEWHOLDER builds
                // EnquirySeekerBasicDetailItemViewHolder. The constant says Info and the class
                // says Detail, so a search by one name will not find the other.
                viewHolder = EnquirySeekerBasicDetailItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ENQUIRY_FOLLOWUP_EDITOR_ITEM_VIEWHOLDER:
                viewHolder = EnquiryFollowupEditorItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ENQUIRY_INTEREST_LEVEL_ITEM_VIEWHOLDER:
                viewHolder = EnquiryInterestLevelItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEE_CARD_VIEW_HOLDER:
                viewHolder = FeeCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;

            case FEE_LINE_VIEWHOLDER:
                viewHolder = FeeLineViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;

            case KID_PAYMENT_VIEW_HOLDER:
                viewHolder = KidPaymentViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;

            case FEE_AGGREGAE_DATA_CARD_VIEW_HOLDER:
                // FEE_AGGREGAE_DATA_CARD_VIEW_HOLDER, 1088, builds FeeAggregateDataCardViewHolder.
                // The constant and the class are spelled differently, and any rename must keep
                // this case and the matching map entry pointing at each other.
                viewHolder = FeeAggregateDataCardViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;

            case DEFAULT_FEE_LISTITEM_VIEW_HOLDER:
                viewHolder = DefaultFeeListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEE_LIST_ITEM_VIEW_HOLDER:
                viewHolder = FeeListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case BILL_ITEMS_VIEW_HOLDER:
                viewHolder = BillItemsViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case EDIT_RADIO_LIST_ITEM_VIEW_HOLDER:
                viewHolder = EditRadioListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FEE_STATUS_VIEW_HOLDER:
                viewHolder = FeeStatusViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case LOGENTRY_ITEM_VIEW_HOLDER:
                viewHolder = LogEntryItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case SELF_REVIEW_ITEM_VIEW_HOLDER:
                viewHolder = SelfReviewItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case REVIEW_ITEM_VIEW_HOLDER:
                viewHolder = ReviewItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case REVIEW_BANNER_ITEM_VIEW_HOLDER:
                viewHolder = ReviewBannerItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case DEFAULT_TEMPLATE_ITEM_VIEW_HOLDER:
                viewHolder = DefaultTemplateItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FOOD_TEMPLATE_ITEM_VIEW_HOLDER:
                viewHolder = FoodTemplateItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CURRICULUM_TOPICS_VIEW_HOLDER:
                viewHolder = CurriculumTopicsViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CURRICULUM_TOPIC_LIST_ITEM_VIEW_HOLDER:
                viewHolder = CurriculumTopicListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CURRICULUM_NOTES_ENTRY_VIEW_HOLDER:
                viewHolder = CurriculumNotesEntryViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CURRICULUM_ITEM_VIEW_HOLDER:
                viewHolder = CurriculumItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case CURRICULUM_MODULE_VIEW_HOLDER:
                viewHolder = CurriculumModuleViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            // The curriculum and web-list property cases map values 1100 to 1106 one to one onto
            // classes whose names follow their constants, so each of these values has exactly one
            // holder kind.
            case WEB_LIST_PROPERTY_ITEM_VIEW_HOLDER:
                viewHolder = WebListPropertyItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEB_LIST_PROPERTY_VIEW_HOLDER:
                viewHolder = WebListPropertyViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEB_SECTION_TITLE_VIEW_HOLDER:
                // In the next three cases the class names do not echo the constants: 1107 builds
                // WebSectionViewTitleItemViewHolder, 1108 builds WebSectionMatrixItemViewHolder,
                // and 1109 builds WebSectionMatrixRowItemViewHolder. The map uses the same pairs,
                // and swapping any two here would bind a row to the wrong layout.
                viewHolder = WebSectionViewTitleItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEBSECTION_LIST_SUB_ITEM_VIEW_HOLDER:
                viewHolder = WebSectionMatrixItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEBSECTION_SUB_ITEM_VIEW_HOLDER:
                viewHolder = WebSectionMatrixRowItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case EDIT_DROP_DOWN_ITEM_VIEW_HOLDER:
                viewHolder = EditDropDownItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEBSECTION_COMPLEX_ITEM_VIEW_HOLDER:
                viewHolder = WebSectionComplexItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEBSECTION_IMAGE_LIST_ITEM_VIEW_HOLDER:
                viewHolder = WebSectionImageListItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEB_SECTION_SINGLE_SELECT_ITEM_VIEW_HOLDER:
                viewHolder = WebSectionSingleSelectItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEB_SECTION_MULTIPLE_SELECT_ITEM_VIEW_HOLDER:
                // WEB_SECTION_MULTIPLE_SELECT_ITEM_VIEW_HOLDER, 1114, builds
                // WebSectionMultiSelectItemViewHolder. It is a different type from the
                // single-select case just above, 1113.
                viewHolder = WebSectionMultiSelectItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case WEB_SECTION_IMAGE_ITEM_VIEW_HOLDER:
                viewHolder = WebSectionImageItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case ACTION_WITH_DESC_VIEW_HOLDER:
                viewHolder = ActionWithDescViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case EDIT_ACTION_ITEM_VIEW_HOLDER:
                viewHolder = EditActionItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case PDF_THUMBNAIL_VIEW_HOLDER:
                viewHolder = PDFThumbnailViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case TOGGLE_ACTION_ITEM_VIEW_HOLDER:
                // TOGGLE_ACTION_ITEM_VIEW_HOLDER, 1121, builds ToggleSwitchActionItemViewHolder.
                // It is kept distinct from ACTION_ITEM_VIEW_HOLDER, 1039, so the toggle rows and
                // the plain action rows use separate holder classes.
                viewHolder = ToggleSwitchActionItemViewHolder.createViewHolder(context, parent, onItemClickListener);
                break;
            case FACEBOOK_SHARE_ENABLE_OPTIONS_ITEM_VIEW_HOLDER:
                // FACEBOOK_SHARE_ENABLE_OPTIONS_ITEM_VIEW_HOLDER, 1123, builds
                // FacebookFeedShareOptionsViewHolder, passing the same three arguments as every
                // other case.
                viewHolder = FacebookFeedShareOptionsViewHolder.createViewHolder(context,parent,onItemClickListener);
                break;
            case HOLIDAY_ITEM_VIEW_HOLDER:
                viewHolder = HolidayItemViewHolder.createViewHolder(context,parent,onItemClickListener);
                break;
            // Any int without a case lands here and leaves viewHolder null, including -1 and
            // undeclared numbers such as 1005. Nothing is thrown or logged, so the null goes back
            // to the caller unchanged.
            default:
                break;
        }
        // Returns the holder from the branch that ran, or null from default. The declared return
        // type is RecyclerView.ViewHolder, so callers see only that type and must cast to reach a
        // specific holder class.
        return viewHolder;
    }

    /**
     * Built as an anonymous HashMap subclass whose instance initializer runs the put calls. The
     * map is therefore filled while ViewHolderFactory is initialized, before any call to
     * getViewType can read it. Keys are Class.getSimpleName() values, which have no package part.
     * A second put with the same simple name would replace the first value, leaving one of the two
     * types unreachable by name.
     */
    private static HashMap<String, Integer> mViewTypeMap = new HashMap<String, Integer>() {
        {
            // Using the class literal rather than a typed string means a renamed holder class
            // changes its key automatically. Callers of getViewType must then pass the new simple
            // name, since the old one will no longer be found.
            put(SchoolCardViewHolder.class.getSimpleName(), SCHOOL_CARD_VIEW_HOLDER);
            put(KidCardViewHolder.class.getSimpleName(), KID_CARD_VIEW_HOLDER);
            put(KidBasicCardViewHolder.class.getSimpleName(), KID_BASIC_CARD_VIEW_HOLDER);
            put(KidTeacherCardViewHolder.class.getSimpleName(), KID_TEACHER_CARD_VIEW_HOLDER);
            put(DefaultListItemViewHolder.class.getSimpleName(), DEFAULT_LISTITEM_VIEW_HOLDER);
            // PlaceholderCardViewHolder maps to 500, so getViewType("PlaceholderCardViewHolder")
            // returns 500 and create with 500 calls PlaceholderCardViewHolder.createViewHolder.
            // Entry order here does not matter, because HashMap lookups go by key, not by
            // position.
            put(PlaceholderCardViewHolder.class.getSimpleName(), PLACEHOLDER_CARD_VIEW_HOLDER);
            put(ContactCardViewHolder.class.getSimpleName(), CONTACT_CARD_VIEW_HOLDER);
            put(HeaderValueCardViewHolder.class.getSimpleName(), HEADER_VALUE_CARD_VIEW_HOLDER);
            put(KidAcademicCardViewHolder.class.getSimpleName(), KID_ACADEMIC_CARD_VIEW_HOLDER);
            put(KidPersonalCardViewHolder.class.getSimpleName(), KID_PERSONAL_CARD_VIEW_HOLDER);
            put(KidMedicalCardViewHolder.class.getSimpleName(), KID_MEDICAL_CARD_VIEW_HOLDER);
            put(ClassCardViewHolder.class.getSimpleName(), CLASS_CARD_VIEW_HOLDER);
            put(SimpleNotificationViewHolder.class.getSimpleName(), SIMPLE_NOTIFICATION_VIEW_HOLDER);
            put(DefaultSelectableListItemViewHolder.class.getSimpleName(), DEFAULT_SELECTABLE_LISTITEM_VIEW_HOLDER);
            put(ConnectionEditListItemViewHolder.class.getSimpleName(), CONNECTION_EDIT_LISTITEM_VIEW_HOLDER);
            put(SchoolGroupCardViewHolder.class.getSimpleName(), SCHOOL_GROUP_CARD_VIEW_HOLDER);
            put(DefaultRemovableListItemViewHolder.class.getSimpleName(), DEFAULT_REMOVABLE_LISTITEM_VIEW_HOLDER);
            put(ClassStudentEditListItemViewHolder.class.getSimpleName(), CLASS_STUDENT_EDIT_LIST_ITEM_VIEW_HOLDER);
            put(ClassStudentArchiveListItemViewHolder.class.getSimpleName(), CLASS_STUDENT_ARCHIVE_LIST_ITEM_VIEW_HOLDER);
            put(KidAcademicDetailsViewHolder.class.getSimpleName(), KID_ACADEMIC_DETAILS_VIEW_HOLDER);
            put(KidPersonalDetailsViewHolder.class.getSimpleName(), KID_PERSONAL_DETAILS_VIEW_HOLDER);
            put(KidMedicalDetailsViewHolder.class.getSimpleName(), KID_MEDICAL_DETAILS_VIEW_HOLDER);
            put(AttendanceSelectionCardViewHolder.class.getSimpleName(), ATTENDANCE_SELECTION_CARD_VIEW_HOLDER);
            put(EditTextListItemViewHolder.class.getSimpleName(), EDIT_TEXT_LIST_ITEM_VIEW_HOLDER);
            put(MessageListItemViewHolder.class.getSimpleName(), MESSAGE_LISTITEM_VIEW_HOLDER);
            put(AnnouncementDetailItemViewHolder.class.getSimpleName(), ANNOUNCEMENT_ITEM_VIEW_HOLDER);
            put(AttendanceDashboardCardViewHolder.class.getSimpleName(), ATTENDANCE_DASHBOARD_CARD_VIEW_HOLDER);
            put(AttendanceDashboardEditCardViewHolder.class.getSimpleName(), ATTENDANCE_DASHBOARD_EDIT_CARD_VIEW_HOLDER);
            put(EditOptionListItemViewHolder.class.getSimpleName(), EDIT_OPTIONS_LIST_ITEM_VIEW_HOLDER);
            put(DefaultSquareItemViewHolder.class.getSimpleName(), DEFAULT_SQUARE_ITEM_VIEW_HOLDER);
            put(ImagesFeedPreviewItemViewHolder.class.getSimpleName(), FEED_PREVIEW_ITEM_VIEW_HOLDER);
            put(VideoFeedPreviewItemViewHolder.class.getSimpleName(), VIDEO_FEED_PREVIEW_ITEM_VIEW_HOLDER);
            put(PdfFeedPreviewItemViewHolder.class.getSimpleName(), PDF_FEED_PREVIEW_ITEM_VIEW_HOLDER);
            put(FeatureDetailsViewHolder.class.getSimpleName(), FEATURE_DETAILS_VIEW_HOLDER);
            put(ActionListViewHolder.class.getSimpleName(), ACTION_LIST_VIEW_HOLDER);
            put(EditableImageWithCaptionViewHolder.class.getSimpleName(), EDITABLE_IMAGE_WITH_CAPTION_VIEW_HOLDER);
            put(DataListItemViewHolder.class.getSimpleName(), DATA_LISTITEM_VIEW_HOLDER);
            put(FeaturesCardViewHolder.class.getSimpleName(), FEATURES_CARD_VIEW_HOLDER);
            put(SocialImageViewHolder.class.getSimpleName(), SOCIAL_IMAGE_VIEW_HOLDER);
            put(ActionItemViewHolder.class.getSimpleName(), ACTION_ITEM_VIEW_HOLDER);
            // The toggle and Facebook share entries sit beside ActionItemViewHolder even though
            // their values, 1121 and 1123, are far from 1039. Their position in the initializer
            // has no effect on lookups.
            put(ToggleSwitchActionItemViewHolder.class.getSimpleName(), TOGGLE_ACTION_ITEM_VIEW_HOLDER);
            put(FacebookFeedShareOptionsViewHolder.class.getSimpleName(), FACEBOOK_SHARE_ENABLE_OPTIONS_ITEM_VIEW_HOLDER);
            put(DividerItemViewHolder.class.getSimpleName(), DIVIDER_ITEM_VIEW_HOLDER);
            put(MapItemViewHolder.class.getSimpleName(), MAP_ITEM_VIEW_HOLDER);
            put(AddressItemViewHolder.class.getSimpleName(), ADDRESS_ITEM_VIEW_HOLDER);
            put(ProfileBasicCardViewHolder.class.getSimpleName(), PROFILE_BASIC_CARD_VIEW_HOLDER);
            put(FranchiseDashboardCardViewHolder.class.getSimpleName(), FRANCHISE_DASHBOARD_CARD_VIEW_HOLDER);
            put(NewFeedViewHolder.class.getSimpleName(), NEW_FEED_CARD_VIEW_HOLDER);
            put(SchoolVerticalCardViewHolder.class.getSimpleName(), SCHOOL_VERTICAL_CARD_VIEW_HOLDER);
            put(FeedFullItemViewHolder.class.getSimpleName(), FEED_FULL_ITEM_VIEW_HOLDER);
            put(FeedHeaderItemViewHolder.class.getSimpleName(), FEED_HEADER_ITEM_VIEW_HOLDER);
            put(AnnouncementPreviewItemViewHolder.class.getSimpleName(), ANNOUNCEMENT_PREVIEW_ITEM_VIEW_HOLDER);
            put(ConversationHeaderItemViewHolder.class.getSimpleName(), CONVERSATION_HEADER_ITEM_VIEW_HOLDER);
            put(AttendanceSummaryWithActionViewHolder.class.getSimpleName(), ATTENDANCE_SUMMARY_WITH_ACTION_VIEW_HOLDER);
            put(WelcomeOnboardFullViewHolder.class.getSimpleName(), WELCOME_ONBOARD_FULL_VIEW_HOLDER);
            put(AlertItemViewHolder.class.getSimpleName(), ALERT_ITEM_VIEW_HOLDER);
            put(SelectionDialogItemViewHolder.class.getSimpleName(), SELECTION_DIALOG_ITEM_VIEW_HOLDER);
            put(HomeWorkViewHolder.class.getSimpleName(), HOME_WORK_VIEW_HOLDER);
            put(HorizontalListItemViewHolder.class.getSimpleName(), HORIZONTAL_LIST_ITEM_VIEW_HOLDER);
            put(DateSquareItemViewHolder.class.getSimpleName(), DATE_SQUARE_ITEM_VIEW_HOLDER);
            put(VerticalDividerItemViewHolder.class.getSimpleName(), VERTICAL_DIVIDER_ITEM_VIEW_HOLDER);
            put(RewardCardViewHolder.class.getSimpleName(), REWARD_CARD_VIEW_HOLDER);
            put(FillerItemViewHolder.class.getSimpleName(), FILLER_ITEM_VIEW_HOLDER);
            put(SingleRowDoubleActionViewHolder.class.getSimpleName(), SINGLE_ROW_DOUBLE_ACTION_VIEWHOLDER);
            put(TeacherParentChatViewHolder.class.getSimpleName(), TEACHER_PARENT_CHAT_VIEW_HOLDER);
            put(GridListItemViewHolder.class.getSimpleName(), GRID_LIST_ITEM_VIEW_HOLDER);
            put(ChatDashboardSquareItemViewHolder.class.getSimpleName(), CHAT_DASHBOARD_SQUARE_ITEM_VIEW_HOLDER);
            put(ParentStatViewHolder.class.getSimpleName(), PARENT_STAT_VIEW_HOLDER);
            put(StudentParentStatusViewHolder.class.getSimpleName(), STUDENT_PARENT_STATUS_VIEW_HOLDER);
            put(ButtonItemViewHolder.class.getSimpleName(), BUTTON_ITEM_VIEW_HOLDER);
            put(ClassFeeCardViewHolder.class.getSimpleName(), CLASS_FEE_CARD_VIEW_HOLDER);
            put(StudentFeeCardViewHolder.class.getSimpleName(), STUDENT_FEE_CARD_VIEW_HOLDER);
            put(FeeLineItemViewHolder.class.getSimpleName(), FEE_LINE_ITEM_VIEWHOLDER);
            put(ConversationHeaderViewHolder.class.getSimpleName(), CONVERSATION_HEADER_VIEW_HOLDER);
            put(ThumbnailViewHolder.class.getSimpleName(), THUMBNAIL_VIEW_HOLDER);
            // PDFThumbnailViewHolder is keyed to 1118 next to ThumbnailViewHolder at 1072. The
            // simple names differ only by the PDF prefix, so each resolves to its own type and its
            // own switch case.
            put(PDFThumbnailViewHolder.class.getSimpleName(), PDF_THUMBNAIL_VIEW_HOLDER);
            put(RadioButtonItemViewHolder.class.getSimpleName(), RADIO_BUTTON_ITEM_VIEW_HOLDER);
            put(FeeDataCardViewHolder.class.getSimpleName(), FEE_DATA_CARD_VIEW_HOLDER);
            put(FeeItemCardViewHolder.class.getSimpleName(), FEE_ITEM_CARD_VIEW_HOLDER);
            put(NewBillViewHolder.class.getSimpleName(), NEW_BILL_CARD_VIEW_HOLDER);
            put(ChatPreviewItemViewHolder.class.getSimpleName(), CHAT_PREVIEW_ITEM_VIEW_HOLDER);
            put(TimeSelectorItemViewHolder.class.getSimpleName(), TIME_SELECTOR_ITEM_VIEW_HOLDER);
            put(EnquirySummeryItemViewHolder.class.getSimpleName(), ENQUIRY_SUMMERY_ITEM_VIEWHOLDER);
            put(EnquiryDashboardItemViewHolder.class.getSimpleName(), ENQUIRY_DASHBOARD_ITEM_VIEWHOLDER);
            put(EnquiryFollowupItemViewHolder.class.getSimpleName(), ENQUIRY_FOLLOWUP_ITEM_VIEWHOLDER);
            put(EnquirySeekerBasicDetailItemViewHolder.class.getSimpleName(), ENQUIRY_SEEKER_BASIC_INFO_ITEM_VIEWHOLDER);
            put(EnquiryFollowupEditorItemViewHolder.class.getSimpleName(), ENQUIRY_FOLLOWUP_EDITOR_ITEM_VIEWHOLDER);
            put(EnquiryInterestLevelItemViewHolder.class.getSimpleName(), ENQUIRY_INTEREST_LEVEL_ITEM_VIEWHOLDER);
            put(FeeCardViewHolder.class.getSimpleName(), FEE_CARD_VIEW_HOLDER);
            put(FeeLineViewHolder.class.getSimpleName(), FEE_LINE_VIEWHOLDER);
            put(KidPaymentViewHolder.class.getSimpleName(), KID_PAYMENT_VIEW_HOLDER);
            put(FeeAggregateDataCardViewHolder.class.getSimpleName(), FEE_AGGREGAE_DATA_CARD_VIEW_HOLDER);
            put(DefaultFeeListItemViewHolder.class.getSimpleName(), DEFAULT_FEE_LISTITEM_VIEW_HOLDER);
            put(FeeListItemViewHolder.class.getSimpleName(), FEE_LIST_ITEM_VIEW_HOLDER);
            put(BillItemsViewHolder.class.getSimpleName(), BILL_ITEMS_VIEW_HOLDER);
            put(EditRadioListItemViewHolder.class.getSimpleName(), EDIT_RADIO_LIST_ITEM_VIEW_HOLDER);
            put(FeeStatusViewHolder.class.getSimpleName(), FEE_STATUS_VIEW_HOLDER);
            put(LogEntryItemViewHolder.class.getSimpleName(), LOGENTRY_ITEM_VIEW_HOLDER);
            put(SelfReviewItemViewHolder.class.getSimpleName(), SELF_REVIEW_ITEM_VIEW_HOLDER);
            put(ReviewItemViewHolder.class.getSimpleName(), REVIEW_ITEM_VIEW_HOLDER);
            put(ReviewBannerItemViewHolder.class.getSimpleName(), REVIEW_BANNER_ITEM_VIEW_HOLDER);
            put(DefaultTemplateItemViewHolder.class.getSimpleName(), DEFAULT_TEMPLATE_ITEM_VIEW_HOLDER);
            put(FoodTemplateItemViewHolder.class.getSimpleName(), FOOD_TEMPLATE_ITEM_VIEW_HOLDER);
            put(CurriculumTopicsViewHolder.class.getSimpleName(), CURRICULUM_TOPICS_VIEW_HOLDER);
            put(CurriculumTopicListItemViewHolder.class.getSimpleName(), CURRICULUM_TOPIC_LIST_ITEM_VIEW_HOLDER);
            put(CurriculumNotesEntryViewHolder.class.getSimpleName(), CURRICULUM_NOTES_ENTRY_VIEW_HOLDER);
            put(CurriculumItemViewHolder.class.getSimpleName(), CURRICULUM_ITEM_VIEW_HOLDER);
            put(CurriculumModuleViewHolder.class.getSimpleName(), CURRICULUM_MODULE_VIEW_HOLDER);
            put(WebListPropertyItemViewHolder.class.getSimpleName(), WEB_LIST_PROPERTY_ITEM_VIEW_HOLDER);
            put(WebListPropertyViewHolder.class.getSimpleName(), WEB_LIST_PROPERTY_VIEW_HOLDER);
            // From here the web-section holders are keyed to constants whose names do not echo the
            // class names. For example, WebSectionMatrixRowItemViewHolder maps to
            // WEBSECTION_SUB_ITEM_VIEW_HOLDER, 1109. Each pair must match the one used in create,
            // or the name-to-type-to-holder round trip breaks.
            put(WebSectionViewTitleItemViewHolder.class.getSimpleName(),WEB_SECTION_TITLE_VIEW_HOLDER);
            put(WebSectionMatrixItemViewHolder.class.getSimpleName(),WEBSECTION_LIST_SUB_ITEM_VIEW_HOLDER);
            put(WebSectionMatrixRowItemViewHolder.class.getSimpleName(),WEBSECTION_SUB_ITEM_VIEW_HOLDER);
            put(EditDropDownItemViewHolder.class.getSimpleName(),EDIT_DROP_DOWN_ITEM_VIEW_HOLDER);
            put(WebSectionComplexItemViewHolder.class.getSimpleName(),WEBSECTION_COMPLEX_ITEM_VIEW_HOLDER);
            put(WebSectionImageListItemViewHolder.class.getSimpleName(),WEBSECTION_IMAGE_LIST_ITEM_VIEW_HOLDER);
            put(WebSectionSingleSelectItemViewHolder.class.getSimpleName(),WEB_SECTION_SINGLE_SELECT_ITEM_VIEW_HOLDER);
            put(WebSectionMultiSelectItemViewHolder.class.getSimpleName(),WEB_SECTION_MULTIPLE_SELECT_ITEM_VIEW_HOLDER);
            put(WebSectionImageItemViewHolder.class.getSimpleName(),WEB_SECTION_IMAGE_ITEM_VIEW_HOLDER);
            put(ActionWithDescViewHolder.class.getSimpleName(),ACTION_WITH_DESC_VIEW_HOLDER);
            put(EditActionItemViewHolder.class.getSimpleName(),EDIT_ACTION_ITEM_VIEW_HOLDER);
            // HolidayItemViewHolder maps to 1124, the highest declared value. Any holder added
            // later needs its own entry in this block, or getViewType will return -1 for it.
            put(HolidayItemViewHolder.class.getSimpleName(),HOLIDAY_ITEM_VIEW_HOLDER);

        }
    };

    /**
     * Translates a holder's simple class name into the view-type int that create expects. The
     * lookup is exact and case-sensitive. "FeeCardViewHolder" returns 1085, while
     * "feecardviewholder", or a fully qualified name from getName(), returns -1. A null argument
     * also returns -1, because no null key is ever put.
     */
    public static int getViewType(String viewHolderSimpleName) {
        // The containsKey test guards the unboxing on the next line. get on a missing key returns
        // null, and unboxing null into the int return type would throw NullPointerException.
        if (mViewTypeMap.containsKey(viewHolderSimpleName)) {
            // The stored Integer is unboxed to int. Values were autoboxed from the int constants
            // above, so any value found here is one of the declared view types and has a matching
            // meaning in create.
            return mViewTypeMap.get(viewHolderSimpleName);
        }

        // -1 is below every declared constant, the smallest of which is 500, so callers can test
        // for it. If it is passed on to create unchanged, it reaches the default branch and yields
        // null.
        return -1;
    }


}
