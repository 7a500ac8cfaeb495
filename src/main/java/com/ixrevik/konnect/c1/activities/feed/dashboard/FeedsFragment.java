/*
 * Shows a vertical list of feed items built from the model's FEEDS_ALL result and keeps those
 * items up to date while the screen is in the foreground. displayData wraps the model's mixed data
 * in a new adapter. It sends clicks on image-feed previews to onContentMenuItemSelected, which
 * turns the chosen menu action into a model action and passes it, with the feed id, to every
 * registered listener. getDataUri builds the content URI the loader queries from parameters of the
 * intent URI. While resumed, the fragment listens on one fixed push topic; each notification marks
 * matching feed items as uploaded and asks the adapter to redraw their holder.
 */
package com.ixrevik.konnect.c1.activities.feed.dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverInterface;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverSingleton;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.util.FeedSyncUtils;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ImagesFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.PdfFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.VideoFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedsFragment extends FragmentBase<FeedsModel> implements
    View.OnClickListener, NotificationBroadcastReceiverInterface {
  private static final String TAG = LogUtils.makeLogTag(FeedsFragment.class);

  /**
   * Backing data of the holder last handled by onContentMenuItemSelected;
   * fireOnConnectionStateChangeEvent casts it to FeedItemSchema.
   */
  Object mActiveMenuConnectionData;
  /**
   * Holder data of the image-feed item whose menu action was handled most recently.
   */
  ImagesFeedPreviewItemViewHolder.HolderSchema mActiveMenuHolderData;
  private RecyclerView mFeedsListView;
  /**
   * Replaced by a new instance on every FEEDS_ALL display and null before the first one, which
   * getItemHolderObjects checks before looking up holders.
   */
  private MixedListAdapter mFeedsListAdapter;
  private AppContentContract.Profile.Schema mProfileData;

 @Override
  public Context getContext() {
    return this.getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // attachToRoot is false because the container only supplies layout parameters; the fragment
    // machinery attaches the returned view itself.
    View rootView = inflater.inflate(R.layout.feeds_frag,
        container, false);

    mFeedsListView = (RecyclerView) rootView.findViewById(R.id.feeds_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL,
        false);
    // Items are laid out from the top, not anchored to the last item.
    layoutManager.setStackFromEnd(false);
    mFeedsListView.setLayoutManager(layoutManager);
    return rootView;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

  }

  @Override
  public void onStart() {
    super.onStart();
    // The feed image sync is started again each time the fragment becomes visible.
    FeedSyncUtils.startFeedImageSyncAdapter(getContext());

  }

  @Override
  public void onPause() {
    super.onPause();
    // Unsubscribing here stops list updates as soon as the fragment leaves the foreground;
    // onResume subscribes again.
    removeChannelsFromNotificationBroadcastReceiver();
  }

  @Override
  public void onStop() {
    super.onStop();
    removeChannelsFromNotificationBroadcastReceiver();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Subscribing here means notifications that arrive while the fragment is resumed update the
    // visible list.
    addChannelsToNotificationBroadcastReceiver();
    manageAppBarAndFragmentOverlap(R.id.main_content);
  }

  @Override
  public void addListener(UpdatableView.UserActionListener listener) {
    mListeners.add(listener);
  }

  @Override
  public void displayData(FeedsModel model, QueryEnum queryEnum) {
    // Only FEEDS_ALL results are displayed; results for any other query are ignored.
    if (queryEnum == FeedsModel.ModelQueryEnum.FEEDS_ALL) {
      // Subscribes again on each load, so updates are also received when data arrives before
      // onResume.
      addChannelsToNotificationBroadcastReceiver();
      final MixedDataListSchema notificationsData = model.getNotificationsData();
      mFeedsListAdapter = new MixedListAdapter(getContext(), notificationsData);
      // Passing false keeps the existing view holders, so the new adapter can reuse them instead
      // of having them removed and recycled.
      mFeedsListView.swapAdapter(mFeedsListAdapter, false);
      mFeedsListAdapter.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions userAction) {
            // Every clicked item's data must be a ViewHolderBaseSchema, because the cast would
            // otherwise throw.
            ViewHolderBaseSchema holderSchema = (ViewHolderBaseSchema) data;
            // Only image-feed previews react to clicks; video and pdf items are ignored here.
            if (holderSchema.type.equals(ImagesFeedPreviewItemViewHolder.class
                    .getSimpleName())){
                onContentMenuItemSelected(userAction, data);
            }
        }
      });
    }
  }

    @Override
    public void displayErrorMessage(QueryEnum queryEnum) {

    }

    /**
     * connectionData must be an ImagesFeedPreviewItemViewHolder.HolderSchema whose backingData is
     * a FeedItemSchema, because both are cast. SEND_SMS and REMOVE map to the matching model
     * actions; any other action leaves modelAction null. The event is still sent, and true is
     * returned in every case.
     */
    public boolean onContentMenuItemSelected(ViewHolderBase.UserActions actionType,
                                             Object connectionData) {
        FeedsModel.ModelUserActionEnum modelAction = null;
        mActiveMenuHolderData = (ImagesFeedPreviewItemViewHolder.HolderSchema) connectionData;
        mActiveMenuConnectionData = mActiveMenuHolderData.backingData;

        switch (actionType) {
            default:
                break;
            case SEND_SMS:
                modelAction = FeedsModel.ModelUserActionEnum.SEND_SMS;
                break;
            case REMOVE:
                modelAction = FeedsModel.ModelUserActionEnum.REMOVE;
                break;
        }
        fireOnConnectionStateChangeEvent(modelAction, mActiveMenuConnectionData);
        return true;
    }

    private void fireOnConnectionStateChangeEvent(FeedsModel.ModelUserActionEnum modelAction, Object data) {
        // The progress bar is shown before any listener is told about the action.
        showProgressBar();

        FeedItemSchema mFeedItemSchema = (FeedItemSchema) data;
        Bundle bundleData = new Bundle();
        // The feed's objectId is added under "feedId", next to the raw data object passed as the
        // second argument.
        bundleData.putString("feedId", mFeedItemSchema.objectId);

        for (UpdatableView.UserActionListener l : mListeners) {
            l.onUserAction(modelAction, data, bundleData);
        }
    }

    @Override
    public void reload() {
        // Does nothing while the fragment is not attached to an activity.
        if (!isAdded()) {
            return;
        }
        FeedsModel.ModelUserActionEnum action = FeedsModel.ModelUserActionEnum.RELOAD;
        Bundle data = new Bundle();
        // RUN_QUERY_ID tells the listeners which query to run again, here FEEDS_ALL; no data
        // object is sent.
        data.putInt("RUN_QUERY_ID", FeedsModel.ModelQueryEnum.FEEDS_ALL.getId());

        for (UpdatableView.UserActionListener l : mListeners) {
            l.onUserAction(action, null, data);
        }
    }

  @Override
  public Uri getDataUri(QueryEnum queryEnum) {
    // Uri.EMPTY is returned for any query other than FEEDS_ALL.
    Uri uri = Uri.EMPTY;
    if (queryEnum == FeedsModel.ModelQueryEnum.FEEDS_ALL) {
      String ctxType = NavigationHelper.getCtxType(mIntentUri);
      String ctxId   = NavigationHelper.getCtxId(mIntentUri);

      String type   = NavigationHelper.getType(mIntentUri);
      String typeId   = NavigationHelper.getId(mIntentUri);

      // hasAdd defaults to true when the intent URI lacks it, and is always copied onto the result
      // as the text "true" or "false".
      boolean hasAdd = NavigationHelper.getBooleanParamValue(mIntentUri,
                                                                      "hasAdd", true);

      // The content URI uses the fixed value "announcement" plus the context type and id and the
      // target type and id taken from the intent URI.
      uri = NavigationHelper.getContentUri("announcement",
                                               ctxType, ctxId, type, typeId);
      uri = NavigationHelper.addParam(uri, "hasAdd", String.valueOf(hasAdd));

    }

    return uri;
  }

  @Override
  public void onUserActionComplete(UserActionEnum userAction, Bundle data) {
    // Only RELOAD completions are handled; they call reload, which notifies the listeners again
    // with the FEEDS_ALL query id.
    if (userAction == FeedsModel.ModelUserActionEnum.RELOAD) {
      reload();
    }
}

    private void addChannelsToNotificationBroadcastReceiver () {
        List<String> channels = new ArrayList<>();
        String DEFAULT_TOPIC = "FEED_DASHBOARD_UPDATE_PUSH_NOTIFICATION";
        channels.add(DEFAULT_TOPIC);
        // Registers this fragment under the single topic; payloads published there reach
        // onNotificationReceived.
        NotificationBroadcastReceiverSingleton.getInstance()
                .registerToBroadcastReceiver(DEFAULT_TOPIC, this);
    }

    private void removeChannelsFromNotificationBroadcastReceiver () {
        String DEFAULT_TOPIC = "FEED_DASHBOARD_UPDATE_PUSH_NOTIFICATION";
        // Removal is keyed by topic alone, not by this fragment.
        NotificationBroadcastReceiverSingleton.getInstance()
                .removeFromBroadcastReceiver(DEFAULT_TOPIC);
    }

    /**
     * Maps "images", "video" and "pdf" to the simple class name of the matching view holder and
     * asks the adapter for all items of that holder type. It returns an empty list when the
     * adapter does not exist yet or the type is anything else. feedType must not be null, since
     * equals is called on it.
     */
    private List<Object> getItemHolderObjects(String feedType) {
        List<Object> itemHolderObjects = new ArrayList<>();
        if (mFeedsListAdapter == null) {
            return itemHolderObjects;
        }
        if ( feedType.equals("images")) {
            itemHolderObjects = mFeedsListAdapter.getItemsFromHolderType(ImagesFeedPreviewItemViewHolder.class
                    .getSimpleName());
        } else if ( feedType.equals("video")) {
            itemHolderObjects = mFeedsListAdapter.getItemsFromHolderType(VideoFeedPreviewItemViewHolder.class
                    .getSimpleName());
        } else if ( feedType.equals("pdf")) {
            itemHolderObjects = mFeedsListAdapter.getItemsFromHolderType(PdfFeedPreviewItemViewHolder.class
                    .getSimpleName());
        }

        return itemHolderObjects;
    }

    /**
     * For each holder whose feedId matches, every item whose itemUri matches is flagged as
     * uploaded. The holder is then passed to changed, even if no item matched. Example: feed "f1"
     * holds items a and b, and a notification names f1 and b; b.isUploaded becomes true and the f1
     * holder is redrawn. Each element must be an image holder schema, because it is cast.
     */
    private void updateImageTypeFeedObjectChanges(List<Object> itemHolderObjects,
                                               String feedId, String itemUri) {
        int ii;
        for (ii = 0; ii < itemHolderObjects.size(); ii++) {
            ImagesFeedPreviewItemViewHolder.HolderSchema currentHolder = (ImagesFeedPreviewItemViewHolder.HolderSchema)
                    itemHolderObjects.get(ii);
            if (currentHolder.feedId.equals(feedId)) {
                int jj;
                List<ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData> tempItemList = currentHolder.itemsList;
                for (jj = 0; jj < tempItemList.size(); jj++) {
                    ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData tempItemRow = tempItemList.get(jj);
                    if (tempItemRow.itemUri.equals(itemUri)) {
                        tempItemRow.isUploaded = true;
                    }
                }
                mFeedsListAdapter.changed(currentHolder);
            }
        }
    }
    /**
     * Same matching and redraw as the image version, for video holder schemas.
     */
    private void updateVideoTypeFeedObjectChanges(List<Object> itemHolderObjects,
                                               String feedId, String itemUri) {
        int ii;
        for (ii = 0; ii < itemHolderObjects.size(); ii++) {
            VideoFeedPreviewItemViewHolder.HolderSchema currentHolder = (VideoFeedPreviewItemViewHolder.HolderSchema)
                    itemHolderObjects.get(ii);
            if (currentHolder.feedId.equals(feedId)) {
                int jj;
                List<VideoFeedPreviewItemViewHolder.HolderSchema.FeedItemData> tempItemList = currentHolder.itemsList;
                for (jj = 0; jj < tempItemList.size(); jj++) {
                    VideoFeedPreviewItemViewHolder.HolderSchema.FeedItemData tempItemRow = tempItemList.get(jj);
                    if (tempItemRow.itemUri.equals(itemUri)) {
                        tempItemRow.isUploaded = true;
                    }
                }
                mFeedsListAdapter.changed(currentHolder);
            }
        }
    }

    /**
     * Same matching and redraw as the image version, for pdf holder schemas.
     */
    private void updatePdfTypeFeedObjectChanges(List<Object> itemHolderObjects,
                                               String feedId, String itemUri) {
        int ii;
        for (ii = 0; ii < itemHolderObjects.size(); ii++) {
            PdfFeedPreviewItemViewHolder.HolderSchema currentHolder = (PdfFeedPreviewItemViewHolder.HolderSchema)
                    itemHolderObjects.get(ii);
            if (currentHolder.feedId.equals(feedId)) {
                int jj;
                List<PdfFeedPreviewItemViewHolder.HolderSchema.FeedItemData> tempItemList = currentHolder.itemsList;
                for (jj = 0; jj < tempItemList.size(); jj++) {
                    PdfFeedPreviewItemViewHolder.HolderSchema.FeedItemData tempItemRow = tempItemList.get(jj);
                    if (tempItemRow.itemUri.equals(itemUri)) {
                        tempItemRow.isUploaded = true;
                    }
                }
                mFeedsListAdapter.changed(currentHolder);
            }
        }
    }

    @Override
    public void onNotificationReceived(JSONObject jsonData) {
        // optString returns an empty string for a missing key. An absent feedId or itemUri
        // therefore matches nothing, and an absent or unknown feedType falls through the switch
        // without changes.
        String feedId = jsonData.optString("feedId");
        String itemUri = jsonData.optString("itemUri");
        String feedType = jsonData.optString("feedType");

        // The holder list is looked up with the same feedType the switch uses, so its elements
        // match the cast in the chosen update method.
        List<Object> itemHolderObjects = getItemHolderObjects(feedType);
        switch (feedType) {
            case "images":
                updateImageTypeFeedObjectChanges(itemHolderObjects, feedId, itemUri);
                break;
            case "pdf":
                updatePdfTypeFeedObjectChanges(itemHolderObjects, feedId, itemUri);
                break;
            case "video":
                updateVideoTypeFeedObjectChanges(itemHolderObjects, feedId, itemUri);
                break;
        }

    }
}
