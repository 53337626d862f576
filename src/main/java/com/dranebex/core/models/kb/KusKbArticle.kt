/*
 * An article model with a generated Moshi adapter. Fields with defaults and nullable fields may be
 * missing from the JSON, while title, lang, version, slug and hash must be present. updatedAt goes
 * through the optional-date adapter.
 */
package com.dranebex.core.models.kb

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A knowledge-base article; articleId is the article's id (JSON "article").
 */
@JsonClass(generateAdapter = true)
data class KusKbArticle(
    val id: String? = null,
    val articleId: String?,
    val title: String,
    val metaDescription: Any? = null,
    val htmlBody: String?,
    val lang: String,
    val published: Boolean = false,
    val scope: KBArticleScope = KBArticleScope.PUBLIC,
    @KusOptionalDate val updatedAt: Long?,
    val version: Long,
    val kbUrl: String?,
    val knowledgeBaseId: String?,
    val slug: String,
    val hash: String,
    val rawJson: Any? = null,
) {
    /**
     * Scope reads lowercase public or private; any other string fails the parse.
     */
    enum class KBArticleScope {
        @Json(name = "public") PUBLIC,
        @Json(name = "private") PRIVATE,
    }
}
