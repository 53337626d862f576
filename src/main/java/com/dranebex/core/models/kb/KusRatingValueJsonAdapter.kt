/*
 * Reads and writes the JSON form of KusRatingValue: an object whose "value" key goes through the
 * KusRating adapter from the given Moshi and whose "text" key goes through its String adapter.
 * fromJson collects the two keys in any order and skips unknown ones. It builds the object only
 * after the closing brace, so both keys must be present and non-null. toJson always writes value
 * first and then text.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class KusRatingValueJsonAdapter(moshi: Moshi) : JsonAdapter<KusRatingValue>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value", "text")

  private val kusRatingAdapter: JsonAdapter<KusRating> = moshi.adapter(KusRating::class.java,
      emptySet(), "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("KusRatingValue").append(')')
  }

  override fun fromJson(reader: JsonReader): KusRatingValue {
    var value_: KusRating? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the position in options, 0 for "value" and 1 for "text", or -1 for any
      // other name. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          value_ = kusRatingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value_",
              "value", reader)
        }
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws missingProperty here. An explicit JSON null was already
    // rejected by unexpectedNull while reading.
    return KusRatingValue(
        value = value_ ?: throw Util.missingProperty("value_", "value", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: KusRatingValue?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    kusRatingAdapter.toJson(writer, value.value)
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.endObject()
  }
}
