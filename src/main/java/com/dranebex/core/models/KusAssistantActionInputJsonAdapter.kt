/*
 * Reads and writes KusAssistantActionInput as a JSON object keyed by pendingAssistant. The nested
 * value goes through a Moshi adapter that is resolved once in the constructor. fromJson walks the
 * object's keys, keeps the last matching value and skips every other key. toJson hands the field
 * to the nested adapter even when it is null.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusAssistantActionInputJsonAdapter(moshi: Moshi) :
    JsonAdapter<KusAssistantActionInput>() {
  /**
   * selectName returns 0 for "pendingAssistant" and -1 for any key not listed here.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pendingAssistant")

  private val nullableKusPendingAssistantAdapter:
      JsonAdapter<KusPendingAssistant?> = moshi.adapter(KusPendingAssistant::class.java, emptySet(),
      "pendingAssistant")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("KusAssistantActionInput").append(')') }

  override fun fromJson(reader: JsonReader): KusAssistantActionInput {
    var pendingAssistant: KusPendingAssistant? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, and a missing key leaves null.
        0 -> pendingAssistant = nullableKusPendingAssistantAdapter.fromJson(reader)
        -1 -> {
          // Both the unknown name and its value must be skipped so the reader moves on to the next
          // entry.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusAssistantActionInput(
        pendingAssistant = pendingAssistant
    )
  }

  override fun toJson(writer: JsonWriter, value: KusAssistantActionInput?) {
    // Only a non-null object can be written. Nullable callers must wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pendingAssistant")
    nullableKusPendingAssistantAdapter.toJson(writer, value.pendingAssistant)
    writer.endObject()
  }
}
