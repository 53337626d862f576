/*
 * Reads and writes KusRelationships as a JSON object with sixteen optional keys. fromJson starts
 * every link as null and loops over the object's keys, letting selectName map each known key to a
 * branch. Unknown keys are skipped, and a repeated key keeps its last value. Fifteen keys share
 * one object-relationship adapter and only attachments uses the list adapter. toJson mirrors this
 * by writing all sixteen names in the same order as options, with no checks on the values beyond
 * the outer null.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusRelationshipsJsonAdapter(moshi: Moshi) : JsonAdapter<KusRelationships>() {

    /**
     * Each key's position here is the number of its branch in fromJson, so inserting or reordering
     * a key means renumbering every later branch.
     */
    private val options =
        JsonReader.Options.of(
            "org", "customer", "sentBy", "attachments", "session", "template", "dialog", "node", "source", "target",
            "kb", "conversation", "mergedTo", "brand", "createdBy", "lastMessageUnrespondedTo"
        )

    /**
     * Both adapters are resolved once when this adapter is built and then reused for every key and
     * every call.
     */
    private val nullableKusObjectRelationshipAdapter =
        moshi.adapter<KusObjectRelationship>(KusObjectRelationship::class.java, emptySet(), "org")

    private val nullableKusListRelationshipAdapter =
        moshi.adapter<KusListRelationship>(KusListRelationship::class.java, emptySet(), "attachments")

    /**
     * The capacity 38 is the exact length of the result: 21 characters of "GeneratedJsonAdapter(",
     * 16 of "KusRelationships" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("KusRelationships").append(')')
    }

    /**
     * Returns a KusRelationships whose links are null for every key absent from the object.
     */
    override fun fromJson(reader: JsonReader): KusRelationships {
        var org: KusObjectRelationship? = null
        var customer: KusObjectRelationship? = null
        var sentBy: KusObjectRelationship? = null
        var attachments: KusListRelationship? = null
        var session: KusObjectRelationship? = null
        var template: KusObjectRelationship? = null
        var dialog: KusObjectRelationship? = null
        var node: KusObjectRelationship? = null
        var source: KusObjectRelationship? = null
        var target: KusObjectRelationship? = null
        var kb: KusObjectRelationship? = null
        var conversation: KusObjectRelationship? = null
        var mergedTo: KusObjectRelationship? = null
        var brand: KusObjectRelationship? = null
        var createdBy: KusObjectRelationship? = null
        var lastMessageUnrespondedTo: KusObjectRelationship? = null


        reader.beginObject()
        while (reader.hasNext()) {
            // For example, the key "kb" is at index 10 in options, so it lands in branch 10 and
            // fills kb.
            when (reader.selectName(options)) {
                0 -> org = nullableKusObjectRelationshipAdapter.fromJson(reader)

                1 -> customer = nullableKusObjectRelationshipAdapter.fromJson(reader)

                2 -> sentBy = nullableKusObjectRelationshipAdapter.fromJson(reader)

                // attachments is the only key read with the list adapter; giving it the object
                // adapter would not produce a KusListRelationship.
                3 -> attachments = nullableKusListRelationshipAdapter.fromJson(reader)

                4 -> session = nullableKusObjectRelationshipAdapter.fromJson(reader)

                5 -> template = nullableKusObjectRelationshipAdapter.fromJson(reader)

                6 -> dialog = nullableKusObjectRelationshipAdapter.fromJson(reader)

                7 -> node = nullableKusObjectRelationshipAdapter.fromJson(reader)

                8 -> source = nullableKusObjectRelationshipAdapter.fromJson(reader)

                9 -> target = nullableKusObjectRelationshipAdapter.fromJson(reader)

                10 -> kb = nullableKusObjectRelationshipAdapter.fromJson(reader)

                11 -> conversation = nullableKusObjectRelationshipAdapter.fromJson(reader)

                12 -> mergedTo = nullableKusObjectRelationshipAdapter.fromJson(reader)

                13 -> brand = nullableKusObjectRelationshipAdapter.fromJson(reader)

                14 -> createdBy = nullableKusObjectRelationshipAdapter.fromJson(reader)

                15 -> lastMessageUnrespondedTo = nullableKusObjectRelationshipAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and then skipValue drop both halves of an unknown pair, so the next
                    // loop turn starts on the following key.
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace; it is called only after hasNext reports no more
        // keys.
        reader.endObject()
        return KusRelationships(
            org = org,
            customer = customer,
            sentBy = sentBy,
            attachments = attachments,
            session = session,
            template = template,
            dialog = dialog,
            node = node,
            source = source,
            target = target,
            kb = kb,
            conversation = conversation,
            mergedTo = mergedTo,
            brand = brand,
            createdBy = createdBy,
            lastMessageUnrespondedTo = lastMessageUnrespondedTo
        )
    }

    override fun toJson(writer: JsonWriter, value: KusRelationships?) {
        // A null object cannot be written here; a caller that needs null output has to wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name is written before its value, which is what JsonWriter expects inside an
        // object.
        writer.beginObject()
        writer.name("org")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.org)
        writer.name("customer")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.customer)
        writer.name("sentBy")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.sentBy)
        writer.name("attachments")
        nullableKusListRelationshipAdapter.toJson(writer, value.attachments)
        writer.name("session")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.session)
        writer.name("template")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.template)
        writer.name("dialog")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.dialog)
        writer.name("node")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.node)
        writer.name("source")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.source)
        writer.name("target")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.target)
        writer.name("kb")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.kb)
        writer.name("conversation")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.conversation)
        writer.name("mergedTo")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.mergedTo)
        writer.name("brand")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.brand)
        writer.name("createdBy")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.createdBy)
        writer.name("lastMessageUnrespondedTo")
        nullableKusObjectRelationshipAdapter.toJson(writer, value.lastMessageUnrespondedTo)
        // Closes the object after the sixteenth pair, lastMessageUnrespondedTo, which ends the
        // same order as options.
        writer.endObject()
    }
}
