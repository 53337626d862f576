/*
 * Binds the chat history fragment layout, giving typed access to its list, refresh wrapper,
 * banners, buttons and toolbars. bind looks up each view by id in a fixed order, stops at the
 * first missing required one and throws with its resource name. Four views (landscapeToolbar, min,
 * motionToolbar, title) are optional and may be null. Three included sections come back as nested
 * bindings, and the empty-chat one is built by KusViewEmptyChatHistoryBinding.bind.
 */
package com.dranebex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.dranebex.ui.R;

public final class KusFragmentChatHistoryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final LinearLayout bottomView;

  @NonNull
  public final Button btnNewConversation;

  /**
   * Not looked up by id: it is the root view itself, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final CoordinatorLayout conversationListLayout;

  @NonNull
  public final SwipeRefreshLayout conversationListSwipeRefresh;

  @NonNull
  public final FrameLayout conversationOfflineBanner;

  @NonNull
  public final KusViewEmptyChatHistoryBinding emptyChatView;

  @NonNull
  public final AppCompatImageView dranebexWatermark;

  /**
   * Nullable fields are stored as found, without a check, so callers must test them for null
   * before use.
   */
  @Nullable
  public final Toolbar landscapeToolbar;

  @Nullable
  public final ImageView min;

  /**
   * Null when the motionToolbar view is absent, because bind skips binding it in that case.
   */
  @Nullable
  public final KusAppbarConversationBinding motionToolbar;

  @NonNull
  public final KusViewNoNetworkBinding noNetworkView;

  @NonNull
  public final KusViewOfflineBannerBinding offlineBanner;

  @NonNull
  public final RecyclerView rvConversation;

  @Nullable
  public final TextView title;

  private KusFragmentChatHistoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull LinearLayout bottomView,
      @NonNull Button btnNewConversation, @NonNull CoordinatorLayout conversationListLayout,
      @NonNull SwipeRefreshLayout conversationListSwipeRefresh,
      @NonNull FrameLayout conversationOfflineBanner,
      @NonNull KusViewEmptyChatHistoryBinding emptyChatView,
      @NonNull AppCompatImageView dranebexWatermark, @Nullable Toolbar landscapeToolbar,
      @Nullable ImageView min, @Nullable KusAppbarConversationBinding motionToolbar,
      @NonNull KusViewNoNetworkBinding noNetworkView,
      @NonNull KusViewOfflineBannerBinding offlineBanner, @NonNull RecyclerView rvConversation,
      @Nullable TextView title) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.bottomView = bottomView;
    this.btnNewConversation = btnNewConversation;
    this.conversationListLayout = conversationListLayout;
    this.conversationListSwipeRefresh = conversationListSwipeRefresh;
    this.conversationOfflineBanner = conversationOfflineBanner;
    this.emptyChatView = emptyChatView;
    this.dranebexWatermark = dranebexWatermark;
    this.landscapeToolbar = landscapeToolbar;
    this.min = min;
    this.motionToolbar = motionToolbar;
    this.noNetworkView = noNetworkView;
    this.offlineBanner = offlineBanner;
    this.rvConversation = rvConversation;
    this.title = title;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KusFragmentChatHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KusFragmentChatHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. The view is attached afterwards,
    // and only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.kus_fragment_chat_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KusFragmentChatHistoryBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.appbarLayout;
      AppBarLayout appbarLayout = rootView.findViewById(id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_view;
      LinearLayout bottomView = rootView.findViewById(id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.btn_new_conversation;
      Button btnNewConversation = rootView.findViewById(id);
      if (btnNewConversation == null) {
        break missingId;
      }

      // The root doubles as conversationListLayout. The cast throws ClassCastException if the
      // layout's top view is not a CoordinatorLayout, and this happens before any later lookup.
      CoordinatorLayout conversationListLayout = (CoordinatorLayout) rootView;

      id = R.id.conversationListSwipeRefresh;
      SwipeRefreshLayout conversationListSwipeRefresh = rootView.findViewById(id);
      if (conversationListSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.conversation_offline_banner;
      FrameLayout conversationOfflineBanner = rootView.findViewById(id);
      if (conversationOfflineBanner == null) {
        break missingId;
      }

      id = R.id.empty_chat_view;
      View emptyChatView = rootView.findViewById(id);
      if (emptyChatView == null) {
        break missingId;
      }
      // Delegates to the empty-chat binding, which throws its own NullPointerException if
      // btn_create_conversation or offline_image is missing inside this view.
      KusViewEmptyChatHistoryBinding binding_emptyChatView = KusViewEmptyChatHistoryBinding.bind(emptyChatView);

      id = R.id.dranebex_watermark;
      AppCompatImageView dranebexWatermark = rootView.findViewById(id);
      if (dranebexWatermark == null) {
        break missingId;
      }

      // From here id is reassigned for optional lookups that have no break. The error message is
      // unaffected, because every required check below sets id again before it can break.
      id = R.id.landscapeToolbar;
      Toolbar landscapeToolbar = rootView.findViewById(id);

      id = R.id.min;
      ImageView min = rootView.findViewById(id);

      KusAppbarConversationBinding binding_motionToolbar;
      id = R.id.motionToolbar;
      // Only this optional nested binding is built conditionally: when the view is found it is
      // bound, otherwise the field stays null instead of failing.
      View motionToolbar = rootView.findViewById(id);
      if (motionToolbar == null) {
        binding_motionToolbar = null;
      } else {
        binding_motionToolbar = KusAppbarConversationBinding.bind(motionToolbar);
      }

      id = R.id.no_network_view;
      View noNetworkView = rootView.findViewById(id);
      if (noNetworkView == null) {
        break missingId;
      }
      KusViewNoNetworkBinding binding_noNetworkView = KusViewNoNetworkBinding.bind(noNetworkView);

      id = R.id.offline_banner;
      // For example, if no_network_view is found but offline_banner is not, id is
      // R.id.offline_banner at the break and the message names it; rv_conversation is then never
      // searched.
      View offlineBanner = rootView.findViewById(id);
      if (offlineBanner == null) {
        break missingId;
      }
      KusViewOfflineBannerBinding binding_offlineBanner = KusViewOfflineBannerBinding.bind(offlineBanner);

      id = R.id.rv_conversation;
      RecyclerView rvConversation = rootView.findViewById(id);
      if (rvConversation == null) {
        break missingId;
      }

      id = R.id.title;
      // title is the last lookup and is optional, so once rv_conversation is found, bind always
      // returns an instance.
      TextView title = rootView.findViewById(id);

      return new KusFragmentChatHistoryBinding((CoordinatorLayout) rootView, appbarLayout,
          bottomView, btnNewConversation, conversationListLayout, conversationListSwipeRefresh,
          conversationOfflineBanner, binding_emptyChatView, dranebexWatermark, landscapeToolbar,
          min, binding_motionToolbar, binding_noNetworkView, binding_offlineBanner, rvConversation,
          title);
    }
    // getResourceName throws Resources.NotFoundException instead if the id has no name in the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
