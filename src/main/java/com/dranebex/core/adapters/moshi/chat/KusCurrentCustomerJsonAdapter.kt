package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.chat.KusCustomAttribute
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

/**
 * Unwraps the current customer from its JSON:API envelope: the id and relationships from the
 * envelope, the fields from its attributes, and the custom attributes from attributes.custom.
 */
internal class KusCurrentCustomerJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusCurrentCustomerAdapter: JsonAdapter<KusCurrentCustomer>,
        kusBaseModelAdapter: JsonAdapter<KusObjectBaseModel?>
    ): KusCurrentCustomer? {
        // The envelope is read as a plain value first, so one attributes map feeds both the
        // customer adapter and rawJson. An envelope with no data gives null.
        val data = kusBaseModelAdapter.fromJsonValue(jsonReader.readJsonValue())?.data ?: return null
        val attributes = data.attributes as? Map<*, *>
        return kusCurrentCustomerAdapter.fromJsonValue(attributes)?.apply {
            // Ids come from the envelope and overwrite anything the attributes held.
            id = data.id
            rawJson = attributes
            createdBy = data.relationships?.createdBy?.data?.id
            lastMessageUnrespondedTo = data.relationships?.lastMessageUnrespondedTo?.data?.id
            // Each entry of attributes.custom becomes one attribute, with its key made a string; a
            // missing or non-object custom leaves the list null.
            customAttributes = (attributes?.get("custom") as? Map<*, *>)?.map { (name, value) ->
                KusCustomAttribute(name.toString(), value)
            }
        }
    }
}
