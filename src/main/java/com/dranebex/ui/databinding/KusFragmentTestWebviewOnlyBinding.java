/*
 * Wraps a layout whose root is a FrameLayout holding one web view, and exposes both through typed
 * fields. bind finds the single required web view or throws an error naming its id. inflate
 * inflates the layout and then calls bind.
 */
package com.dranebex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dranebex.ui.R;

public final class KusFragmentTestWebviewOnlyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView testArticleWebview;

  private KusFragmentTestWebviewOnlyBinding(@NonNull FrameLayout rootView,
      @NonNull WebView testArticleWebview) {
    this.rootView = rootView;
    this.testArticleWebview = testArticleWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KusFragmentTestWebviewOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KusFragmentTestWebviewOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the view is returned unattached and the caller must add it. With
    // true, a non-null parent is required.
    View root = inflater.inflate(R.layout.kus_fragment_test_webview_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KusFragmentTestWebviewOnlyBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.test_article_webview;
      WebView testArticleWebview = rootView.findViewById(id);
      if (testArticleWebview == null) {
        break missingId;
      }

      // Only one lookup comes before construction, so a missing test_article_webview is the only
      // way to reach the throw below. A root that is not a FrameLayout fails the cast with
      // ClassCastException.
      return new KusFragmentTestWebviewOnlyBinding((FrameLayout) rootView, testArticleWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
