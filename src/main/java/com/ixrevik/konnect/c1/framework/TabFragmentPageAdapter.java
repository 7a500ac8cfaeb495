/*
 * Supplies ViewPager pages and TabLayout tab views from a list of page descriptors. Each
 * descriptor holds a title, intent Uri, icon, optional custom tab layout and the live fragment.
 * instantiateItem adds a fragment tagged "fragment:" plus the position and stores it in both
 * mFragments and the descriptor; destroyItem removes it and clears both, so a descriptor's
 * fragment is non-null only while its page is instantiated. The tab listener from getTabListener
 * dims and brightens tab custom views and tells each registered ViewPagerFragmentEventListener
 * which descriptor fragment to show or hide.
 */
package com.ixrevik.konnect.c1.framework;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over platform fragments. Pages are declared with addFragment before use. Each fragment is
 * created through the activity when its page is instantiated. All add and remove calls share one
 * transaction, committed in finishUpdate.
 */
public class TabFragmentPageAdapter extends PagerAdapter {
  private final FragmentManager mFragmentManager;
  /**
   * Pending transaction shared by instantiateItem and destroyItem; null when nothing is pending.
   */
  private FragmentTransaction mCurTransaction;

  /**
   * Instantiated fragments keyed by page position, which destroyItem uses to find what to remove.
   */
  private SparseArray<Fragment> mFragments;

  /**
   * Alpha for the selected tab's view; other tabs use UNSELECTED_TAB_ALPHA.
   */
  private float SELECTED_TAB_ALPHA  = 1f;
  private float UNSELECTED_TAB_ALPHA = 0.6f;

  private static class FragmentProperties {
    public String title;
    public Uri intentUri;
    public FragmentBase fragment;
    public ViewPagerFragmentEventListener createListener;
    public int icon;
    public int customTabLayout;
  }
  private final List<FragmentProperties> mFragmentInfoList = new ArrayList<>();

  private BaseActivity mActivity;
  private List<ViewPagerFragmentEventListener> mFragmentEventsListeners;
  private TabLayout.OnTabSelectedListener mTabListener;

  public TabFragmentPageAdapter(BaseActivity activity, FragmentManager fm) {
    mFragmentManager = fm;
    mActivity = activity;
    mFragments = new SparseArray<>();
    mFragmentEventsListeners = new ArrayList<>();
  }

  /**
   * Reuses the descriptor's fragment when one is instantiated. Otherwise it asks the descriptor's
   * createListener, which is the activity, to build a new one from the page's intent Uri.
   */
  public Fragment getItem(int newPageNumber) {
    FragmentProperties props = mFragmentInfoList.get(newPageNumber);
    FragmentBase fragment = props.fragment;
    if (fragment == null) {
      fragment = props.createListener.createFragment(props.intentUri);
    }
    return fragment;
  }

  @Override
  public int getCount() {
    return mFragmentInfoList.size();
  }

