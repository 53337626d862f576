package com.dranebex.core.models.kb

/**
 * A knowledge-base category. positions and categoryPositions list the ids of all its articles and
 * subcategories in order; articles and subcategories hold the children the request returned.
 */
data class KusKbCategory(
    val id: String,
    val name: String?,
    val positions: List<String>,
    val categoryPositions: List<String>,
    val subcategories: List<KusKbCategory>?,
    val articles: List<KusKbArticle>?,
)
