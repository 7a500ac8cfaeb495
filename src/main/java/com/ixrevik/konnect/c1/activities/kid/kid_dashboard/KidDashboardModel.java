/*
 * Turns the KidDashboardResponse fetched by a ResponseLoader into an ordered list of view-holder
 * schemas for a kid's dashboard, and posts school reviews. createLoader builds the loader for the
 * intent URI. readDataFromLoaderObject casts the loaded object and builds mData through
 * getMixedDataFromLoaderData, which also records the student name and school id. Those two fields
 * are state shared across calls: getReviewViewHolder copies mSchoolId, and onReviewSave reads
 * both, so a review save expects a load to have completed first. requestModelUpdate passes only
 * the REVIEW action on to onReviewSave.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Review.ReviewItemSchema;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.KidBasicCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.KidPaymentViewHolder;
import com.ixrevik.konnect.c1.viewholders.SelfReviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.TeacherParentChatViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class KidDashboardModel extends ModelBase {


  /**
   * Null until readDataFromLoaderObject has run; afterwards it is replaced wholesale on every
   * load.
   */
  private MixedDataListSchema mData;
  /**
   * This and mSchoolId are assigned only when the response carries a profile, so an empty load
   * keeps the values from the previous one.
   */
  private String mStudentName;
  private String mSchoolId;


  public KidDashboardModel(Context context) {
    super(context);
  }

  public MixedDataListSchema getData() {
    return mData;
  }

  public String getStudentName() {
    return mStudentName;
  }

  @Override
  public boolean readDataFromLoaderObject(Object data, QueryEnum loaderId, Uri intentUri) {
    // The cast is unconditional; a null result gets through and yields an empty list, and the
    // method reports success in every case.
    mData = getMixedDataFromLoaderData((KidDashboardResponse)data, intentUri);
    return true;
  }


  /**
   * Items are appended in a fixed order: basic card, payment and divider (direct admin only), chat
   * and divider, favorites, divider, review card. For example, a direct admin with two guardians,
   * one class and a school gets 11 entries.
   */
  private MixedDataListSchema getMixedDataFromLoaderData(KidDashboardResponse mappedData, Uri intentUri) {
    MixedDataListSchema mixedData = new MixedDataListSchema();
    mixedData.backingData = mappedData;
    mixedData.dataList = new ArrayList<>();
    // backingData is still set on the empty result, so callers can tell a null profile apart from
    // a null response.
    if (mappedData == null || mappedData.profileResponse == null) {
      return mixedData;
    }
    ViewHolderBaseSchema holderData = getKidBasicCardViewHolderSchema(mappedData);
    // mSchoolId must be assigned here, before getReviewViewHolder runs below, because the review
    // card copies it.
    mStudentName = mappedData.profileResponse.entityName;
    mSchoolId = mappedData.profileResponse.schoolId;
    if (holderData != null) {
      mixedData.dataList.add(holderData);
    }

    if (mappedData.isDirectAdmin) {
      mixedData.dataList.add(getPaymentViewHolder(intentUri, mappedData.profileResponse.unseenBillCount));
      mixedData.dataList.add(DividerItemViewHolder.getFullDividerData());
    }

    mixedData.dataList.add(getTeacherParentChatViewHolder(intentUri, mappedData.profileResponse.objectId, mappedData.profileResponse.pendingConversationCount));
    mixedData.dataList.add(DividerItemViewHolder.getFullDividerData());


    List<ViewHolderBaseSchema> favoriteItems = getFavoriteItems(intentUri, mappedData);
    mixedData.dataList.addAll(favoriteItems);
    mixedData.dataList.add(DividerItemViewHolder.getFullDividerData());
    mixedData.dataList.add(getReviewViewHolder(mappedData.reviewItemSchema, intentUri));
    return mixedData;
  }

  /**
   * Favorites are at most two guardians, then one entry per class, then the school entry. The
   * helpers return null for missing input, hence the null checks.
   */
  private List<ViewHolderBaseSchema> getFavoriteItems(Uri intentUri, KidDashboardResponse mappedData) {
    List dataList = new ArrayList<ViewHolderBaseSchema>();
    List guardianItems = getGuardianActionItem(mappedData);
    if (guardianItems != null && guardianItems.size() > 0) {
      dataList.addAll(guardianItems);
    }
    List classItems = getClassActionItem(mappedData.profileResponse);
    if (classItems != null && classItems.size() > 0) {
      dataList.addAll(classItems);
    }

    // The variable named curriculum holds the school entry built by getSchoolActionItem.
    ViewHolderBaseSchema curriculum = this.getSchoolActionItem(mappedData.profileResponse.school);
    if (curriculum != null) {
      dataList.add(curriculum);
    }

    return dataList;
  }

  private List<ViewHolderBaseSchema> getClassActionItem(KidProfileResponse profileResponse) {
    if (profileResponse == null || profileResponse.classList == null || profileResponse.classList.size() < 1) {
      return null;
    }

    List<ViewHolderBaseSchema> dataList = new ArrayList<>();
    for (ClassProfileResponse aclass:profileResponse.classList) {
      // Each class title joins the class name and the school name, e.g. "Grade 3, Oak School".
      String schoolName = profileResponse.school.entityName;
      ActionItemViewHolder.HolderSchema holder = ActionItemViewHolder.getActionSchema(
              aclass.entityName + ", " + schoolName,
              Utils.getEntityIcon(aclass.entityType, aclass.smallImageUri),
              NavigationHelper.getPublicViewUri("class", aclass.objectId));
      holder.subTitle = "Class";
      dataList.add(holder);
    }
    return dataList;
  }

  /**
   * Builds at most two guardian entries. Guardians with neither a name nor an email are skipped
   * and do not count toward the limit.
   */
  private List<ViewHolderBaseSchema> getGuardianActionItem(KidDashboardResponse mappedData) {
    if (mappedData == null || mappedData.profileResponse == null
            || mappedData.profileResponse.allGuardianMetaList == null || mappedData.profileResponse.allGuardianMetaList.size() < 1) {
      return null;
    }

    List<ViewHolderBaseSchema> dataList = new ArrayList<>();
    for (PersonInfo person: mappedData.profileResponse.allGuardianMetaList) {
      // The display name prefers the name and falls back to the email.
      String name = person.name != null ? person.name : person.email;
      if (name == null) {
        continue;
      }
      ActionItemViewHolder.HolderSchema holder = ActionItemViewHolder.getActionSchema(
              name,
              Utils.getEntityIcon("user", person.icon),
              person.objectId != null && !person.objectId.isEmpty() ? NavigationHelper.getDashboardUri("user", person.objectId) : null);
      // The subtitle is meta1 when it is non-empty; otherwise it is the fixed label "Guardian".
      holder.subTitle = person.meta1 != null && !person.meta1.isEmpty() ? person.meta1 : "Guardian";
      dataList.add(holder);
      // The check runs only after an add, so with guardians [no name or email, A, B, C] the result
      // is [A, B].
      if (dataList.size() >= 2) {
        break;
      }
    }
    return dataList;
  }

  private ViewHolderBaseSchema getSchoolActionItem(SchoolProfileResponse school) {
    if (school == null) {
      return null;
    }
    String.valueOf(R.drawable.school_create_icon_solid_circle);
    // The title joins the school name and area, e.g. "Oak School, Northside".
    ActionItemViewHolder.HolderSchema holder = ActionItemViewHolder.getActionSchema(
            school.entityName + ", " + school.area,
            Utils.getEntityIcon(school.entityType, school.smallImageUri),
            NavigationHelper.getPublicViewUri("school", school.objectId));
    holder.subTitle = "School";
    return holder;
  }

  /**
   * Expects a non-null profileResponse, which the caller has already checked. The whole response
   * is attached as backingData.
   */
  private ViewHolderBaseSchema getKidBasicCardViewHolderSchema(KidDashboardResponse mappedData) {
    KidBasicCardViewHolder.HolderSchema data = new KidBasicCardViewHolder.HolderSchema();
    data.type = KidBasicCardViewHolder.class.getSimpleName();
    data.title = mappedData.profileResponse.entityName;
    data.image = Utils.getEntityIcon(mappedData.profileResponse.entityType, mappedData.profileResponse.smallImageUri);
    data.subTitle = mappedData.profileResponse.schoolName;
    data.clickUri = null;
    data.backingData = mappedData;
    return data;
  }


  /**
   * This is static and needs no model state. The fee URI is built from the type and id parsed out
   * of the intent URI, with the "get" operation.
   */
  public static ViewHolderBaseSchema getPaymentViewHolder(Uri intentUri, String unseenBillCount) {
    KidPaymentViewHolder.HolderSchema data = new KidPaymentViewHolder.HolderSchema();
    data.type = KidPaymentViewHolder.class.getSimpleName();
    data.title = "Payment";
    data.clickUri = NavigationHelper.getFeeUri(NavigationHelper.getType(intentUri), NavigationHelper.getId(intentUri), "get");
    data.image = String.valueOf(R.drawable.payment_icon_solid_circle);
    data.unseenBillCount = unseenBillCount;
    return data;
  }

  /**
   * With no existing review, rating falls back to 0 and the title and message to null. The card
   * still carries the school id that was recorded during the load.
   */
  private ViewHolderBaseSchema getReviewViewHolder(ReviewItemSchema reviewItemSchema, Uri intentUri) {
    SelfReviewItemViewHolder.HolderSchema data = new SelfReviewItemViewHolder.HolderSchema();
    data.headerTitle = "Rate School";
    data.headerMeta = "How do you feel about your kid's school ?";
    data.rating = reviewItemSchema != null ? reviewItemSchema.rating : 0.0F;
    data.reviewTitle = reviewItemSchema != null ? reviewItemSchema.reviewTitle : null;
    data.reviewMessage = reviewItemSchema != null ? reviewItemSchema.reviewMessage : null;
    data.clickListener = null;
    data.schoolId = mSchoolId;
    data.backingData = reviewItemSchema;
    data.reviewItem = reviewItemSchema;
    return data;
  }

  private ViewHolderBaseSchema getCurriculumActionItem(String profileId) {
    Uri clickUri = NavigationHelper.getCurriculumDashboardUri("student", profileId);
    ActionItemViewHolder.HolderSchema holder = ActionItemViewHolder.getActionSchema(
            "Curriculum",
            String.valueOf(R.drawable.description_icon_solid_circle),
            clickUri);
    return holder;
  }

  private ViewHolderBaseSchema getTeacherParentChatViewHolder(Uri intentUri, String entityId, String pendingConversationCount) {
    // The conversation URI combines the context and profile parts of the intent URI with the kid's
    // entity id, then appends "guardian" as its final path segment.
    Uri clickUri = NavigationHelper.getKidConversationUri(
            NavigationHelper.getCtxType(intentUri),
            NavigationHelper.getCtxId(intentUri),
            NavigationHelper.getType(intentUri),
            NavigationHelper.getId(intentUri),
            entityId)
            .buildUpon().appendPath("guardian").build();
    TeacherParentChatViewHolder.HolderSchema data = new TeacherParentChatViewHolder.HolderSchema();
    data.type = TeacherParentChatViewHolder.class.getSimpleName();
    data.title = "Parents Teachers Chat";
    data.image = String.valueOf(R.drawable.forum_icon_solid_circle);
    data.pendingConversationCount = pendingConversationCount;
    data.clickUri = clickUri;
    return data;
  }


  @Override
  public android.content.Loader<Object> createLoader(int id, Uri intentUri, Bundle intentData) {
    // The loader id and intentData are not used; the query is just the intent URI and the target
    // type.
    ResponseLoader.Query args = new ResponseLoader.Query();
    args.uri = intentUri;
    // The anonymous TypeToken subclass keeps the generic type available at runtime so the loader
    // can parse into KidDashboardResponse.
    args.classType = new TypeToken<KidDashboardResponse>(){}.getType();
    return new ResponseLoader(mContext, args);
  }


  @Override
  public boolean requestModelUpdate(UserActionEnum action, @Nullable Object value, @Nullable Bundle args) {
    if (ModelUserActionEnumBase.REVIEW == action) {
      onReviewSave(action, value, args);
    }
    // Returns false for every action; actions other than REVIEW are ignored.
    return false;
  }


  /**
   * Expects value to be a ReviewItemSchema and args to be non-null with a "studentId" entry. The
   * create URI uses mSchoolId from the last load. The review is enriched with the student id and
   * name, serialized to JSON under "createParams", and posted with the same action so the result
   * is reported back for it.
   */
  private void onReviewSave(UserActionEnum action, Object value, Bundle args) {
    ReviewItemSchema data = (ReviewItemSchema)value;
    String kidId = args.getString("studentId");
    String schoolId = data.schoolId;
    ResponseLoader.Query query = new ResponseLoader.Query();
    query.uri = NavigationHelper.getReviewCreateUri(mSchoolId);
    data.schoolId = schoolId;
    data.studentId = kidId;
    data.studentName = mStudentName;
    query.params.put("createParams", Utils.toJson(data, ReviewItemSchema.class));
    defaultPostToServer(query, action);
  }

}
