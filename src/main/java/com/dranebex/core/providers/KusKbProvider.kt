/*
 * Declares the knowledge-base contract, covering article search and lookup, category browsing from
 * the root, knowledge-base settings, and posting or patching feedback on an article. The locale
 * and language are nullable on every call that takes them.
 */
package com.dranebex.core.providers

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import java.util.Locale

interface KusKbProvider {

    suspend fun searchArticles(
        term: String,
        page: Int,
        pageSize: Int,
        locale: Locale?,
    ): KusResult<List<KusKbArticle>?>

    /**
     * knowledgeBaseId may be null, and the article in the result is non-null, unlike the search
     * and category results.
     */
    suspend fun getArticleById(
        articleId: String,
        locale: Locale?,
        knowledgeBaseId: String?,
    ): KusResult<KusKbArticle>

    suspend fun fetchRootCategory(locale: Locale?): KusResult<KusKbCategory?>

    suspend fun fetchCategoryById(
        categoryId: String,
        locale: Locale?,
    ): KusResult<KusKbCategory?>

    suspend fun getKnowledgeBaseSettings(): KusResult<KusKnowledgeBaseConfig>

    suspend fun submitArticleFeedback(
        articleId: String,
        postBody: KusArticleFeedbackPostBody,
        lang: String?,
    ): KusResult<KusArticleFeedbackResponse?>

    /**
     * Unlike submitArticleFeedback, this also takes a feedbackId along with the article id.
     */
    suspend fun updateArticleFeedback(
        articleId: String,
        feedbackId: String,
        patchBody: KusArticleFeedbackPatchBody,
        lang: String?,
    ): KusResult<KusArticleFeedbackResponse?>
}
