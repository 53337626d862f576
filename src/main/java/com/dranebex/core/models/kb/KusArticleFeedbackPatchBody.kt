/*
 * Request body holding optional written feedback and suggested reason strings.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusArticleFeedbackPatchBody(
    val writtenFeedback: String?,
    val suggestedReasons: List<String>?,
)
