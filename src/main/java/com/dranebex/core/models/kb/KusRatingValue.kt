/*
 * Pairs a required rating with its required accompanying text.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusRatingValue(
  val value: KusRating,
  val text: String,
)
