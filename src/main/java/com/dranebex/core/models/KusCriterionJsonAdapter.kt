/*
 * Maps KusCriterion to and from JSON without any properties, because every field of KusCriterion
 * is transient. fromJson skips whatever keys arrive and builds an all-default instance through the
 * cached default-argument constructor. toJson writes an empty object.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusCriterionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusCriterion>() {
    /**
     * With no names listed, selectName returns -1 for every key, so the loop below only skips.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    @Volatile
    private var constructorRef: Constructor<KusCriterion>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("KusCriterion").append(')')
    }

    override fun fromJson(reader: JsonReader): KusCriterion {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        var localConstructorRef = this.constructorRef
        if (localConstructorRef == null) {
            localConstructorRef = KusCriterion::class.java.getDeclaredConstructor(
                KusCustomerProperty::class.java,
                KusSessionProperty::class.java,
                KusOperator::class.java,
                Any::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localConstructorRef
        }

        // The mask 0xffffffff sets all bits, so every parameter takes its default of null and the
        // nulls passed here are ignored.
        return localConstructorRef!!.newInstance(
            null,
            null,
            null,
            null,
            0xffffffff.toInt(),
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: KusCriterion?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // An instance whose fields are set still serializes as {}.
        writer.endObject()
    }
}
