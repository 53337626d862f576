/*
 * Serializes KusAssistantRule to and from a JSON object with the keys name, id, criteria and
 * actions. Adapters for the field types are looked up once when the adapter is built and reused on
 * every call. fromJson fills local variables as keys arrive in any order, so missing keys stay
 * null and unknown keys are skipped. toJson writes the four keys in a fixed order.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusAssistantRuleJsonAdapter(moshi: Moshi) : JsonAdapter<KusAssistantRule>() {
  /**
   * The positions in this list are the indexes that selectName returns in fromJson: name is 0, id
   * is 1, criteria is 2 and actions is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "criteria",
      "actions")

  /**
   * One String adapter serves both name and id.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableKusCriteriaAdapter: JsonAdapter<KusCriteria?> =
      moshi.adapter(KusCriteria::class.java, emptySet(), "criteria")

  /**
   * The List type is built with Types.newParameterizedType so Moshi can find an adapter for the
   * element type, and each element is parsed as a KusAssistantAction.
   */
  private val nullableListOfKusAssistantActionAdapter:
      JsonAdapter<List<KusAssistantAction>?> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java,
      KusAssistantAction::class.java), emptySet(), "actions")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("KusAssistantRule").append(')') }

  override fun fromJson(reader: JsonReader): KusAssistantRule {
    var name: String? = null
    var id: String? = null
    var criteria: KusCriteria? = null
    var actions: List<KusAssistantAction>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may appear in any order. A repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> id = nullableStringAdapter.fromJson(reader)
        2 -> criteria = nullableKusCriteriaAdapter.fromJson(reader)
        3 -> actions = nullableListOfKusAssistantActionAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusAssistantRule(
        name = name,
        id = id,
        criteria = criteria,
        actions = actions
    )
  }

  override fun toJson(writer: JsonWriter, value: KusAssistantRule?) {
    // Only non-null rules can be written directly, and nullSafe() is needed for null ones.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("criteria")
    nullableKusCriteriaAdapter.toJson(writer, value.criteria)
    writer.name("actions")
    nullableListOfKusAssistantActionAdapter.toJson(writer, value.actions)
    writer.endObject()
  }
}
