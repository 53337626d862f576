/*
 * Request bodies for chat calls, serialised by the core's Moshi. Optional fields default to null
 * or false, so callers name only what they send.
 */
package com.dranebex.core.models.chat

data class KusChatMessageNetworkPostBody(
    val conversation: String,
    val body: String,
    val attachments: List<String>? = null,
    val messageAction: KusMessageAction? = null,
    val isFirstMessage: Boolean = false,
    val lastDeflection: KusKbLastDeflectionData? = null,
)

data class KusConversationCreateNetworkPostBody(val title: String?)

data class KusConversationDescribeNetworkPostBody(val custom: Map<String, Any>)

/**
 * The status defaults let callers build these with no arguments; for example,
 * KusReadNetworkPostBody() carries status read.
 */
data class KusConversationEndNetworkPostBody(val status: String = "done")

data class KusDeliveredNetworkPostBody(val status: String = "delivered")

data class KusReadNetworkPostBody(val status: String = "read")

/**
 * contentLength is an Int, so a file's byte count must fit in Int range.
 */
data class KusChatAttachmentNetworkPostBody(val name: String, val contentType: String, val contentLength: Int)

data class KusAssistantInitNetworkPostBody(val assistant: String)

data class KusAssistantMessageNetworkPostBody(val conversation: String, val assistant: String, val body: String)

data class KusSatisfactionNetworkPostBody(val rating: Int?, val comment: String?)

data class KusCustomerDescribeAttributes(
    val email: String? = null,
    val phone: String? = null,
    val custom: Map<String, Any>? = null,
)