  public void addListener(ViewPagerFragmentEventListener listener) {
    mFragmentEventsListeners.add(listener);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment)object).getView() == view;
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    // State loss is allowed, so a commit made after the activity's state is saved does not throw.
    // executePendingTransactions runs right after it so the added fragments' views exist when the
    // pager matches them in isViewFromObject.
    if (mCurTransaction != null) {
      mCurTransaction.commitAllowingStateLoss();
      mCurTransaction = null;
      mFragmentManager.executePendingTransactions();
    }
  }

  public void addFragment(Uri intentUri, String title) {
    addFragment(intentUri, title, 0);
  }

  /**
   * Unlike addFragment, this stores customTabLayout, which the tab view builders inflate in place
   * of the default tab view.
   */
  public void addFragmentWithCustomTabLayout(Uri intentUri, String title, int customTabLayout, int icon) {
    FragmentProperties props = new FragmentProperties();
    props.title = title;
    props.intentUri = intentUri;
    props.icon = icon;
    props.customTabLayout = customTabLayout;
    props.fragment = null;
    props.createListener = mActivity;

    mFragmentInfoList.add(props);
  }

  public void addFragment(Uri intentUri, String title, int icon) {
    FragmentProperties props = new FragmentProperties();
    props.title = title;
    props.intentUri = intentUri;
    props.icon = icon;
    props.fragment = null;
    props.createListener = mActivity;

    mFragmentInfoList.add(props);
  }

  /**
   * Case-insensitive title lookup. A null or empty title and a missing title both return 0, so a
   * result of 0 cannot tell the first page from a miss.
   */
  public int getFragmentIndex(String title) {
    int index = 0;
    if (mFragmentInfoList == null || title== null || title.length() < 1) {
      return index;
    }
    for (FragmentProperties fragmentProperties: mFragmentInfoList) {
      if (fragmentProperties.title != null &&
              fragmentProperties.title.equalsIgnoreCase(title)) {
        return index;
      }
      index++;
    }
    return 0;
  }

  /*
   *  Returns Tab view that has both Icon and Title set
   */
  public View getIconTextTabAtIndex(int index) {
    FragmentProperties props = mFragmentInfoList.get(index);
    View view = null;
    // A custom layout takes precedence over the title and icon.
    if (props.customTabLayout != 0) {
      view = LayoutInflater.from(mActivity).inflate(props.customTabLayout, null);
    } else  {
      TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.viewpager_text_icon_tab, null);
      textView.setText(props.title);

      // The two-argument addFragment stores icon 0, which also reaches this call, where a resource
      // id of 0 means no drawable.
      if (props.icon != -1) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, props.icon, 0, 0);
      }

      view = textView;
    }
    return view;
  }

  /*
   *  Returns Tab view that will display an custom icon layout at given index
   */
  public View getIconTabAtIndex(int index) {
    FragmentProperties props = mFragmentInfoList.get(index);
    View view = null;
    // Here an icon takes precedence over a custom layout. A page needs one of the two, because
    // view is dereferenced below.
    if(props.icon != 0) {
      ImageView imageView = (ImageView) LayoutInflater.from(mActivity).inflate(R.layout.viewpager_icon_tab, null);
      view = imageView;
      imageView.setImageResource(props.icon);
    } else if (props.customTabLayout != 0) {
      view = LayoutInflater.from(mActivity).inflate(props.customTabLayout, null);
    }

    // Only page 0 starts at full alpha; the tab listener updates alpha on later selection changes.
    if (index == 0) {
      view.setAlpha(SELECTED_TAB_ALPHA);
    } else {
      view.setAlpha(UNSELECTED_TAB_ALPHA);
    }

    return view;
  }

  public TabLayout.OnTabSelectedListener getTabListener(ViewPager viewPager) {
    // The listener is built once and cached, and later calls return it even when given a different
    // ViewPager.
    if (mTabListener != null) return mTabListener;
    mTabListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        // Every tab must have a custom view set, since it is used here without a null check.
        View view = tab.getCustomView();
        view.setAlpha(SELECTED_TAB_ALPHA);
        int position = tab.getPosition();
        if (mFragmentEventsListeners.size() > 0) {
          for (ViewPagerFragmentEventListener listener : mFragmentEventsListeners) {
            // props.fragment is null while that page is not instantiated, so listeners can receive
            // null.
            FragmentProperties props = mFragmentInfoList.get(position);
            listener.showFragment(props.fragment);
          }
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        super.onTabUnselected(tab);
        View view = tab.getCustomView();
        view.setAlpha(UNSELECTED_TAB_ALPHA);
        int position = tab.getPosition();
        if (mFragmentEventsListeners.size() > 0) {
          for (ViewPagerFragmentEventListener listener:mFragmentEventsListeners) {
            FragmentProperties props = mFragmentInfoList.get(position);
            listener.hideFragment(props.fragment);
          }
        }
      }
    };

    return mTabListener;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mFragmentInfoList.get(position).title;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = getItem(position);

    if (mCurTransaction == null) {
      mCurTransaction = mFragmentManager.beginTransaction();
    }

    mFragments.put(position, fragment);

    // The tag depends only on the position, so each position's fragment is always added under the
    // same name.
    String name = "fragment:" + position;
    mCurTransaction.add(container.getId(), fragment, name);

    FragmentProperties props = mFragmentInfoList.get(position);
    FragmentBase fragmentBase = (FragmentBase) fragment;
    props.fragment = fragmentBase;

    if (fragment != null) {
      // The listener, intent Uri and initialized mark are applied only to a fragment not yet
      // initialized, so a fragment that comes back already initialized is not set up again.
      if (fragmentBase.isInitialized() == false) {
        fragmentBase.addListener(mActivity);
        fragmentBase.setIntentUri(props.intentUri);
        fragmentBase.markInitialized();
      }
    }
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (mCurTransaction == null) {
      mCurTransaction = mFragmentManager.beginTransaction();
    }
    mCurTransaction.remove(mFragments.get(position));
    mFragments.remove(position);
    FragmentProperties props = mFragmentInfoList.get(position);

    // Clearing props.fragment makes the next instantiateItem for this position ask the activity
    // for a new fragment through getItem.
    props.fragment = null;
  }
}
