/*
 * Declares the suspend-based contract for the PubNub realtime layer, covering push token
 * registration, channel subscription and history, delivery and read tracking, unread counts,
 * typing, presence and satisfaction events, with channels addressed by name. Some calls report
 * through KusResult while others return plain Booleans, maps or nothing, so how a failure reaches
 * the caller differs from method to method.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.pubnub.KusPresenceEvent

internal interface KusPubnubApi {

    suspend fun registerDeviceToken(deviceToken: String): KusResult<Boolean>

    suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean>

    suspend fun sendTypingStatus(
        typingStatus: KusTypingStatus,
        channelName: String,
    ): KusResult<Boolean>

    suspend fun addSatisfactionRating(satisfaction: KusSatisfaction, channelName: String)

    fun sendPresenceActivity(presence: KusPresenceEvent)

    /**
     * Reports the outcome only as a Boolean, unlike the calls that return KusResult.
     */
    suspend fun initAndSubscribe(): Boolean

    suspend fun checkOrSubscribe()

    /**
     * startTimeToken may be omitted, and items come back typed as Any, so callers must check each
     * element's type.
     */
    suspend fun getChatHistory(
        channelName: String,
        startTimeToken: Long? = null,
    ): KusResult<List<Any>>

    suspend fun markAsDelivered(messageTimeToken: Long, channelName: String)

    suspend fun fetchAllChannelList(): KusResult<List<String>>

    suspend fun fetchMessagesWithoutDeliveryAction(channelName: String):
            Pair<String, List<KusChatMessage>>

    suspend fun storeReadReceipt(channelName: String): KusResult<Boolean>

    suspend fun getLastReadTimestamp(channelNames: List<String>): Map<String, Long>

    fun subscribeChannel(name: String)

    suspend fun fetchActiveChannelList(): KusResult<List<String>>

    suspend fun fetchUnreadCountMap(): Map<String, Int>

    /**
     * Not a suspend call, so it can be used from ordinary code to turn a channel name into an id.
     */
    fun channelIdFromChannelName(channelName: String): String

    fun resetPubnub()
}
