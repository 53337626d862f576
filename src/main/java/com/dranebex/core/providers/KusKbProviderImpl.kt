/*
 * Forwards each knowledge-base call to the repository and fills in whatever the caller left null.
 * A missing Locale becomes Locale.getDefault(). A missing language string becomes the default
 * locale run through formattedLanguage(). The search, category and settings calls always use the
 * knowledgeBaseId given at construction. Only getArticleById lets a caller name another knowledge
 * base.
 */
package com.dranebex.core.providers

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.repository.kb.KusKbRepository
import com.dranebex.core.utils.extensions.formattedLanguage
import java.util.Locale

/**
 * The knowledge-base calls on the settings' knowledge base, in the device's locale where a call
 * gives none.
 */
internal class KusKbProviderImpl(
    private val kbRepository: KusKbRepository,
    private val knowledgeBaseId: String,
) : KusKbProvider {

    /**
     * The repository takes the knowledge base id before page and pageSize, which is not this
     * method's order; page and pageSize pass through unchanged.
     */
    override suspend fun searchArticles(
        term: String,
        page: Int,
        pageSize: Int,
        locale: Locale?,
    ): KusResult<List<KusKbArticle>?> =
        kbRepository.searchArticles(term, locale ?: Locale.getDefault(), knowledgeBaseId, page, pageSize)

    /**
     * The knowledgeBaseId parameter shadows the property, so the fallback must be written
     * this.knowledgeBaseId; a null argument means the constructed knowledge base.
     */
    override suspend fun getArticleById(
        articleId: String,
        locale: Locale?,
        knowledgeBaseId: String?,
    ): KusResult<KusKbArticle> =
        kbRepository.getArticleById(articleId, locale ?: Locale.getDefault(), knowledgeBaseId ?: this.knowledgeBaseId)

    override suspend fun fetchRootCategory(locale: Locale?): KusResult<KusKbCategory?> =
        kbRepository.fetchRootCategory(locale ?: Locale.getDefault(), knowledgeBaseId)

    override suspend fun fetchCategoryById(categoryId: String, locale: Locale?): KusResult<KusKbCategory?> =
        kbRepository.fetchCategoryById(categoryId, locale ?: Locale.getDefault(), knowledgeBaseId)

    override suspend fun getKnowledgeBaseSettings(): KusResult<KusKnowledgeBaseConfig> =
        kbRepository.getKnowledgeBaseConfig(knowledgeBaseId)

    /**
     * Feedback takes a language string rather than a Locale; with none given, a device locale of
     * language en and country US gives "en_us".
     */
    override suspend fun submitArticleFeedback(
        articleId: String,
        postBody: KusArticleFeedbackPostBody,
        lang: String?,
    ): KusResult<KusArticleFeedbackResponse?> =
        kbRepository.submitArticleFeedback(articleId, postBody, lang ?: Locale.getDefault().formattedLanguage())

    /**
     * Uses the same language fallback as submitArticleFeedback; feedbackId names the existing
     * feedback that patchBody changes.
     */
    override suspend fun updateArticleFeedback(
        articleId: String,
        feedbackId: String,
        patchBody: KusArticleFeedbackPatchBody,
        lang: String?,
    ): KusResult<KusArticleFeedbackResponse?> =
        kbRepository.updateArticleFeedback(articleId, feedbackId, patchBody, lang ?: Locale.getDefault().formattedLanguage())
}
