/*
 * Conversation models. users, unreadMessageCount, preview and lastMessageAt are vars and can
 * change after parsing. Dates arrive as ISO text and are held as epoch milliseconds through
 * KusOptionalDate.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate

data class KusConversation(
    val id: String,
    val title: String?,
    var users: Set<KusUser>? = null,
    val isConversationClosed: Boolean = false,
    var unreadMessageCount: Int = 0,
    var preview: KusConversationPreview? = null,
    @KusOptionalDate var lastMessageAt: Long? = null,
    @KusOptionalDate val createdAt: Long? = null,
)

data class KusConversationPreview(val text: String?)

data class KusUser(val id: String, val displayName: String?)

data class KusConversationCount(val all: Int?, val done: Int?, val open: Int?, val snoozed: Int?)

data class KusCustomAttribute(val name: String, val value: Any?)
