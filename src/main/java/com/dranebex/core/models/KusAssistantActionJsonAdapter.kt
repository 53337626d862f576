/*
 * Reads and writes KusAssistantAction as a JSON object with a single input key. The nested object
 * is delegated to the KusAssistantActionInput adapter, resolved from Moshi at construction.
 * Reading ignores keys it does not know. Writing emits the input key even when its value is null.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusAssistantActionJsonAdapter(moshi: Moshi) : JsonAdapter<KusAssistantAction>() {
  /**
   * Index 0 matches "input", and any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("input")

  private val nullableKusAssistantActionInputAdapter:
      JsonAdapter<KusAssistantActionInput?> = moshi.adapter(KusAssistantActionInput::class.java,
      emptySet(), "input")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("KusAssistantAction").append(')') }

  override fun fromJson(reader: JsonReader): KusAssistantAction {
    var input: KusAssistantActionInput? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A duplicate "input" key keeps the last value. An absent key produces an action whose
        // input is null.
        0 -> input = nullableKusAssistantActionInputAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusAssistantAction(
        input = input
    )
  }

  override fun toJson(writer: JsonWriter, value: KusAssistantAction?) {
    if (value == null) {
      // A null action is rejected here rather than written.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("input")
    nullableKusAssistantActionInputAdapter.toJson(writer, value.input)
    writer.endObject()
  }
}
