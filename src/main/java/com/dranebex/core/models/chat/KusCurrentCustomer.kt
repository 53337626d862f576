/*
 * Holds the current customer's profile as Moshi-parsed JSON: an id, the raw payload, nullable Long
 * timestamps read through KusOptionalDate, satisfaction figures, contact details and fields that
 * are filled locally and never serialized.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusCurrentCustomer(
    var id: String?,
    var rawJson: Any?,
    // region Dates (which are optional)
    @KusOptionalDate val activityAt: Long?,
    @KusOptionalDate val createdAt: Long?,
    @KusOptionalDate var lastMessageAt: Long?,
    @KusOptionalDate var lastMessageSeenAt: Long?,
    @KusOptionalDate var lastMessageSentAt: Long?,
    @KusOptionalDate var lastOutboundMsgSentAt: Long?,
    @KusOptionalDate val lastSeenAt: Long?,
    @KusOptionalDate val signedUpAt: Long?,
    // endregion Dates
    val avgSatisfactionRating: Double?,
    val avgSatisfactionScore: Double?,
    val conversationCount: KusConversationCount?,
    val name: String?,
    val email: String?,
    val phone: String?,
    val sentiment: String?,
    @Transient var createdBy: String? = null,
    @Transient var lastMessageUnrespondedTo: String? = null,
    @Transient var customAttributes: List<KusCustomAttribute>? = ArrayList(),
    val company: String?
)
