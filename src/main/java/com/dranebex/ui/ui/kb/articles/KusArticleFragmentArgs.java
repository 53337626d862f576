/*
 * Reads the article destination's arguments from a Bundle. An absent articleId falls back to
 * "invalid_page", but a key present with a null value throws IllegalArgumentException.
 * knowledgeBaseId is optional and null when absent.
 */
package com.dranebex.ui.ui.kb.articles;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

/**
 * The article destination's arguments (kus_nav_graph), as the Safe Args plugin would write them.
 */
public final class KusArticleFragmentArgs implements NavArgs {
  @NonNull
  private final String articleId;

  @Nullable
  private final String knowledgeBaseId;

  private KusArticleFragmentArgs(@NonNull String articleId, @Nullable String knowledgeBaseId) {
    this.articleId = articleId;
    this.knowledgeBaseId = knowledgeBaseId;
  }

  @NonNull
  public static KusArticleFragmentArgs fromBundle(@NonNull Bundle bundle) {
    bundle.setClassLoader(KusArticleFragmentArgs.class.getClassLoader());
    // KusSearchFragment's bundleOf always puts this key, so a null article id from there throws
    // below instead of falling back.
    String articleId = bundle.containsKey("articleId") ? bundle.getString("articleId") : "invalid_page";
    if (articleId == null) {
      throw new IllegalArgumentException("Argument \"articleId\" is marked as non-null but was passed a null value.");
    }
    return new KusArticleFragmentArgs(articleId, bundle.getString("knowledgeBaseId"));
  }

  @NonNull
  public String getArticleId() {
    return articleId;
  }

  @Nullable
  public String getKnowledgeBaseId() {
    return knowledgeBaseId;
  }
}
