/*
 * Converts KusExternalDomain to and from a JSON object with a single optional domainName string.
 * It uses one string adapter, fetched from Moshi at construction, for both reading and writing.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class KusExternalDomainJsonAdapter(moshi: Moshi) : JsonAdapter<KusExternalDomain>() {
    private val options: JsonReader.Options = JsonReader.Options.of("domainName")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "domainName")

    /**
     * The capacity of 39 matches the result: 21 characters for GeneratedJsonAdapter(, 17 for
     * KusExternalDomain and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("KusExternalDomain").append(')')
    }

    override fun fromJson(reader: JsonReader): KusExternalDomain {
        var domainName: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> domainName = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are consumed, name first and then value, so extra fields are
                    // ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} still yields a KusExternalDomain, with domainName set to null.
        return KusExternalDomain(
            domainName = domainName)
    }

    override fun toJson(writer: JsonWriter, value: KusExternalDomain?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }

        writer.beginObject()
        writer.name("domainName")
        nullableStringAdapter.toJson(writer, value.domainName)
        writer.endObject()
    }
}
