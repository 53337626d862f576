/*
 * Binds the empty chat history layout, which has a LinearLayout root with a button and an image,
 * both required. KusFragmentChatHistoryBinding.bind uses this class on its empty_chat_view, and
 * inflate offers a standalone path.
 */
package com.dranebex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dranebex.ui.R;

public final class KusViewEmptyChatHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCreateConversation;

  @NonNull
  public final ImageView offlineImage;

  private KusViewEmptyChatHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCreateConversation, @NonNull ImageView offlineImage) {
    this.rootView = rootView;
    this.btnCreateConversation = btnCreateConversation;
    this.offlineImage = offlineImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KusViewEmptyChatHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KusViewEmptyChatHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the inflated view to parent here, so parent must then be non-null.
    View root = inflater.inflate(R.layout.kus_view_empty_chat_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KusViewEmptyChatHistoryBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the error below.
    int id;
    // The button is checked first and the image second. If both are missing, the message names
    // btn_create_conversation, because the first break exits with that id.
    missingId: {
      id = R.id.btn_create_conversation;
      Button btnCreateConversation = rootView.findViewById(id);
      if (btnCreateConversation == null) {
        break missingId;
      }

      id = R.id.offline_image;
      ImageView offlineImage = rootView.findViewById(id);
      if (offlineImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException. When this binding
      // is nested in the chat history binding, that rule applies to the view found as
      // empty_chat_view.
      return new KusViewEmptyChatHistoryBinding((LinearLayout) rootView, btnCreateConversation,
          offlineImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
