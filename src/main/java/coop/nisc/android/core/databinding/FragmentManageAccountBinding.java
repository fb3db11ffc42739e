/*
 * View binding for the manage-account screen, whose layout root is a LoadingIndicatorView. The
 * constructor takes that root and looks up the tab strip and the pager beneath it. getRoot returns
 * the root with its own type, so callers need no cast.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ui.widget.LoadingIndicatorView;

/** Binding for fragment_manage_account: the loading indicator around the tabs and their pages. */
public final class FragmentManageAccountBinding implements ViewBinding {
  @NonNull
  public final LoadingIndicatorView userRegisterLoadingIndicator;
  @NonNull
  public final TabLayout tabLayout;
  @NonNull
  public final ViewPager2 viewPager;

  private FragmentManageAccountBinding(@NonNull LoadingIndicatorView rootView) {
    this.userRegisterLoadingIndicator = rootView;
    // Both lookups search the root's subtree, and a missing id leaves its field null.
    this.tabLayout = rootView.findViewById(R.id.tab_layout);
    this.viewPager = rootView.findViewById(R.id.view_pager);
  }

  @Override
  @NonNull
  public LoadingIndicatorView getRoot() {
    return userRegisterLoadingIndicator;
  }

  @NonNull
  public static FragmentManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated view must be a LoadingIndicatorView. With attachToParent true the inflater
    // returns parent, so the cast throws ClassCastException unless parent is one as well.
    return new FragmentManageAccountBinding(
        (LoadingIndicatorView) inflater.inflate(R.layout.fragment_manage_account, parent, attachToParent));
  }
}
