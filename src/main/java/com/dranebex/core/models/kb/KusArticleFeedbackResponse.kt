/*
 * Feedback record parsed from a response; id is not serialized and defaults to an empty string.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusArticleFeedbackResponse(
    @Transient
    var id: String = "",
    val rating: KusRating,
    val suggestedReasons: List<String>?,
    val writtenFeedback: String?
)
