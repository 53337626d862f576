/*
 * Converts KusArticleSurvey to and from JSON using Moshi's streaming reader and writer. Field
 * adapters are fetched from Moshi once, at construction, and fromJson and toJson both use them.
 * The options table decides which key goes to which branch of fromJson. Reading stores each field
 * in a local variable and builds the survey only after the object closes. It throws if either list
 * is missing or null.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusArticleSurveyJsonAdapter(moshi: Moshi) : JsonAdapter<KusArticleSurvey>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson depend
     * on that number: key 0 is suggestedReasons and key 10 is negativeConfirmationMessage. If you
     * add or reorder a key, renumber the branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("suggestedReasons",
            "enabled", "suggestedReasonsEnabled", "writtenFeedbackEnabled", "ratingTitle",
            "ratingValues", "suggestedReasonsTitle", "writtenFeedbackTitle",
            "submitButtonText", "positiveConfirmationMessage",
            "negativeConfirmationMessage")

    /**
     * A JSON null can come back from this adapter as null. fromJson rejects that for
     * suggestedReasons.
     */
    private val listOfNullableKusSuggestedReasonAdapter: JsonAdapter<List<KusSuggestedReason>?> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            KusSuggestedReason::class.javaObjectType), emptySet(),
            "suggestedReasons")

    /**
     * All three Boolean flags share this one adapter. The name passed, enabled, is the first field
     * that uses it.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "enabled")

    /**
     * All six optional text fields share this adapter, so an absent key and an explicit null both
     * leave the field null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "ratingTitle")

    private val listOfKusRatingValueAdapter: JsonAdapter<List<KusRatingValue>> = moshi.adapter(
            Types.newParameterizedType(MutableList::class.java,
            KusRatingValue::class.java), emptySet(), "ratingValues")

    /**
     * The capacity of 38 is the exact length of the result: 21 characters for
     * GeneratedJsonAdapter(, 16 for KusArticleSurvey and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("KusArticleSurvey").append(')')
    }

    /**
     * Every local starts as null. After the loop, a null required list therefore means its key
     * never appeared.
     */
    override fun fromJson(reader: JsonReader): KusArticleSurvey {
        var suggestedReasons: List<KusSuggestedReason>? = null
        var enabled: Boolean? = null
        var suggestedReasonsEnabled: Boolean? = null
        var writtenFeedbackEnabled: Boolean? = null
        var ratingTitle: String? = null
        var ratingValues: List<KusRatingValue>? = null
        var suggestedReasonsTitle: String? = null
        var writtenFeedbackTitle: String? = null
        var submitButtonText: String? = null
        var positiveConfirmationMessage: String? = null
        var negativeConfirmationMessage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Each recognised key overwrites its local, so the last duplicate wins. For example,
            // enabled given twice, true then false, yields false.
            when (reader.selectName(options)) {
                // An explicit null fails here straight away, with the key name and reader path,
                // before the missing-property check after the loop.
                0 -> suggestedReasons = listOfNullableKusSuggestedReasonAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("suggestedReasons", "suggestedReasons", reader)
                1 -> enabled = nullableBooleanAdapter.fromJson(reader)
                2 -> suggestedReasonsEnabled = nullableBooleanAdapter.fromJson(reader)
                3 -> writtenFeedbackEnabled = nullableBooleanAdapter.fromJson(reader)
                4 -> ratingTitle = nullableStringAdapter.fromJson(reader)
                5 -> ratingValues = listOfKusRatingValueAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("ratingValues", "ratingValues", reader)
                6 -> suggestedReasonsTitle = nullableStringAdapter.fromJson(reader)
                7 -> writtenFeedbackTitle = nullableStringAdapter.fromJson(reader)
                8 -> submitButtonText = nullableStringAdapter.fromJson(reader)
                9 -> positiveConfirmationMessage = nullableStringAdapter.fromJson(reader)
                10 -> negativeConfirmationMessage = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName leaves an unmatched name unread. The name and its whole value,
                    // nested content included, must both be consumed before hasNext is called
                    // again.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        // The required lists are checked only here, after endObject, so a missing suggestedReasons
        // or ratingValues is reported as a missing property.
        return KusArticleSurvey(
            suggestedReasons = suggestedReasons ?: throw Util.missingProperty(
                    "suggestedReasons", "suggestedReasons", reader),
            enabled = enabled,
            suggestedReasonsEnabled = suggestedReasonsEnabled,
            writtenFeedbackEnabled = writtenFeedbackEnabled,
            ratingTitle = ratingTitle,
            ratingValues = ratingValues ?: throw Util.missingProperty(
                    "ratingValues", "ratingValues", reader),
            suggestedReasonsTitle = suggestedReasonsTitle,
            writtenFeedbackTitle = writtenFeedbackTitle,
            submitButtonText = submitButtonText,
            positiveConfirmationMessage = positiveConfirmationMessage,
            negativeConfirmationMessage = negativeConfirmationMessage)
    }

    /**
     * Writes the same eleven keys in the same order that options lists them. Whether null optional
     * fields appear as JSON null depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: KusArticleSurvey?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }

        writer.beginObject()
        writer.name("suggestedReasons")
        listOfNullableKusSuggestedReasonAdapter.toJson(writer, value.suggestedReasons)
        writer.name("enabled")
        nullableBooleanAdapter.toJson(writer, value.enabled)
        writer.name("suggestedReasonsEnabled")
        nullableBooleanAdapter.toJson(writer, value.suggestedReasonsEnabled)
        writer.name("writtenFeedbackEnabled")
        nullableBooleanAdapter.toJson(writer, value.writtenFeedbackEnabled)
        writer.name("ratingTitle")
        nullableStringAdapter.toJson(writer, value.ratingTitle)
        writer.name("ratingValues")
        listOfKusRatingValueAdapter.toJson(writer, value.ratingValues)
        writer.name("suggestedReasonsTitle")
        nullableStringAdapter.toJson(writer, value.suggestedReasonsTitle)
        writer.name("writtenFeedbackTitle")
        nullableStringAdapter.toJson(writer, value.writtenFeedbackTitle)
        writer.name("submitButtonText")
        nullableStringAdapter.toJson(writer, value.submitButtonText)
        writer.name("positiveConfirmationMessage")
        nullableStringAdapter.toJson(writer, value.positiveConfirmationMessage)
        writer.name("negativeConfirmationMessage")
        nullableStringAdapter.toJson(writer, value.negativeConfirmationMessage)
        writer.endObject()
    }
}
