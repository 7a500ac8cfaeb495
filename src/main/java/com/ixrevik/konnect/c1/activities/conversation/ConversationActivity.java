/*
 * Shows one conversation: onCreate gives the intent's data URI to the layout's
 * ConversationFragment. It then registers that fragment with a new ConversationModel for the
 * full-conversation query and nine user actions, covering typing, paging, posting, media uploads,
 * transfer progress and last-seen. The title depends on the third custom path segment of the URI.
 * Toolbar clicks and permission results are routed to the same fragment, so mBodyFragment must be
 * set in onCreate before these callbacks arrive.
 */
package com.ixrevik.konnect.c1.activities.conversation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class ConversationActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener  {

    private ConversationFragment mBodyFragment;
    Context currentContext;
    /**
     * Keeps the invoke URI so that it can be read again after the fragment has been set up.
     */
    Uri mInvokeUri;
    private Menu menu;
    private final int MULTISELECT_IMAGE_REQUEST_GALLERY = 2;
    private final int VIDEO_ATTACH_REQUEST = 3;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.conversation_activity);

        final Uri invokeUri = getIntent().getData();
        mInvokeUri = invokeUri;

        // The fragment comes from the layout inflated just above, so this lookup must come after
        // setContentView. If the layout has no such id, the result is null and the next line
        // throws.
        mBodyFragment = (ConversationFragment) getFragmentManager().findFragmentById(R.id.conversation_frag);

        mBodyFragment.setIntentUri(invokeUri);
        final QueryEnum[] mQueries = {
                ConversationModel.ModelQueryEnum.CONVERSATION_FULL
        };

        final UserActionEnum[] mUserActions = {
                ConversationModel.ModelUserActionEnum.BROADCAST_TYPING,
                ConversationModel.ModelUserActionEnum.LOAD_NEXT,
                ConversationModel.ModelUserActionEnum.LOAD_PREVIOUS,
                ConversationModel.ModelUserActionEnum.POST_MESSAGE,
                ConversationModel.ModelUserActionEnum.IMAGE_UPLOADED,
                ConversationModel.ModelUserActionEnum.UPDATE_LASTSEEN,
                ConversationModel.ModelUserActionEnum.VIDEO_UPLOADED,
                ConversationModel.ModelUserActionEnum.UPDATE_VIDEO_DOWNLOAD_PERCENTAGE,
                ConversationModel.ModelUserActionEnum.UPDATE_VIDEO_UPLOAD_PERCENTAGE,
        };

        // Register and initialize the MVP stuff!
        addPresenterFragment("Presenter.default", mBodyFragment,
                new ConversationModel(currentContext), mQueries, mUserActions);

        enableBackButton(this);
        // Null or empty leaves the default title. "guardian" and "admin" each select their own
        // chat title, and any other value also leaves the title unchanged.
        String conversationType = NavigationHelper.getCustomPath3(mInvokeUri);
        if (conversationType != null && !conversationType.isEmpty()) {
            if (conversationType.equals("guardian")) {
                setTitle("Parents Teachers Chat");
            } else if (conversationType.equals("admin")) {
                setTitle("Teachers Parents Chat");
            }
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
        // Notification updates are scheduled only after creation has finished, once the fragment
        // has its URI and presenter.
        mBodyFragment.scheduleNotificationUpdate();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.conversation_recipient_menu, menu);
        this.menu = menu;
        // Clicks are routed to onMenuItemClick below. The listener is attached every time the menu
        // is created.
        this.getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the recipient item is handled. Other items return false, so they are not consumed
        // here.
        switch (item.getItemId()) {
            case R.id.conversation_recipient:
                mBodyFragment.showRecipientList();
                return true;
        }
        return false;
    }

    /**
     * Exposes the protected toolbar accessor to outside callers.
     */
    public Toolbar getActionToolBar() {
        return this.getActionBarToolbar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each request code goes to its own fragment action. Codes not listed here are ignored.
        switch (requestCode) {
            case 101: {
                // An empty grantResults array means the request was interrupted. In that case
                // nothing is saved, and only the first permission's result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mBodyFragment.saveImageToLocal();
                }
                break;
            }
            case 103: {
                // This case ignores grantResults and asks again whether READ_EXTERNAL_STORAGE is
                // currently held.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    mBodyFragment.grantImageReadWriteAccess();
                }
                return;
            }
            case 104:
                // This case also re-checks the current READ_EXTERNAL_STORAGE state instead of the
                // callback result, then grants file access through the fragment.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    mBodyFragment.grantFileReadWriteAccess();
                }
                return;
        }
    }
}
