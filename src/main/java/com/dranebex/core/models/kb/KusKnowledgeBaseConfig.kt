/*
 * Optional article survey and external domain settings for a knowledge base.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusKnowledgeBaseConfig(
  val articleSurvey: KusArticleSurvey?,
  val domain: KusExternalDomain?,
)
