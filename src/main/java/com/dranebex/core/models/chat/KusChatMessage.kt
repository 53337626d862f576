package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate

/**
 * A chat message; direction is "in" for the customer's messages and "out" for agents' and
 * assistants'. timetoken is the realtime network's, for messages that came through it.
 */
data class KusChatMessage(
    val id: String,
    val conversationId: String?,
    val body: String?,
    val direction: String?,
    @KusOptionalDate val createdAt: Long? = null,
    val attachmentIds: List<String>? = null,
    val timetoken: Long? = null,
)

/**
 * One page of a conversation's messages, newest first.
 */
data class KusMessagePage(val messages: List<KusChatMessage>, val hasMore: Boolean = false)

/**
 * A quick-reply action that a message answers.
 */
data class KusMessageAction(val value: String?, val displayText: String?)

/**
 * The articles a customer saw before writing, sent with the first message.
 */
data class KusKbLastDeflectionData(val term: String?, val articleIds: List<String>?)

/**
 * A file to send with a message.
 */
class KusUploadAttachment(val name: String, val contentType: String, val bytes: ByteArray)

/**
 * The realtime service sends these by name ("TYPING", "TYPING_ENDED"), so renaming a value changes
 * what is sent.
 */
enum class KusTypingStatus { TYPING, TYPING_ENDED }
