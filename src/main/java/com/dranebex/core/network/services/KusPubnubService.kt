/*
 * Keeps two PubNub clients for one customer. The conversation client's listener turns published
 * chat messages into onChatMessage calls. The meta client carries presence state, push
 * registration and read receipts on the customer's own channel. initAndSubscribe builds both from
 * the chat settings' keys; suspend methods that call checkOrSubscribe build them on first use,
 * while the rest fail or do nothing until then. Unread counts come from the meta channel's history
 * of read receipts, fed into PubNub message counts per conversation channel.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.pubnub.KusPresenceEvent
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.utils.log.KusLog
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNPushType
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The realtime network on PubNub: conversation channels on _pubnubConvo, the customer's meta
 * channel (presence, read receipts, push) on _pubnubMeta. Keys come from the chat settings; origin
 * (host:port, plain http) points both at a server other than PubNub's own.
 */
internal class KusPubnubService(
    private val chatApi: KusClientChatApi,
    moshi: Moshi,
    private val origin: String?,
    private val chatSettings: suspend () -> KusChatSetting?,
    private val customerId: suspend () -> String?,
    private val onChatMessage: (conversationId: String, message: KusChatMessage) -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : KusPubnubApi {

    /**
     * Both are null before a successful init and after resetPubnub; checkOrSubscribe rebuilds them
     * when either one is null.
     */
    internal var _pubnubConvo: PubNub? = null
    internal var _pubnubMeta: PubNub? = null

    /**
     * The customer's own channel: customer c1 gives kus.customer.c1. Push registration, presence
     * and read receipts all use it.
     */
    private var metaChannel: String? = null
    /**
     * Kept in memory only, so deregistration works just for a token registered in this process.
     */
    private var deviceToken: String? = null
    private val messageAdapter = moshi.adapter(KusChatMessage::class.java)
    private val mapAdapter = moshi.adapter(Map::class.java)

    override suspend fun initAndSubscribe(): Boolean = withContext(ioDispatcher) {
        try {
            // A missing settings object or customer id returns false and leaves any existing
            // clients alone.
            val settings = chatSettings() ?: return@withContext false
            val customer = customerId() ?: return@withContext false
            // A second init replaces the instances; the old ones would keep delivering each message.
            resetPubnub()
            val convo = createPubnub(settings, customer)
            convo.addListener(object : SubscribeCallback.BaseSubscribeCallback() {
                override fun message(pubnub: PubNub, message: PNMessageResult) {
                    // The network's timetoken replaces any timetoken in the payload; payloads that
                    // are not messages parse to null and are dropped.
                    toChatMessage(message.message.toString(), message.timetoken)?.let {
                        // A message on channel kus.conversation.abc is reported as conversation
                        // abc.
                        onChatMessage(channelIdFromChannelName(message.channel), it)
                    }
                }
            })
            _pubnubConvo = convo
            // A separate client with no listener, so receipts published on the meta channel never
            // reach onChatMessage.
            _pubnubMeta = createPubnub(settings, customer)
            metaChannel = META_CHANNEL_PREFIX + customer
            _pubnubMeta?.subscribe()?.channels(listOf(metaChannel))?.withPresence()?.execute()
            // Only active conversations are subscribed; if that fetch fails, init still returns
            // true with no conversation channels subscribed.
            fetchActiveChannelList().dataOrNull?.let { convo.subscribe().channels(it).execute() }
            true
        } catch (e: Exception) {
            KusLog.kusLogError("Error while initialising PubNub", e)
            false
        }
    }

    override suspend fun checkOrSubscribe() {
        if (_pubnubConvo == null || _pubnubMeta == null) initAndSubscribe()
    }

    override suspend fun registerDeviceToken(deviceToken: String): KusResult<Boolean> = call {
        checkOrSubscribe()
        // The token is registered for FCM pushes on the meta channel only.
        requireMeta().addPushNotificationsOnChannels().pushType(PNPushType.FCM).deviceId(deviceToken)
            .channels(listOf(metaChannel)).sync()
        // Stored only after sync succeeds; if sync throws, this line is skipped and call returns
        // Error.
        this.deviceToken = deviceToken
        true
    }

    override suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean> = call {
        // With nothing registered this returns Success(false). There is no checkOrSubscribe here,
        // so without a meta client the call returns Error.
        val token = deviceToken ?: return@call false
        requireMeta().removeAllPushNotificationsFromDeviceWithPushToken().pushType(PNPushType.FCM)
            .deviceId(token).sync()
        deviceToken = null
        true
    }

    override suspend fun sendTypingStatus(typingStatus: KusTypingStatus, channelName: String): KusResult<Boolean> =
        call {
            // Sent as a signal rather than a stored message, for example type typing with status
            // TYPING.
            requireConvo().signal().channel(channelName)
                .message(mapOf("type" to "typing", "status" to typingStatus.name)).sync()
            true
        }

    /**
     * The result is discarded, so failures only reach the log.
     */
    override suspend fun addSatisfactionRating(satisfaction: KusSatisfaction, channelName: String) {
        call {
            requireConvo().publish().channel(channelName)
                .message(mapOf("type" to "satisfaction", "id" to satisfaction.id, "rating" to satisfaction.rating)).sync()
        }
    }

    /**
     * Not a suspend function: the state is sent with async, and errors are only logged. Before
     * init it does nothing.
     */
    override fun sendPresenceActivity(presence: KusPresenceEvent) {
        val meta = _pubnubMeta ?: return
        meta.setPresenceState().channels(listOf(metaChannel))
            .state(mapOf("activity" to presence.activity, "conversationId" to presence.conversationId))
            .async { _, status -> if (status.isError) KusLog.kusLogError("Error while sending presence") }
    }

    override suspend fun getChatHistory(channelName: String, startTimeToken: Long?): KusResult<List<Any>> = call {
        checkOrSubscribe()
        // A null startTimeToken reads the newest messages. At most 100 come back, and entries that
        // are not chat messages are dropped.
        requireConvo().history().channel(channelName).start(startTimeToken).count(HISTORY_COUNT)
            .includeTimetoken(true).sync()!!.messages.mapNotNull { toChatMessage(it.entry.toString(), it.timetoken) }
    }

    override suspend fun markAsDelivered(messageTimeToken: Long, channelName: String) {
        call {
            requireConvo().signal().channel(channelName)
                .message(mapOf("type" to "delivered", "timetoken" to messageTimeToken)).sync()
        }
    }

    override suspend fun fetchAllChannelList(): KusResult<List<String>> = call {
        // Only the first page of 100 conversations is read; each id becomes a channel name through
        // the conversation prefix.
        chatApi.getAllConversations(page = 1, pageSize = CHANNEL_PAGE_SIZE).map { CONVERSATION_CHANNEL_PREFIX + it.id }
    }

    override suspend fun fetchActiveChannelList(): KusResult<List<String>> = call {
        chatApi.getActiveConversations(page = 1, pageSize = CHANNEL_PAGE_SIZE).map { CONVERSATION_CHANNEL_PREFIX + it.id }
    }

    /**
     * This never fails: an error yields the channel name paired with an empty list.
     */
    override suspend fun fetchMessagesWithoutDeliveryAction(channelName: String): Pair<String, List<KusChatMessage>> {
        val messages = call {
            checkOrSubscribe()
            requireConvo().fetchMessages().channels(listOf(channelName)).maximumPerChannel(HISTORY_COUNT).sync()!!
                .channels[channelName].orEmpty().mapNotNull { toChatMessage(it.message.toString(), it.timetoken) }
        }
        return Pair(channelName, messages.dataOrNull.orEmpty())
    }

    /**
     * The read time token of a channel goes on the customer's meta channel, so that every device of
     * the customer reads it back.
     */
    override suspend fun storeReadReceipt(channelName: String): KusResult<Boolean> = call {
        checkOrSubscribe()
        // PubNub timetokens count 100-nanosecond units, so 1,000 ms becomes 10,000,000. The value
        // is published as a string.
        val timetoken = System.currentTimeMillis() * TIMETOKEN_PER_MILLI
        requireMeta().publish().channel(metaChannel)
            .message(mapOf("type" to "read", "channel" to channelName, "timetoken" to timetoken.toString())).sync()
        true
    }

    override suspend fun getLastReadTimestamp(channelNames: List<String>): Map<String, Long> {
        val readTimeTokens = call {
            checkOrSubscribe()
            val lastRead = mutableMapOf<String, Long>()
            // Only the last 100 meta messages are scanned, so older receipts are not seen. An
            // entry that is not a JSON object makes the adapter throw, which turns the whole scan
            // into an Error.
            requireMeta().history().channel(metaChannel).count(HISTORY_COUNT).sync()!!.messages.forEach { item ->
                val receipt = mapAdapter.fromJson(item.entry.toString()) ?: return@forEach
                val channel = receipt["channel"] as? String
                val timetoken = (receipt["timetoken"] as? String)?.toLongOrNull()
                // Keeps the highest token per channel: receipts 5 then 9 leave 9.
                if (receipt["type"] == "read" && channel in channelNames && timetoken != null) {
                    lastRead[channel!!] = maxOf(timetoken, lastRead[channel] ?: 0L)
                }
            }
            lastRead
        }
        // Channels with no receipt map to 0, and so does every channel after a failed scan.
        return channelNames.associateWith { readTimeTokens.dataOrNull?.get(it) ?: 0L }
    }

    override fun subscribeChannel(name: String) {
        _pubnubConvo?.subscribe()?.channels(listOf(name))?.execute()
    }

    /**
     * Counts unread messages per conversation in three steps: all channels from the first page,
     * their last read tokens, then PubNub message counts after each token. A channel with no
     * receipt is counted from token 0.
     */
    override suspend fun fetchUnreadCountMap(): Map<String, Int> {
        val channels = fetchAllChannelList().dataOrNull.orEmpty()
        // An empty channel list skips both the receipt scan and the count request.
        if (channels.isEmpty()) return emptyMap()
        val lastRead = getLastReadTimestamp(channels)
        val counts = call {
            requireConvo().messageCounts().channels(channels)
                .channelsTimetoken(channels.map { lastRead[it] ?: 0L }).sync()!!.channels
        }
        // Counts arrive as Long and are narrowed to Int; a failed count request gives 0 for every
        // channel.
        return channels.associateWith { counts.dataOrNull?.get(it)?.toInt() ?: 0 }
    }

    /**
     * A name without the prefix comes back unchanged.
     */
    override fun channelIdFromChannelName(channelName: String): String =
        channelName.removePrefix(CONVERSATION_CHANNEL_PREFIX)

    /**
     * Unsubscribes and destroys both clients. deviceToken survives, so deregistration can still be
     * attempted after a rebuild.
     */
    override fun resetPubnub() {
        listOf(_pubnubConvo, _pubnubMeta).forEach { pubnub ->
            pubnub?.unsubscribeAll()
            pubnub?.destroy()
        }
        _pubnubConvo = null
        _pubnubMeta = null
        metaChannel = null
    }

    private fun createPubnub(settings: KusChatSetting, customerId: String): PubNub {
        // Both clients are configured the same way, with the customer id as their user id.
        val configuration = PNConfiguration(UserId(customerId)).apply {
            publishKey = settings.pubnubPublishKey
            subscribeKey = settings.pubnubSubscribeKey
            // this@KusPubnubService picks the service's origin over the configuration's own origin
            // property; setting an origin also switches to plain http.
            this@KusPubnubService.origin?.let {
                origin = it
                isSecure = false
            }
        }
        return PubNub(configuration)
    }

    /**
     * Satisfaction ratings and read receipts share the channels; only chat messages have a
     * direction.
     */
    private fun toChatMessage(json: String, timetoken: Long?): KusChatMessage? =
        try {
            // A malformed payload gives null instead of failing the caller; the copied timetoken
            // is the network's.
            messageAdapter.fromJson(json)?.takeIf { it.direction != null }?.copy(timetoken = timetoken)
        } catch (e: Exception) {
            null
        }

    private fun requireConvo(): PubNub = _pubnubConvo ?: throw IllegalStateException("PubNub is not initialised")

    private fun requireMeta(): PubNub = _pubnubMeta ?: throw IllegalStateException("PubNub is not initialised")

    /**
     * Runs the blocking PubNub and API calls on ioDispatcher; any exception is logged and returned
     * as KusResult.Error.
     */
    private suspend fun <T> call(block: suspend () -> T): KusResult<T> = withContext(ioDispatcher) {
        try {
            KusResult.Success(block())
        } catch (e: Exception) {
            KusLog.kusLogError("Error while calling PubNub", e)
            KusResult.Error(e)
        }
    }

    companion object {
        const val CONVERSATION_CHANNEL_PREFIX = "kus.conversation."
        const val META_CHANNEL_PREFIX = "kus.customer."
        /**
         * Caps each history read, and each channel in fetchMessages, at 100 entries.
         */
        private const val HISTORY_COUNT = 100
        /**
         * Page size for the conversation lists; later pages are never fetched.
         */
        private const val CHANNEL_PAGE_SIZE = 100
        private const val TIMETOKEN_PER_MILLI = 10_000L
    }
}
