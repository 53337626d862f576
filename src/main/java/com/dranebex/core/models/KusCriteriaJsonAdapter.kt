/*
 * Reads and writes KusCriteria as a JSON object with the keys "and", "or", "andCriteria" and
 * "orCriteria". fromJson stores each known key in a local and uses a bit mask to record which
 * defaulted properties were present. It then builds the object through the Kotlin default-argument
 * constructor, which it looks up once by reflection and caches. toJson writes the four keys back
 * in a fixed order. "and" and "or" share one list-of-maps adapter, and the two criterion lists
 * share another.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusCriteriaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusCriteria>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches 0
     * to 3 depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("and", "or",
        "andCriteria", "orCriteria")

    private val nullableListOfMapOfStringAnyAdapter:
            JsonAdapter<List<Map<String, Any>>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(),
            "andCriteriaRawMap")

    private val nullableMutableListOfKusCriterionAdapter:
            JsonAdapter<MutableList<KusCriterion>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, KusCriterion::class.java),
            emptySet(), "andCriteria")

    /**
     * Looked up lazily on the first fromJson call. If two threads both do the lookup, they find
     * the same constructor, so the race only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<KusCriteria>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("KusCriteria").append(')')
    }

    override fun fromJson(reader: JsonReader): KusCriteria {
        var andCriteriaRawMap: List<Map<String, Any>>? = null
        var orCriteriaRawMap: List<Map<String, Any>>? = null
        var andCriteria: MutableList<KusCriterion>? = null
        var orCriteria: MutableList<KusCriterion>? = null
        // Each set bit tells the synthetic constructor to use the declared default for that
        // parameter, and -1 starts with every bit set. Bit 2 is andCriteria and bit 3 is
        // orCriteria, the only parameters that have defaults.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    andCriteriaRawMap = nullableListOfMapOfStringAnyAdapter.fromJson(reader)
                }
                1 -> {
                    orCriteriaRawMap = nullableListOfMapOfStringAnyAdapter.fromJson(reader)
                }
                2 -> {
                    andCriteria = nullableMutableListOfKusCriterionAdapter.fromJson(reader)
                    // Clears bit 2 so the value read here, even a JSON null, replaces the default
                    // empty list. For example, -1 and 0xFFFFFFFB gives ...FFFB, which leaves bit 3
                    // set so orCriteria still defaults.
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    orCriteria = nullableMutableListOfKusCriterionAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()

        var localConstructorRef = this.constructorRef
        if (localConstructorRef == null) {
            // Kotlin List and MutableList both map to java.util.List, so one class serves all four
            // list parameters. The trailing Int and marker select the default-argument
            // constructor.
            localConstructorRef = KusCriteria::class.java.getDeclaredConstructor(
                MutableList::class.java,
                MutableList::class.java,
                MutableList::class.java,
                MutableList::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localConstructorRef
        }

        // A missing "and" or "or" passes null, because those parameters have no defaults. The
        // final null fills the marker slot.
        return localConstructorRef!!.newInstance(
            andCriteriaRawMap,
            orCriteriaRawMap,
            andCriteria,
            orCriteria,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: KusCriteria?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // All four names are written even when their values are null. Whether nulls actually
        // appear in the output depends on the writer's null-serialization setting.
        writer.name("and")
        nullableListOfMapOfStringAnyAdapter.toJson(writer, value.andCriteriaRawMap)

        writer.name("or")
        nullableListOfMapOfStringAnyAdapter.toJson(writer, value.orCriteriaRawMap)

        writer.name("andCriteria")
        nullableMutableListOfKusCriterionAdapter.toJson(writer, value.andCriteria)

        writer.name("orCriteria")
        nullableMutableListOfKusCriterionAdapter.toJson(writer, value.orCriteria)

        writer.endObject()
    }
}
