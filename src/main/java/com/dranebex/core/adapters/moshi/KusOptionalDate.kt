/*
 * A Moshi qualifier and adapter pair that turns optional ISO-8601 instants into epoch milliseconds
 * and back.
 */
package com.dranebex.core.adapters.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.time.Instant

/**
 * An ISO-8601 date that may be missing, null or blank, held as epoch milliseconds.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
@JsonQualifier
annotation class KusOptionalDate

internal class KusOptionalDateAdapter {
    @FromJson
    @KusOptionalDate
    fun fromJson(reader: JsonReader): Long? {
        // nextNull consumes the null token, so the reader moves on past it.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        val date = reader.nextString()
        // Instant.parse needs a full instant: 1970-01-01T00:00:01Z gives 1000, and any other text
        // throws.
        return if (date.isBlank()) null else Instant.parse(date).toEpochMilli()
    }

    @ToJson
    fun toJson(writer: JsonWriter, @KusOptionalDate value: Long?) {
        // A null value is written as JSON null.
        writer.value(value?.let { Instant.ofEpochMilli(it).toString() })
    }
}
