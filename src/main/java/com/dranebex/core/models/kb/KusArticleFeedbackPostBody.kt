/*
 * Request body pairing a required rating with an optional knowledge base id.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusArticleFeedbackPostBody(
    val rating: KusRating,
    val knowledgeBaseId: String?,
)
