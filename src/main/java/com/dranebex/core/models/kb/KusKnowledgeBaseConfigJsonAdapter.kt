/*
 * Reads and writes KusKnowledgeBaseConfig as a JSON object with two optional members, each handled
 * by the Moshi adapter for its type. fromJson starts both at null, so a missing key and an
 * explicit null give the same result, and no key is required. toJson writes both keys in a fixed
 * order.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class KusKnowledgeBaseConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KusKnowledgeBaseConfig>() {
  /**
   * selectName returns 0 and 1 for these names in this order, matching the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("articleSurvey", "domain")

  private val nullableKusArticleSurveyAdapter: JsonAdapter<KusArticleSurvey?> =
      moshi.adapter(KusArticleSurvey::class.java, emptySet(), "articleSurvey")

  private val nullableKusExternalDomainAdapter: JsonAdapter<KusExternalDomain?> =
      moshi.adapter(KusExternalDomain::class.java, emptySet(), "domain")

  override fun toString(): String = "GeneratedJsonAdapter(KusKnowledgeBaseConfig)"

  override fun fromJson(reader: JsonReader): KusKnowledgeBaseConfig {
    var articleSurvey: KusArticleSurvey? = null
    var domain: KusExternalDomain? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys and their values are skipped, so extra fields never fail parsing; a
          // repeated key keeps its last value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> articleSurvey = nullableKusArticleSurveyAdapter.fromJson(reader)
        1 -> domain = nullableKusExternalDomainAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return KusKnowledgeBaseConfig(
        articleSurvey = articleSurvey,
        domain = domain
    )
  }

  override fun toJson(writer: JsonWriter, value: KusKnowledgeBaseConfig?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("articleSurvey")
    nullableKusArticleSurveyAdapter.toJson(writer, value.articleSurvey)
    writer.name("domain")
    nullableKusExternalDomainAdapter.toJson(writer, value.domain)
    writer.endObject()
  }
}
