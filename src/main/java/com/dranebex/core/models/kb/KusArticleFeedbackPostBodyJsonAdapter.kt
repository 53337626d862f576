/*
 * Converts KusArticleFeedbackPostBody to and from a JSON object with the keys rating and
 * knowledgeBaseId. Reading fills local variables key by key and then builds the body. Because of
 * this, a missing rating is only detected after the whole object has been consumed. Writing emits
 * both keys in a fixed order.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class KusArticleFeedbackPostBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusArticleFeedbackPostBody>() {
  /**
   * In the selectName switch below, index 0 is rating and index 1 is knowledgeBaseId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rating", "knowledgeBaseId")

  private val kusRatingAdapter: JsonAdapter<KusRating> = moshi.adapter(KusRating::class.java,
      emptySet(), "rating")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "knowledgeBaseId")

  override fun toString(): String = "GeneratedJsonAdapter(KusArticleFeedbackPostBody)"

  override fun fromJson(reader: JsonReader): KusArticleFeedbackPostBody {
    var rating: KusRating? = null
    var knowledgeBaseId: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for rating fails at once, before the rest of the object is read.
        0 -> rating = kusRatingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating",
            "rating", reader)
        1 -> knowledgeBaseId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the rating key never appeared, construction fails with a missing-property error instead.
    return KusArticleFeedbackPostBody(
        rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
        knowledgeBaseId = knowledgeBaseId
    )
  }

  override fun toJson(writer: JsonWriter, value: KusArticleFeedbackPostBody?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rating")
    kusRatingAdapter.toJson(writer, value.rating)
    writer.name("knowledgeBaseId")
    nullableStringAdapter.toJson(writer, value.knowledgeBaseId)
    writer.endObject()
  }
}
