/*
 * Converts KusPendingAssistant to and from a JSON object with the keys assistant, startDialog and
 * isProactive. fromJson matches each key by its position in options, so keys may arrive in any
 * order, unknown keys are skipped and keys that never appear leave their property null. toJson
 * writes all three names in a fixed order, and both text fields go through the one string adapter.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class KusPendingAssistantJsonAdapter(moshi: Moshi) : JsonAdapter<KusPendingAssistant>() {

    /**
     * selectName returns the index of the key in this list, so the order here must stay in step
     * with the 0, 1 and 2 branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("assistant", "startDialog", "isProactive")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assistant")

    /**
     * javaObjectType asks Moshi for the boxed Boolean, which matches the nullable isProactive
     * property instead of a primitive boolean.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isProactive")

    /**
     * The capacity 41 is the exact length of the result: "GeneratedJsonAdapter(" has 21
     * characters, "KusPendingAssistant" has 19 and the closing parenthesis 1.
     */
    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("KusPendingAssistant").append(')')
        }

    override fun fromJson(reader: JsonReader): KusPendingAssistant {
        var assistant: String? = null
        var startDialog: String? = null
        var isProactive: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    assistant = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    startDialog = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    isProactive = nullableBooleanAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusPendingAssistant(
            assistant = assistant,
            startDialog = startDialog,
            isProactive = isProactive
        )
    }

    override fun toJson(writer: JsonWriter, value: KusPendingAssistant?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("assistant")
        nullableStringAdapter.toJson(writer, value.assistant)
        writer.name("startDialog")
        nullableStringAdapter.toJson(writer, value.startDialog)
        writer.name("isProactive")
        nullableBooleanAdapter.toJson(writer, value.isProactive)
        writer.endObject()
    }
}
