/*
 * Binds the views of the article fragment layout to typed fields so callers reach them without
 * repeated lookups. Either inflate the layout through inflate, which ends in bind, or pass an
 * already-inflated root to bind directly. bind checks that each of the seven child views exists
 * and fails fast if one is missing. The survey section comes back as its own
 * KusViewArticleSurveyBinding, built by that class's bind on the included view.
 */
package com.dranebex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.dranebex.ui.R;

public final class KusFragmentArticleBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * A nested binding rather than a raw view, so the survey's children are reached through its own
   * fields.
   */
  @NonNull
  public final KusViewArticleSurveyBinding articleSurvey;

  @NonNull
  public final WebView articleWebview;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final FrameLayout surveyContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private KusFragmentArticleBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull KusViewArticleSurveyBinding articleSurvey,
      @NonNull WebView articleWebview, @NonNull TextView errorTextView,
      @NonNull ScrollView scrollContainer, @NonNull FrameLayout surveyContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.articleSurvey = articleSurvey;
    this.articleWebview = articleWebview;
    this.errorTextView = errorTextView;
    this.scrollContainer = scrollContainer;
    this.surveyContainer = surveyContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KusFragmentArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KusFragmentArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view. attachToParent true then adds the view here, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.kus_fragment_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KusFragmentArticleBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.articleSurvey;
      View articleSurvey = rootView.findViewById(id);
      if (articleSurvey == null) {
        break missingId;
      }
      // Binding the survey can itself throw a NullPointerException naming one of the survey's own
      // children, before the remaining views below are checked.
      KusViewArticleSurveyBinding binding_articleSurvey = KusViewArticleSurveyBinding.bind(articleSurvey);

      id = R.id.article_webview;
      WebView articleWebview = rootView.findViewById(id);
      if (articleWebview == null) {
        break missingId;
      }

      id = R.id.error_text_view;
      TextView errorTextView = rootView.findViewById(id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = rootView.findViewById(id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.surveyContainer;
      FrameLayout surveyContainer = rootView.findViewById(id);
      if (surveyContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast, so a layout whose top view is not a CoordinatorLayout throws
      // ClassCastException here.
      return new KusFragmentArticleBinding((CoordinatorLayout) rootView, appbar,
          binding_articleSurvey, articleWebview, errorTextView, scrollContainer, surveyContainer,
          toolbar);
    }
    // For example, if appbar and the survey are found but the web view is not, id still holds
    // R.id.article_webview, and getResourceName yields its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
