/*
 * Binds the activity_subscribe layout. It exposes the layout's main views as final fields and
 * offers static factories that either inflate the layout or bind an existing view. Each factory
 * returns the concrete binding built by ViewDataBinding. The overloads that take no component pass
 * DataBindingUtil.getDefaultComponent() to the overload that does.
 */
package com.nordadex.purchases.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.nordadex.purchases.ui.R;

public abstract class ActivitySubscribeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bgIv;

  @NonNull
  public final ImageButton closeIB;

  @NonNull
  public final ProgressBar loadingPB;

  @NonNull
  public final TextView mainTitleTv;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView scrollingRV;

  @NonNull
  public final TextView subTitleTv;

  @NonNull
  public final Button submitBtn;

  @NonNull
  public final RelativeLayout subscribeLL;

  /**
   * Typed as a plain View, so callers must cast it to reach any more specific type.
   */
  @NonNull
  public final View termLayout;

  @NonNull
  public final ImageView topBannerIV;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * The subclass has already found these views, so the constructor only stores them.
   * _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ActivitySubscribeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bgIv, ImageButton closeIB, ProgressBar loadingPB, TextView mainTitleTv,
      ConstraintLayout rootLayout, RecyclerView scrollingRV, TextView subTitleTv, Button submitBtn,
      RelativeLayout subscribeLL, View termLayout, ImageView topBannerIV, RelativeLayout topLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgIv = bgIv;
    this.closeIB = closeIB;
    this.loadingPB = loadingPB;
    this.mainTitleTv = mainTitleTv;
    this.rootLayout = rootLayout;
    this.scrollingRV = scrollingRV;
    this.subTitleTv = subTitleTv;
    this.submitBtn = submitBtn;
    this.subscribeLL = subscribeLL;
    this.termLayout = termLayout;
    this.topBannerIV = topBannerIV;
    this.topLayout = topLayout;
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so most callers never pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_subscribe through ViewDataBinding. When attachToRoot is true, the
    // new view is added to root.
    return ViewDataBinding.<ActivitySubscribeBinding>inflateInternal(inflater, R.layout.activity_subscribe, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the view is created detached and no parent's layout params
    // are applied.
    return ViewDataBinding.<ActivitySubscribeBinding>inflateInternal(inflater, R.layout.activity_subscribe, null, false, component);
  }

  public static ActivitySubscribeBinding bind(@NonNull View view) {
    // Uses the default component, in the same way as the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySubscribeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_subscribe layout, because the cast assumes the
    // mapper built this binding type.
    return (ActivitySubscribeBinding)bind(component, view, R.layout.activity_subscribe);
  }
}
