/*
 * A callback for each incoming chat message, given together with its conversation id.
 */
package com.dranebex.core.listeners

import com.dranebex.core.models.chat.KusChatMessage

interface KusChatListener {
    fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage)
}
