/*
 * Turns a JSON resource envelope into a KusArticleFeedbackResponse. The whole value is read,
 * parsed as KusObjectBaseModel, and only data typed ARTICLE_FEEDBACK is converted from its
 * attributes. Any other type or absent data gives null.
 */
package com.dranebex.core.adapters.moshi.kb

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusArticleFeedbackJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusArticleFeedbackResponseJsonAdapter: JsonAdapter<KusArticleFeedbackResponse>,
        kusBaseModelAdapter: JsonAdapter<KusObjectBaseModel?>
    ): KusArticleFeedbackResponse? {
        // readJsonValue consumes the entire value up front so the envelope can be parsed first and
        // its attributes parsed a second time.
        val baseModel = kusBaseModelAdapter.fromJsonValue(jsonReader.readJsonValue())
        return baseModel?.data?.let {
            if (it.type == KusModelType.ARTICLE_FEEDBACK) {
                // The id comes from the envelope's data, not from the attributes, so it is copied
                // onto the result afterwards.
                kusArticleFeedbackResponseJsonAdapter.fromJsonValue(it.attributes)?.apply {
                    this.id = it.id
                }
            } else null
        }
    }
}
