/*
 * Converts KusArticleFeedbackPatchBody to and from a JSON object with the keys writtenFeedback and
 * suggestedReasons. Both fields are nullable, so fromJson leaves any absent or null key as null
 * and does not fail on missing data. toJson writes both keys in a fixed order through two delegate
 * adapters that are taken once from the Moshi instance.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class KusArticleFeedbackPatchBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusArticleFeedbackPatchBody>() {
  /**
   * The key order here fixes the indices that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("writtenFeedback",
      "suggestedReasons")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "writtenFeedback")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "suggestedReasons")

  override fun toString(): String = "GeneratedJsonAdapter(KusArticleFeedbackPatchBody)"

  override fun fromJson(reader: JsonReader): KusArticleFeedbackPatchBody {
    var writtenFeedback: String? = null
    var suggestedReasons: List<String>? = null

    reader.beginObject()
    // A key seen twice keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> writtenFeedback = nullableStringAdapter.fromJson(reader)
        1 -> suggestedReasons = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped, so extra fields in the input do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusArticleFeedbackPatchBody(
        writtenFeedback = writtenFeedback,
        suggestedReasons = suggestedReasons
    )
  }

  override fun toJson(writer: JsonWriter, value: KusArticleFeedbackPatchBody?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("writtenFeedback")
    // Null fields go through the writer's own null handling, so its serializeNulls setting decides
    // whether the key appears in the output.
    nullableStringAdapter.toJson(writer, value.writtenFeedback)
    writer.name("suggestedReasons")
    nullableListOfStringAdapter.toJson(writer, value.suggestedReasons)
    writer.endObject()
  }
}
