package com.dranebex.ui.model

/**
 * What the article screen shows of an article, and what its browser link is made of.
 */
data class KusUIKbArticle(
    val articleId: String?,
    val title: String,
    val htmlBody: String?,
    val updatedAt: Long?,
    val lang: String,
    val slug: String,
    val hash: String,
)
