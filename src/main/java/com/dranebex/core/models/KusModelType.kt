package com.dranebex.core.models

import com.squareup.moshi.Json

/**
 * The JSON:API resource types of the envelopes the SDK reads.
 */
enum class KusModelType {
    /**
     * Moshi maps only these names; an unknown type string fails the read.
     */
    @Json(name = "article_feedback") ARTICLE_FEEDBACK,
    @Json(name = "customer") CUSTOMER,
    @Json(name = "conversation") CONVERSATION,
}
