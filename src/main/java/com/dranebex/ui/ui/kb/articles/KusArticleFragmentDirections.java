package com.dranebex.ui.ui.kb.articles;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import com.dranebex.ui.R;

/**
 * The article destination's actions (kus_nav_graph), as the Safe Args plugin would write them.
 */
public final class KusArticleFragmentDirections {
  private KusArticleFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionOpenSearch() {
    // Carries no arguments; the destination comes from this action in the navigation graph.
    return new ActionOnlyNavDirections(R.id.action_open_search);
  }
}
