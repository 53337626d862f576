/*
 * Keeps a paged, de-duplicated list of conversations from the chat provider in a LiveData for
 * observers, and applies single-conversation edits to that list. fetchConversations loads pages of
 * 100 and appends each page to the list already held. The update methods re-read one conversation
 * from the provider, change one field, and pass it to addOrReplace, which may remove it instead.
 * The page cursor, the end-of-pages flag and the last good list are shared mutable fields, and a
 * refresh or clear resets all three together. New states are published with postValue, which is
 * allowed from background threads.
 */
package com.dranebex.ui.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.utils.extensions.addOrReplace
import com.dranebex.ui.utils.extensions.addToStart
import com.dranebex.ui.utils.extensions.remove

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The LiveData can be injected and defaults to an empty MutableLiveData, whose value stays null
 * until the first post.
 */
internal class KusUiConversationRepositoryImpl(
    private val chatProvider: KusChatProvider,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val _conversationList:
        MutableLiveData<KusResult<List<KusConversation>>> = MutableLiveData()
) : KusUiConversationRepository {

    override fun observeConversations(): LiveData<KusResult<List<KusConversation>>> =
        _conversationList

    /**
     * Next 1-based page to request; it advances only after a successful page.
     */
    private var pageToFetch: Int = 1

    /**
     * Becomes false once a page returns fewer than 100 items, after which non-refresh fetches
     * return without calling the provider.
     */
    private var morePagesToFetch = true

    /**
     * Last successful accumulated list, used as the base when the LiveData currently holds Loading
     * or an error.
     */
    private var fetchedConversations: List<KusConversation> = emptyList()

    override suspend fun createConversation(
        messages: List<String>,
        attachments: List<KusUploadAttachment>,
        messageAction: KusMessageAction?,
        lastDeflectionData: KusKbLastDeflectionData?
    ): KusResult<Pair<KusConversation?, List<KusChatMessage?>>> =
        withContext(defaultDispatcher) {
            val result = chatProvider.createConversation(
                messages, attachments, messageAction, lastDeflectionData
            )
            // Only a successful result with a non-null conversation goes to the front of the list;
            // failures are returned to the caller unchanged.
            if (result is KusResult.Success && result.data.first != null) {
                _conversationList.addToStart(result.data.first!!)
            }
            result
        }

    /**
     * Runs on the caller's context; every caller in this class already wraps it in withContext.
     */
    suspend fun getConversation(conversationId: String): KusResult<KusConversation?> =
        chatProvider.getConversation(conversationId)

    override suspend fun fetchConversations(isRefreshing: Boolean) {
        withContext(defaultDispatcher) {
            if (isRefreshing) {
                pageToFetch = 1
                morePagesToFetch = true
                fetchedConversations = emptyList()
                _conversationList.postValue(KusResult.Loading)
            }
            if (!morePagesToFetch)
                return@withContext
            // Appends to the list already published rather than replacing it, so pages accumulate.
            // A refresh starts from an empty list, and while the held value is Loading or an
            // error, paging goes on from the pages fetched so far.
            var results: MutableList<KusConversation> =
                (_conversationList.value?.dataOrNull?.takeUnless { isRefreshing }
                    ?: fetchedConversations).toMutableList()
            try {
                val chatResults =
                    chatProvider.fetchConversations(pageToFetch, 100)
                // Loading is posted after the provider returns, between the old list and the new
                // one; since postValue can coalesce, observers may see only the later value.
                _conversationList.postValue(KusResult.Loading)
                when (chatResults) {
                    is KusResult.Success -> {
                        chatResults.dataOrNull?.let { conversations ->
                            results.addAll(conversations)
                            // Remove any potential duplicates
                            results = results.distinctBy { it.id }.toMutableList()
                            fetchedConversations = results
                            _conversationList.postValue(
                                KusResult.Success(results)
                            )
                            // A full page of 100 advances the cursor and keeps paging on, while a
                            // page of 37 stops it; a last page of exactly 100 costs one more
                            // request.
                            pageToFetch++
                            if (conversations.size < 100)
                                morePagesToFetch = false
                        }
                    }
                    else -> {
                        // A non-success result is published as is, and pageToFetch is unchanged,
                        // so the next call retries the same page.
                        _conversationList.postValue(chatResults)
                    }
                }
            } catch (e: Exception) {
                // Exceptions become an Error state, and paging fields are left as they were.
                _conversationList.postValue(
                    KusResult.Error(e)
                )
            }
        }
    }

    override suspend fun addOrReplace(conversation: KusConversation) {
        withContext(defaultDispatcher) {
            // If the settings cannot be read, the code treats noHistory as off.
            val isNoHistoryEnabled =
                chatProvider.getChatSettings().dataOrNull?.noHistory ?: false
            // With noHistory on, a closed conversation with no unread messages is removed rather
            // than updated.
            if (isNoHistoryEnabled && conversation.isConversationClosed &&
                conversation.unreadMessageCount == 0
            ) {
                _conversationList.remove(conversation)
            } else {
                _conversationList.addOrReplace(conversation)
            }
        }
    }


    override suspend fun addAgent(
        conversationId: String,
        agent: KusUser
    ): KusResult<KusConversation?> =
        withContext(defaultDispatcher) {
            // Reads from the provider, not the local list; the provider result is returned whether
            // or not it was found.
            val conversation = getConversation(conversationId)
            if (conversation is KusResult.Success && conversation.data != null) {
                // Building a set means an agent equal to one already present is not added twice.
                val updatedUsersSet = conversation.data.users?.toMutableSet() ?: mutableSetOf()
                updatedUsersSet.add(agent)
                // The provider's object is changed in place before it is published.
                conversation.data.users = updatedUsersSet
                addOrReplace(conversation.data)
            }
            conversation
        }


    override suspend fun updateUnreadCount(conversationId: String, unreadCount: Int) {
        withContext(defaultDispatcher) {
            val conversation = getConversation(conversationId)
            if (conversation is KusResult.Success && conversation.data != null) {
                // Same pattern as addAgent: re-read, set one field, then add, replace or remove.
                conversation.data.unreadMessageCount = unreadCount
                addOrReplace(conversation.data)
            }
        }
    }

    override suspend fun updatePreview(conversationId: String, preview: KusConversationPreview) {
        withContext(defaultDispatcher) {
            val conversation = getConversation(conversationId)
            if (conversation is KusResult.Success && conversation.data != null) {
                conversation.data.preview = preview
                addOrReplace(conversation.data)
            }
        }
    }

    override suspend fun updateLastMessageAt(conversationId: String, lastMessageAt: Long) {
        withContext(defaultDispatcher) {
            val conversation = getConversation(conversationId)
            if (conversation is KusResult.Success && conversation.data != null) {
                conversation.data.lastMessageAt = lastMessageAt
                addOrReplace(conversation.data)
            }
        }
    }

    override suspend fun onConversationMerged(source: KusConversation, target: KusConversation) {
        withContext(defaultDispatcher) {
            // Source and target are not used; the whole list is reloaded from page 1.
            fetchConversations(true)
        }
    }

    /**
     * Resets paging without fetching and is not suspending; the next fetchConversations starts
     * from page 1.
     */
    override fun clear() {
        pageToFetch = 1
        morePagesToFetch = true
        fetchedConversations = emptyList()
        _conversationList.postValue(KusResult.Loading)
    }
}
