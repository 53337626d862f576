/*
 * Declares a single LiveData stream of the conversation list, wrapped in KusResult, beside suspend
 * calls that create conversations, load pages and change single conversations by id. Only clear is
 * not suspending.
 */
package com.dranebex.ui.repository

import androidx.lifecycle.LiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.chat.KusUser

/**
 * The conversation list the chat screens observe, kept in step with the chat provider.
 */
internal interface KusUiConversationRepository {
    /**
     * Each value is a whole KusResult, so observers see the list or a failure, never a partial
     * update.
     */
    fun observeConversations(): LiveData<KusResult<List<KusConversation>>>

    /**
     * Pairs the new conversation, which may be null, with the list of first messages, whose
     * entries may be null. messageAction and lastDeflectionData are optional.
     */
    suspend fun createConversation(
        messages: List<String>,
        attachments: List<KusUploadAttachment>,
        messageAction: KusMessageAction?,
        lastDeflectionData: KusKbLastDeflectionData?
    ): KusResult<Pair<KusConversation?, List<KusChatMessage?>>>

    /**
     * Loads the next page, or page 1 again when refreshing.
     */
    suspend fun fetchConversations(isRefreshing: Boolean)

    suspend fun addOrReplace(conversation: KusConversation)

    /**
     * It is the only change call that returns a result, the updated conversation as a KusResult,
     * so a failure reaches the caller.
     */
    suspend fun addAgent(conversationId: String, agent: KusUser): KusResult<KusConversation?>

    suspend fun updateUnreadCount(conversationId: String, unreadCount: Int)

    suspend fun updatePreview(conversationId: String, preview: KusConversationPreview)

    suspend fun updateLastMessageAt(conversationId: String, lastMessageAt: Long)

    suspend fun onConversationMerged(source: KusConversation, target: KusConversation)

    /**
     * Not a suspend function, so it can be called outside a coroutine.
     */
    fun clear()
}
