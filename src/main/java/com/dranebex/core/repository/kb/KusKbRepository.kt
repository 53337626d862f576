/*
 * Declares the suspend operations a knowledge-base data source provides: configuration, category
 * and article lookup, search, and article feedback, each returning its outcome wrapped in
 * KusResult.
 */
package com.dranebex.core.repository.kb

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import java.util.Locale

internal interface KusKbRepository {

    suspend fun getKnowledgeBaseConfig(knowledgeBaseId: String): KusResult<KusKnowledgeBaseConfig>

    suspend fun fetchRootCategory(
        locale: Locale,
        knowledgeBaseId: String
    ): KusResult<KusKbCategory>

    suspend fun fetchCategoryById(
        categoryId: String,
        locale: Locale,
        knowledgeBaseId: String
    ): KusResult<KusKbCategory>

    suspend fun getArticleById(
        articleId: String,
        locale: Locale,
        knowledgeBaseId: String
    ): KusResult<KusKbArticle>

    /**
     * page and pageSize are nullable, so callers may omit paging and leave it to the
     * implementation.
     */
    suspend fun searchArticles(
        term: String,
        locale: Locale,
        knowledgeBaseId: String,
        page: Int?,
        pageSize: Int?
    ): KusResult<List<KusKbArticle>>

    /**
     * Feedback calls take a plain lang string instead of a Locale; update names an existing record
     * by feedbackId, submit takes no id, and only submit lets lang default to null.
     */
    suspend fun updateArticleFeedback(
        articleId: String,
        feedbackId: String,
        patchBody: KusArticleFeedbackPatchBody,
        lang: String
    ): KusResult<KusArticleFeedbackResponse>

    suspend fun submitArticleFeedback(
        articleId: String,
        postBody: KusArticleFeedbackPostBody,
        lang: String? = null
    ): KusResult<KusArticleFeedbackResponse>
}
