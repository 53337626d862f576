/*
 * Article rating whose JSON form is the lowercase words positive and negative.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class KusRating {
  @Json(name = "positive")
  POSITIVE,

  @Json(name = "negative")
  NEGATIVE;
}
