/*
 * Has the same steps as KusArticleFeedbackJsonAdapter: parse the envelope, check that its type is
 * ARTICLE_FEEDBACK, convert the attributes and attach the envelope id. Mismatched or missing data
 * returns null.
 */
package com.dranebex.core.adapters.moshi.kb

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusArticleFeedbackResponseJsonAdapter {
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusArticleFeedbackJsonAdapter: JsonAdapter<KusArticleFeedbackResponse>,
        kusBaseModelAdapter: JsonAdapter<KusObjectBaseModel?>
    ): KusArticleFeedbackResponse? {
        val baseModel = kusBaseModelAdapter.fromJsonValue(jsonReader.readJsonValue())
        // Both a null envelope and null data end the chain here with null.
        return baseModel?.data?.let {
            if (it.type == KusModelType.ARTICLE_FEEDBACK) {
                // The injected JsonAdapter parameter is a delegate supplied by Moshi for the
                // attributes map, and the id is then set from the enclosing data object.
                kusArticleFeedbackJsonAdapter.fromJsonValue(it.attributes)?.apply {
                    this.id = it.id
                }
            } else null
        }
    }
}
