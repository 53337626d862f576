/*
 * Converts KusSuggestedReason to and from a JSON object with "displayText" and "value" keys,
 * sharing one nullable String adapter for both. Reading accepts the keys in any order and skips
 * unknown names. It never fails on an absent or null key, which just leaves that property null.
 * Writing always emits both names in a fixed order.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusSuggestedReasonJsonAdapter(moshi: Moshi) :
    JsonAdapter<KusSuggestedReason>() {
  private val options: JsonReader.Options = JsonReader.Options.of("displayText", "value")

  /**
   * The "displayText" argument only labels this adapter; the same instance also reads and writes
   * "value".
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayText")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("KusSuggestedReason").append(')')
  }

  override fun fromJson(reader: JsonReader): KusSuggestedReason {
    reader.beginObject()
    var displayText: String? = null
    var value: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          displayText = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          value = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusSuggestedReason(
        displayText = displayText,
        value = value
    )
  }

  override fun toJson(writer: JsonWriter, value: KusSuggestedReason?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayText")
    // A null property is passed to the adapter as JSON null, and whether the key is then emitted
    // depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.displayText)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
