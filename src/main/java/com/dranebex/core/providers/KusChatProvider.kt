/*
 * Declares the public chat contract, covering setup and customer identity, chat settings and
 * availability, conversation creation and paging, sending messages with attachments, typing,
 * presence, satisfaction forms, schedule, brand and assistant overrides, and listener
 * registration. Most operations suspend and return a KusResult, while the unread count and the set
 * of active conversation ids are exposed as LiveData for observers.
 */
package com.dranebex.core.providers

import androidx.lifecycle.LiveData
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.pubnub.KusPresenceEvent

interface KusChatProvider {

    /**
     * Both observers return LiveData, so values reach lifecycle-aware observers on the main
     * thread.
     */
    fun observeUnreadCount(): LiveData<Int>

    fun observeActiveConversationIds(): LiveData<Set<String>>

    suspend fun init(): KusResult<Boolean>

    suspend fun getChatSettings(): KusResult<KusChatSetting>

    suspend fun describeCustomer(describeAttributes: KusCustomerDescribeAttributes): KusResult<Boolean>

    /**
     * A successful result may still carry a null customer, while logOut below is a plain,
     * non-suspending call.
     */
    suspend fun logIn(jwtToken: String): KusResult<KusIdentifiedCustomer?>

    fun logOut()

    suspend fun describeConversation(conversationId: String, customAttributes: Map<String, Any>): KusResult<Boolean>

    suspend fun getInitialMessages(): KusResult<List<KusChatMessage>?>

    suspend fun markRead(conversationId: String, messageIds: List<String>)

    suspend fun isChatAvailable(): KusResult<KusChatAvailability?>

    suspend fun fetchConversations(page: Int, pageSize: Int): KusResult<List<KusConversation>>

    /**
     * The result pairs a possibly null conversation with a list whose items may each be null;
     * messageAction and lastDeflectionData default to null.
     */
    suspend fun createConversation(
        messages: List<String>,
        attachments: List<KusUploadAttachment>,
        messageAction: KusMessageAction? = null,
        lastDeflectionData: KusKbLastDeflectionData? = null,
    ): KusResult<Pair<KusConversation?, List<KusChatMessage?>>>

    /**
     * Pages by number and size with an optional start time token; items are typed as Any, so
     * element types must be checked.
     */
    suspend fun fetchChatMessages(
        conversationId: String,
        page: Int,
        pageSize: Int,
        startTimeToken: Long? = null,
    ): KusResult<List<Any>>

    /**
     * Takes a timestamp in place of a page number.
     */
    suspend fun getChatMessagesBeforeId(
        conversationId: String,
        timeStamp: Long,
        pageSize: Int,
    ): KusResult<List<Any>>

    suspend fun getTimeTokenMap(channelNames: List<String>): Map<String, Long>

    suspend fun getHistoricChatMessages(
        conversationId: String,
        page: Int,
        pageSize: Int,
    ): KusResult<List<Any>>

    /**
     * isFirstMessage defaults to false and lastDeflectionData to null, and the sent message may
     * come back null inside a successful result.
     */
    suspend fun sendMessageWithAttachments(
        body: String,
        messageAction: KusMessageAction,
        attachments: List<KusUploadAttachment>,
        conversationId: String,
        isFirstMessage: Boolean = false,
        lastDeflectionData: KusKbLastDeflectionData? = null,
    ): KusResult<KusChatMessage?>

    suspend fun sendTypingStatus(
        conversationId: String,
        typingStatus: KusTypingStatus,
    ): KusResult<Boolean>

    suspend fun submitSatisfactionForm(
        conversationSatisfactionId: String,
        response: KusSatisfactionNetworkPostBody,
        conversationId: String,
    ): KusResult<KusSatisfaction?>

    fun sendPresenceActivity(presence: KusPresenceEvent)

    suspend fun overrideBusinessSchedule(scheduleId: String): KusResult<KusSchedule?>

    suspend fun overrideBrand(brandId: String): KusResult<KusChatSetting?>

    suspend fun overrideAssistant(assistantId: String): KusResult<KusAssistant?>

    fun addChatListener(listener: KusChatListener)

    fun removeChatListener(listener: KusChatListener)

    fun removeAllListeners()

    suspend fun fetchConversation(conversationId: String): KusResult<KusConversation?>

    suspend fun getConversation(conversationId: String): KusResult<KusConversation?>

    /**
     * Unlike the other conversation calls, the conversation inside the result is non-null.
     */
    suspend fun endConversation(conversationId: String): KusResult<KusConversation>
}
