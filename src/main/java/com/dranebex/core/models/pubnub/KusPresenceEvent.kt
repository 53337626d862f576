package com.dranebex.core.models.pubnub

/**
 * The customer's activity sent on the presence channel, e.g. "viewing" a conversation.
 */
data class KusPresenceEvent(val activity: String, val conversationId: String? = null)
