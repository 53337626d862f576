/*
 * Reads knowledge base settings, categories and articles from KusPublicKbApi, and posts or patches
 * article feedback. Every request runs on ioDispatcher, and every outcome comes back as
 * KusResult.Success or KusResult.Error; exceptions are logged rather than thrown. Category and
 * article responses are kept in an in-memory map and set that later calls read. fetchCategoryById
 * uses a cached category to work out how many items to skip, and getArticleById checks the article
 * set before going to the network. fetchRootCategory only resolves the root id, then hands off to
 * fetchCategoryById.
 */
package com.dranebex.core.repository.kb

import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.network.api.KusPublicKbApi
import com.dranebex.core.utils.extensions.formattedLanguage
import com.dranebex.core.utils.log.KusLog
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The caches and settings start empty unless they are passed in, and the dispatcher defaults to
 * Dispatchers.IO.
 */
internal class KusKbRepositoryImpl(
    private val service: KusPublicKbApi,
    private var categoriesMap: MutableMap<String, KusKbCategory> = mutableMapOf(),
    private var articles: MutableSet<KusKbArticle> = mutableSetOf(),
    private var kbSettings: KusResult<KusKnowledgeBaseConfig>? = null,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KusKbRepository {
    override suspend fun getKnowledgeBaseConfig(knowledgeBaseId: String): KusResult<KusKnowledgeBaseConfig> {
        // When kbSettings is non-null it is returned as is, even if it holds an Error, and no
        // request is made.
        return kbSettings ?: fetchKnowledgeBaseConfig(knowledgeBaseId)
    }

    override suspend fun fetchRootCategory(
        locale: Locale,
        knowledgeBaseId: String
    ): KusResult<KusKbCategory> = withContext(ioDispatcher) {
        try {
            val category = service.getRootCategory(
                lang = locale.formattedLanguage(),
                knowledgeBaseId = knowledgeBaseId
            )
            // The root response is used only for its id; the full category, with its skip count
            // and caching, comes from fetchCategoryById.
            val result = fetchCategoryById(
                categoryId = category.id,
                locale = locale,
                knowledgeBaseId = knowledgeBaseId
            )
            if (result is KusResult.Success) {
                // fetchCategoryById has already cached this category, so this stores it again
                // under the id of the returned data.
                categoriesMap[result.data.id] = result.data
            }
            result
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching Root KB Category from server", e)
            KusResult.Error(e)
        }
    }

    override suspend fun fetchCategoryById(
        categoryId: String,
        locale: Locale,
        knowledgeBaseId: String
    ): KusResult<KusKbCategory> = withContext(ioDispatcher) {
        try {
            // Items already cached for this category are skipped on the next request
            val currentCount = categoriesMap[categoryId]?.let { category ->
                category.positions.size + category.categoryPositions.size
            } ?: 0
            // If the cached category has 3 positions and 2 categoryPositions, skip is 5; if the
            // category is not cached, skip is 0.
            val category = service.getCategory(
                categoryId = categoryId,
                skip = currentCount,
                lang = locale.formattedLanguage(),
                knowledgeBaseId = knowledgeBaseId
            )
            // Replaces any earlier entry with the new response, so the next skip count is based on
            // the positions in this response.
            categoriesMap[category.id] = category
            category.subcategories?.forEach {
                // Each subcategory is cached under its own id, so a later fetchCategoryById for it
                // starts from a non-zero skip.
                categoriesMap[it.id] = it
            }
            category.articles?.let {
                // The set keeps only one copy of articles that are equal to ones already held.
                articles.addAll(it)
            }
            KusResult.Success(category)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching KB Category by Id from server", e)
            KusResult.Error(e)
        }
    }

    override suspend fun searchArticles(
        term: String,
        locale: Locale,
        knowledgeBaseId: String,
        page: Int?,
        pageSize: Int?
    ): KusResult<List<KusKbArticle>> = withContext(ioDispatcher) {
        try {
            val articles = service.searchArticles(
                term = term,
                lang = locale.formattedLanguage(),
                knowledgeBaseId = knowledgeBaseId,
                page = page,
                pageSize = pageSize,
            )
            // The qualified this is needed because the local articles value shadows the cached
            // set.
            this@KusKbRepositoryImpl.articles.addAll(articles)
            KusResult.Success(articles)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while searching KB Articles from server", e)
            KusResult.Error(e)
        }
    }

    override suspend fun getArticleById(
        articleId: String,
        locale: Locale,
        knowledgeBaseId: String
    ): KusResult<KusKbArticle> {
        return withContext(ioDispatcher) {
            // A blank id is rejected before any cache lookup or request.
            if (articleId.isBlank()) {
                KusResult.Error(KusApplicationException("Cannot fetch article with blank id"))
            } else {
                try {
                    // The service is called only when no cached article has a matching articleId.
                    val article = articles.firstOrNull { it.articleId == articleId }
                        ?: service.getArticle(articleId, locale.formattedLanguage(), knowledgeBaseId)
                    KusResult.Success(article)
                } catch (e: Exception) {
                    KusLog.kusLogError("Error while getting KB Article with id", e)
                    // Any failure is reported as not found; the original exception appears only in
                    // the log.
                    KusResult.Error(KusApplicationException("Article with id $articleId not found"))
                }
            }
        }
    }

    /**
     * Always makes a request; getKnowledgeBaseConfig falls back to this method when kbSettings is
     * null.
     */
    suspend fun fetchKnowledgeBaseConfig(knowledgeBaseId: String): KusResult<KusKnowledgeBaseConfig> =
        withContext(ioDispatcher) {
            try {
                val knowledgeBaseConfig = service.getKnowledgeBaseSettings(knowledgeBaseId)
                KusResult.Success(knowledgeBaseConfig)
            } catch (e: Exception) {
                KusLog.kusLogError(
                    "Error while getting Knowledge Base Settings for Knowledge Base with ID $knowledgeBaseId",
                    e
                )
                KusResult.Error(KusApplicationException("Knowledge Base with id $knowledgeBaseId not found"))
            }
        }

    override suspend fun submitArticleFeedback(
        articleId: String,
        postBody: KusArticleFeedbackPostBody,
        lang: String?,
    ): KusResult<KusArticleFeedbackResponse> = withContext(ioDispatcher) {
        try {
            // lang may be null and is passed to the service unchanged.
            val articleFeedbackResponse =
                service.submitArticleFeedback(articleId, lang, postBody)
            KusResult.Success(articleFeedbackResponse)
        } catch (e: Exception) {
            KusLog.kusLogError("Error submitting article feedback", e)
            KusResult.Error(
                KusApplicationException("Error submitting feedback for article $articleId")
            )
        }
    }

    override suspend fun updateArticleFeedback(
        articleId: String,
        feedbackId: String,
        patchBody: KusArticleFeedbackPatchBody,
        lang: String,
    ): KusResult<KusArticleFeedbackResponse> = withContext(ioDispatcher) {
        try {
            val articleFeedbackResponse =
                service.updateArticleFeedback(articleId, feedbackId, lang, patchBody)
            KusResult.Success(articleFeedbackResponse)
        } catch (e: Exception) {
            KusLog.kusLogError("Error submitting article feedback", e)
            // The error message names only the article id, not feedbackId.
            KusResult.Error(
                KusApplicationException("Error submitting feedback for article $articleId")
            )
        }
    }
}
