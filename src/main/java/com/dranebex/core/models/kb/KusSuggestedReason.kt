/*
 * Holds a suggested reason's optional display text and value, which Moshi serializes through a
 * generated adapter.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusSuggestedReason(val displayText: String?, val value: String?)
