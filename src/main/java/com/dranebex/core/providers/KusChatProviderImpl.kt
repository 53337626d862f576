package com.dranebex.core.providers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusIdentityPostBody
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusAssistantInitNetworkPostBody
import com.dranebex.core.models.chat.KusChatAttachmentNetworkPostBody
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageNetworkPostBody
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationCreateNetworkPostBody
import com.dranebex.core.models.chat.KusConversationDescribeNetworkPostBody
import com.dranebex.core.models.chat.KusConversationEndNetworkPostBody
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.pubnub.KusPresenceEvent
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.network.api.KusPublicChatApi
import com.dranebex.core.network.services.KusPubnubApi
import com.dranebex.core.network.services.KusPubnubService.Companion.CONVERSATION_CHANNEL_PREFIX
import com.dranebex.core.repository.KusCurrentUserRepository
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.ChatAssistantRulesEngine
import com.dranebex.core.utils.log.KusLog
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The chat calls: the client and public chat APIs for the records, the tracking token for the
 * session, the realtime network for live state, and the rules engine for the assistant.
 */
internal class KusChatProviderImpl(
    private val chatApi: KusClientChatApi,
    private val publicChatApi: KusPublicChatApi,
    private val trackingTokenRepository: KusTrackingTokenRepository,
    private val currentUserRepository: KusCurrentUserRepository,
    private val rulesEngine: ChatAssistantRulesEngine,
    pubnubApi: (KusChatProviderImpl) -> KusPubnubApi,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : KusChatProvider {
    /**
     * The factory receives this provider before the fields below are set. It may keep the
     * reference, but a call back into the provider during construction would meet uninitialised
     * fields.
     */
    private val pubnubApi: KusPubnubApi = pubnubApi(this)
    /**
     * A listener added twice is kept once. Iteration works on a snapshot, so a listener may add or
     * remove listeners while a message is being dispatched.
     */
    private val listeners = CopyOnWriteArraySet<KusChatListener>()
    /**
     * Conversations keyed by id, written from requests on the IO dispatcher. The last one loaded
     * for an id wins, and entries go only on logOut.
     */
    private val conversations = ConcurrentHashMap<String, KusConversation>()
    /**
     * Starts at 0 and is set with postValue, so it can be updated off the main thread.
     */
    private val unreadCount = MutableLiveData(0)
    private val activeConversationIds = MutableLiveData<Set<String>>(emptySet())

    private var chatSettings: KusChatSetting? = null
    private var brandId: String? = null
    private var schedule: KusSchedule? = null
    private var assistant: KusAssistant? = null

    override fun observeUnreadCount(): LiveData<Int> = unreadCount

    override fun observeActiveConversationIds(): LiveData<Set<String>> = activeConversationIds

    override suspend fun init(): KusResult<Boolean> = request("Error while initialising chat") {
        // Only the token's presence matters here: the stored one, else a fetched one. Without
        // either, init fails before settings are loaded.
        trackingTokenRepository.getToken() ?: trackingTokenRepository.fetchTT()
            ?: throw KusApplicationException("No tracking token")
        getChatSettings().orThrow()
        // The realtime state is refreshed only when subscribing succeeds. Init still reports true
        // when it doesn't.
        if (pubnubApi.initAndSubscribe()) refreshRealtimeState()
        true
    }

    override suspend fun getChatSettings(): KusResult<KusChatSetting> = request("Error while fetching chat settings") {
        // Cached after the first successful fetch until overrideBrand replaces it. brandId is null
        // until then.
        chatSettings ?: publicChatApi.getChatSettings(brandId).also { chatSettings = it }
    }

    override suspend fun describeCustomer(describeAttributes: KusCustomerDescribeAttributes): KusResult<Boolean> =
        request("Error while describing customer") {
            chatApi.describeCustomer(describeAttributes)
            true
        }

    override suspend fun logIn(jwtToken: String): KusResult<KusIdentifiedCustomer?> = request("Error while logging in") {
        val customer = chatApi.identity(KusIdentityPostBody(jwtToken))
        trackingTokenRepository.updateTokenWithCustomer(customer)
        // The realtime channels belong to the customer: the next realtime call joins the new one's.
        pubnubApi.resetPubnub()
        customer
    }

    /**
     * Token, realtime, cached conversations and the assistant override go. Settings, brand,
     * schedule, listeners and the last unread and active values stay.
     */
    override fun logOut() {
        trackingTokenRepository.clear()
        pubnubApi.resetPubnub()
        conversations.clear()
        assistant = null
    }

    override suspend fun describeConversation(conversationId: String, customAttributes: Map<String, Any>): KusResult<Boolean> =
        request("Error while describing conversation") {
            chatApi.describeConversation(conversationId, KusConversationDescribeNetworkPostBody(customAttributes))
            true
        }

    /**
     * The active assistant: the one overrideAssistant set, else the pending assistant of the first
     * rule that matches the customer, else the settings' default.
     */
    override suspend fun getInitialMessages(): KusResult<List<KusChatMessage>?> = request("Error while fetching assistant") {
        // An overridden assistant skips the rules. A resolved one isn't stored, so the rules run
        // again on every call.
        val active = assistant ?: run {
            val settings = getChatSettings().orThrow()
            // A failed customer lookup gives null here instead of failing the call.
            val customer = currentUserRepository.getCurrentCustomer().dataOrNull
            val pending = rulesEngine.getChatAssistantAction(customer, settings.assistantRules.orEmpty())
                ?.input?.pendingAssistant?.assistant
            (pending ?: settings.activeAssistant)?.let { chatApi.getAssistant(KusAssistantInitNetworkPostBody(it)) }
        }
        // With no rule match and no default assistant, the result is Success(null).
        active?.initialMessages
    }

    override suspend fun markRead(conversationId: String, messageIds: List<String>) {
        request("Error while marking messages read") {
            // Ids go comma-joined, e.g. ["a", "b"] -> "a,b". The receipt and refresh follow, so
            // the unread count reflects this read.
            chatApi.markAsRead(conversationId, messageIds.joinToString(","))
            pubnubApi.storeReadReceipt(channelName(conversationId))
            refreshRealtimeState()
        }
    }

    override suspend fun isChatAvailable(): KusResult<KusChatAvailability?> = request("Error while checking availability") {
        val settings = getChatSettings().orThrow()
        // The overridden schedule wins over the settings' one. A schedule fetched here isn't kept,
        // so each call fetches it again.
        val schedule = schedule ?: settings.scheduleId?.let { publicChatApi.getBusinessSchedule(it) }
        when {
            // Closed wins over any schedule. With no schedule at all, chat is always available.
            settings.closed -> KusChatAvailability.UNAVAILABLE
            schedule == null || schedule.isOpen(Instant.now()) -> KusChatAvailability.AVAILABLE
            else -> KusChatAvailability.OFFLINE
        }
    }

    override suspend fun fetchConversations(page: Int, pageSize: Int): KusResult<List<KusConversation>> =
        request("Error while fetching conversations") {
            // Each page is merged into the cache; conversations missing from a page are not
            // removed.
            chatApi.getAllConversations(page, pageSize).onEach { conversations[it.id] = it }
        }

    /**
     * The first message titles the conversation; the attachments go with the last one.
     */
    override suspend fun createConversation(
        messages: List<String>,
        attachments: List<KusUploadAttachment>,
        messageAction: KusMessageAction?,
        lastDeflectionData: KusKbLastDeflectionData?,
    ): KusResult<Pair<KusConversation?, List<KusChatMessage?>>> = request("Error while creating conversation") {
        // An empty list gives a null title, posts no messages and returns an empty sent list.
        val conversation = chatApi.createConversation(KusConversationCreateNetworkPostBody(messages.firstOrNull()))
        conversations[conversation.id] = conversation
        // After logIn the realtime network is reset: join the customer's channels first.
        pubnubApi.checkOrSubscribe()
        pubnubApi.subscribeChannel(channelName(conversation.id))
        // Posted in order. With 3 messages, index 0 carries isFirstMessage and the deflection
        // data, and index 2 the attachments; a single message gets all of them. The first failure
        // makes the whole call an Error, though the conversation already exists and is cached.
        val sent = messages.mapIndexed { index, body ->
            postMessage(
                body, messageAction, if (index == messages.lastIndex) attachments else emptyList(),
                conversation.id, index == 0, if (index == 0) lastDeflectionData else null,
            )
        }
        refreshRealtimeState()
        Pair(conversation, sent)
    }

    override suspend fun fetchChatMessages(
        conversationId: String,
        page: Int,
        pageSize: Int,
        startTimeToken: Long?,
    ): KusResult<List<Any>> =
        if (startTimeToken != null) {
            // With a start token, history comes from the realtime network; otherwise server pages
            // are used.
            pubnubApi.getChatHistory(channelName(conversationId), startTimeToken)
        } else {
            getHistoricChatMessages(conversationId, page, pageSize)
        }

    override suspend fun getChatMessagesBeforeId(conversationId: String, timeStamp: Long, pageSize: Int): KusResult<List<Any>> =
        request("Error while fetching messages") {
            // Epoch milliseconds become an ISO-8601 instant, e.g. 0 -> "1970-01-01T00:00:00Z".
            chatApi.getChatMessagesBeforeId(conversationId, Instant.ofEpochMilli(timeStamp).toString(), pageSize).messages
        }

    override suspend fun getTimeTokenMap(channelNames: List<String>): Map<String, Long> =
        pubnubApi.getLastReadTimestamp(channelNames)

    override suspend fun getHistoricChatMessages(conversationId: String, page: Int, pageSize: Int): KusResult<List<Any>> =
        request("Error while fetching messages") {
            chatApi.getHistoricChatMessages(conversationId, page, pageSize).messages
        }

    override suspend fun sendMessageWithAttachments(
        body: String,
        messageAction: KusMessageAction,
        attachments: List<KusUploadAttachment>,
        conversationId: String,
        isFirstMessage: Boolean,
        lastDeflectionData: KusKbLastDeflectionData?,
    ): KusResult<KusChatMessage?> = request("Error while sending message") {
        postMessage(body, messageAction, attachments, conversationId, isFirstMessage, lastDeflectionData)
    }

    override suspend fun sendTypingStatus(conversationId: String, typingStatus: KusTypingStatus): KusResult<Boolean> {
        // logIn resets the realtime network, so the customer's channels are joined first. This
        // runs on the caller's dispatcher, not the IO one.
        pubnubApi.checkOrSubscribe()
        return pubnubApi.sendTypingStatus(typingStatus, channelName(conversationId))
    }

    override suspend fun submitSatisfactionForm(
        conversationSatisfactionId: String,
        response: KusSatisfactionNetworkPostBody,
        conversationId: String,
    ): KusResult<KusSatisfaction?> = request("Error while submitting satisfaction") {
        // The rating is published only once the server has accepted the form.
        chatApi.submitSatisfactionForm(conversationSatisfactionId, response).also {
            pubnubApi.addSatisfactionRating(it, channelName(conversationId))
        }
    }

    override fun sendPresenceActivity(presence: KusPresenceEvent) = pubnubApi.sendPresenceActivity(presence)

    override suspend fun overrideBusinessSchedule(scheduleId: String): KusResult<KusSchedule?> =
        request("Error while fetching business schedule") {
            // Kept for isChatAvailable in place of the settings' schedule.
            publicChatApi.getBusinessSchedule(scheduleId).also { schedule = it }
        }

    override suspend fun overrideBrand(brandId: String): KusResult<KusChatSetting?> = request("Error while fetching brand") {
        // Brand and settings change only after the fetch succeeds; a failure keeps the current
        // brand.
        publicChatApi.getChatSettings(brandId).also {
            this.brandId = brandId
            chatSettings = it
        }
    }

    override suspend fun overrideAssistant(assistantId: String): KusResult<KusAssistant?> =
        request("Error while fetching assistant") {
            // Stored, so getInitialMessages uses this assistant and skips the rules.
            chatApi.getAssistant(KusAssistantInitNetworkPostBody(assistantId)).also { assistant = it }
        }

    override fun addChatListener(listener: KusChatListener) {
        listeners.add(listener)
    }

    override fun removeChatListener(listener: KusChatListener) {
        listeners.remove(listener)
    }

    override fun removeAllListeners() = listeners.clear()

    override suspend fun fetchConversation(conversationId: String): KusResult<KusConversation?> =
        request("Error while fetching conversation") {
            chatApi.getConversationById(conversationId).also { conversations[it.id] = it }
        }

    /**
     * The conversation as last loaded, else from the server.
     */
    override suspend fun getConversation(conversationId: String): KusResult<KusConversation?> =
        conversations[conversationId]?.let { KusResult.Success(it) } ?: fetchConversation(conversationId)

    override suspend fun endConversation(conversationId: String): KusResult<KusConversation> =
        request("Error while ending conversation") {
            // The cache holds the ended conversation before the realtime state is refreshed.
            chatApi.endConversation(conversationId, KusConversationEndNetworkPostBody()).also {
                conversations[it.id] = it
                refreshRealtimeState()
            }
        }

    /**
     * A message that came through the realtime network: to every listener, and into the unread
     * count when it isn't the customer's own.
     */
    internal fun onChatMessage(conversationId: String, message: KusChatMessage) {
        // Listeners are called on the thread that delivers the message.
        listeners.forEach { it.onChatMessageReceived(conversationId, message) }
        // Only messages not sent by the customer raise the count; postValue allows a caller off
        // the main thread.
        if (message.direction != DIRECTION_IN) unreadCount.postValue((unreadCount.value ?: 0) + 1)
    }

    private suspend fun postMessage(
        body: String,
        messageAction: KusMessageAction?,
        attachments: List<KusUploadAttachment>,
        conversationId: String,
        isFirstMessage: Boolean,
        lastDeflectionData: KusKbLastDeflectionData?,
    ): KusChatMessage {
        // Uploads run one after another before the message is posted. A failed upload aborts the
        // message, but earlier uploads stay on the server.
        val attachmentIds = attachments.map { upload(it) }
        return chatApi.postChatMessage(
            KusChatMessageNetworkPostBody(conversationId, body, attachmentIds, messageAction, isFirstMessage, lastDeflectionData)
        )
    }

    /**
     * Creates the attachment record, then sends the file to the upload URL it gives.
     */
    private suspend fun upload(file: KusUploadAttachment): String {
        // The size sent is the byte count of the file.
        val attachment = chatApi.postChatAttachment(
            KusChatAttachmentNetworkPostBody(file.name, file.contentType, file.bytes.size)
        )
        val uploadUrl = attachment.uploadUrl ?: throw KusApplicationException("No upload URL for ${file.name}")
        val mediaType = file.contentType.toMediaType()
        // The record's upload fields go as form parts beside the file part named "file".
        val response = chatApi.uploadAttachmentOnS3(
            uploadUrl,
            attachment.uploadFields.orEmpty().mapValues { it.value.toRequestBody() },
            MultipartBody.Part.createFormData("file", file.name, file.bytes.toRequestBody(mediaType)),
        )
        // A non-2xx upload fails the message that carries it.
        if (!response.isSuccessful) throw KusApplicationException("Upload of ${file.name} failed: ${response.code()}")
        return attachment.id
    }

    private suspend fun refreshRealtimeState() {
        // The total is the sum over channels, e.g. {a: 2, b: 3} -> 5; an empty map gives 0.
        unreadCount.postValue(pubnubApi.fetchUnreadCountMap().values.sum())
        // When the channel list can't be fetched, the previous set of active ids stays.
        pubnubApi.fetchActiveChannelList().dataOrNull?.let { channels ->
            activeConversationIds.postValue(channels.map { pubnubApi.channelIdFromChannelName(it) }.toSet())
        }
    }

    private fun channelName(conversationId: String) = CONVERSATION_CHANNEL_PREFIX + conversationId

    private fun KusSchedule.isOpen(at: Instant): Boolean {
        // An unknown timezone id throws here, which the enclosing request turns into an Error.
        val now = ZonedDateTime.ofInstant(at, ZoneId.of(timezone))
        // Minutes since local midnight, e.g. 09:30 -> 570.
        val minute = now.hour * 60 + now.minute
        // Keys are ISO day numbers as strings, Monday "1" to Sunday "7"; a day with no entry is
        // closed. "to" is exclusive: 540 to 1020 covers 09:00 up to 16:59.
        return hours[now.dayOfWeek.value.toString()].orEmpty().any { minute >= it.from && minute < it.to }
    }

    /**
     * A result still loading counts as a failure.
     */
    private fun <T> KusResult<T>.orThrow(): T = when (this) {
        is KusResult.Success -> data
        is KusResult.Error -> throw exception
        KusResult.Loading -> throw KusApplicationException("Still loading")
    }

    /**
     * Runs the block on the IO dispatcher. Any Exception is logged with the message and returned
     * as an Error instead of being thrown.
     */
    private suspend fun <T> request(errorMessage: String, block: suspend () -> T): KusResult<T> =
        withContext(ioDispatcher) {
            try {
                KusResult.Success(block())
            } catch (e: Exception) {
                KusLog.kusLogError(errorMessage, e)
                KusResult.Error(e)
            }
        }

    private companion object {
        /**
         * The direction of messages the customer sent.
         */
        const val DIRECTION_IN = "in"
    }
}
