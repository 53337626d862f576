/*
 * Wraps the root of kus_appbar_conversation, which must be a Toolbar. Both inflate overloads end
 * in bind, and the one-argument form inflates without a parent.
 */
package com.dranebex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.appcompat.widget.Toolbar;
import com.dranebex.ui.R;

/**
 * Holds the root of kus_appbar_conversation, which has no views of its own to look up.
 */
public final class KusAppbarConversationBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  private KusAppbarConversationBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static KusAppbarConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KusAppbarConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, so the root itself, not the parent, is what
    // gets bound. The parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.kus_appbar_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KusAppbarConversationBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any type other than Toolbar fails here with ClassCastException.
    return new KusAppbarConversationBinding((Toolbar) rootView);
  }
}
