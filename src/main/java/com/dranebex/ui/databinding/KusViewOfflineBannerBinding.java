/*
 * Wraps the root of kus_view_offline_banner, which must be a TextView. Both inflate overloads hand
 * the inflated root to bind, and the single-argument one uses no parent.
 */
package com.dranebex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import android.widget.TextView;
import com.dranebex.ui.R;

/**
 * Holds the root of kus_view_offline_banner, which has no views of its own to look up.
 */
public final class KusViewOfflineBannerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private KusViewOfflineBannerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static KusViewOfflineBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KusViewOfflineBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false attach flag makes inflate return the banner view itself, which is what bind needs.
    // When attachToParent is true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.kus_view_offline_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KusViewOfflineBannerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Casting to TextView means a layout with another root type fails here with
    // ClassCastException.
    return new KusViewOfflineBannerBinding((TextView) rootView);
  }
}
