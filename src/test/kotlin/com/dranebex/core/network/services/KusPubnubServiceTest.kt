package com.dranebex.core.network.services

import com.dranebex.core.DranebexCore
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.pubnub.KusPresenceEvent
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.stubs.KusBackendStandIn
import com.dranebex.stubs.KusPubnubStandIn
import com.dranebex.test.call
import com.dranebex.test.startSdk
import com.dranebex.test.waitUntil
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KusPubnubServiceTest {
    private val pubnub = KusPubnubStandIn().start()
    private val backend: KusBackendStandIn = startSdk(pubnubOrigin = pubnub.origin)
    private val provider = DranebexCore.instance.kusChatProvider()

    @After
    fun tearDown() {
        provider.logOut()
        backend.stop()
        pubnub.stop()
    }

    private fun agentMessage(id: String, conversationId: String, body: String) =
        mapOf("id" to id, "conversationId" to conversationId, "body" to body, "direction" to "out")

    @Test
    fun realtimeMessagesTypingPresenceUnreadCountsAndTimeTokensGoThroughTheProvider() {
        call { provider.init() }
        val conversation = call { provider.createConversation(listOf("Is anyone there?"), emptyList()) }.dataOrNull!!.first!!
        // A conversation's channel is the prefix plus the conversation id.
        val channel = "kus.conversation.${conversation.id}"
        val received = CopyOnWriteArrayList<Pair<String, KusChatMessage>>()
        provider.addChatListener(object : KusChatListener {
            override fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) {
                received += conversationId to chatMessage
            }
        })

        // publish returns the message's timetoken; the received message must carry the same one.
        val timetoken = pubnub.publish(channel, agentMessage("msg-a1", conversation.id, "Yes, Sam here."))
        waitUntil("the realtime message") { received.isNotEmpty() }
        assertEquals(conversation.id, received.single().first)
        assertEquals("Yes, Sam here.", received.single().second.body)
        assertEquals(timetoken, received.single().second.timetoken)
        // One agent message, not yet read.
        waitUntil("the unread count") { provider.observeUnreadCount().value == 1 }

        // With a token one past msg-a1's, the history still holds msg-a1.
        val history = call { provider.fetchChatMessages(conversation.id, 1, 10, timetoken + 1) }.dataOrNull!!
        assertEquals(listOf("msg-a1"), history.map { (it as KusChatMessage).id })

        assertEquals(KusResult.Success(true), call { provider.sendTypingStatus(conversation.id, KusTypingStatus.TYPING) })
        // Typing status goes out as a signal, not as a message.
        assertEquals(mapOf("type" to "typing", "status" to "TYPING"), pubnub.messages(channel, signals = true).single().payload)
        provider.sendPresenceActivity(KusPresenceEvent("viewing", conversation.id))
        waitUntil("the presence state") { pubnub.presenceState.isNotEmpty() }
        assertEquals(mapOf("activity" to "viewing", "conversationId" to conversation.id), pubnub.presenceState.values.single())

        // Published before init runs again; the unread count after init must include it: msg-a1
        // and msg-a2 make 2.
        pubnub.publish(channel, agentMessage("msg-a2", conversation.id, "Which meter is it?"))
        call { provider.init() }
        waitUntil("the counts after init") { provider.observeUnreadCount().value == 2 }
        assertEquals(setOf(conversation.id), provider.observeActiveConversationIds().value)
        // Nothing has been marked read yet, so the stored time token is 0.
        assertEquals(mapOf(channel to 0L), call { provider.getTimeTokenMap(listOf(channel)) })
        pubnub.publish(channel, agentMessage("msg-a3", conversation.id, "Still there?"))
        waitUntil("the message after init") { received.any { it.second.id == "msg-a3" } }
        // Waits past delivery, so a second subscription made by the repeated init would show as a
        // duplicate msg-a3.
        Thread.sleep(300)
        assertEquals(1, received.count { it.second.id == "msg-a3" })

        call { provider.markRead(conversation.id, listOf("msg-a1", "msg-a2", "msg-a3")) }
        waitUntil("the counts after reading") { provider.observeUnreadCount().value == 0 }
        // Marking read moves the channel's time token past the first message's.
        assertTrue(call { provider.getTimeTokenMap(listOf(channel)) }[channel]!! > timetoken)
    }

    @Test
    fun resetBeforeInitChannelNamingAndResubscribing() {
        // Every method of this proxy returns null; only calls that need no API response are made
        // here.
        val unused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(KusClientChatApi::class.java)) { _, _, _ -> null } as KusClientChatApi
        val service = KusPubnubService(unused, DranebexCore.instance.moshi, pubnub.origin, { null }, { null }, { _, _ -> })
        // A reset before any init leaves no client.
        service.resetPubnub()
        assertNull(service._pubnubConvo)
        // After that reset, initAndSubscribe gives false instead of throwing.
        assertEquals(false, call { service.initAndSubscribe() })
        // The channel id is the channel name without the prefix.
        assertEquals("conv-9", service.channelIdFromChannelName("kus.conversation.conv-9"))
        assertEquals("kus.conversation.conv-9", KusPubnubService.CONVERSATION_CHANNEL_PREFIX + "conv-9")

        call { provider.init() }
        call { provider.logIn(com.dranebex.test.jwt("""{"externalId":"anna-1"}""")) }
        val received = CopyOnWriteArrayList<String>()
        provider.addChatListener(object : KusChatListener {
            override fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) {
                received += chatMessage.id
            }
        })
        // logIn resets the realtime network; creating a conversation joins the new customer's channels.
        val conversation = call { provider.createConversation(listOf("Hello after login"), emptyList()) }.dataOrNull!!.first!!
        pubnub.publish("kus.conversation.${conversation.id}", agentMessage("msg-b1", conversation.id, "Hello Anna"))
        waitUntil("the message after logIn") { received == listOf("msg-b1") && provider.observeUnreadCount().value == 1 }
        assertEquals(setOf(conversation.id), provider.observeActiveConversationIds().value)
        // No presence has been sent yet in this test.
        assertTrue(pubnub.presenceState.isEmpty())
        provider.sendPresenceActivity(KusPresenceEvent("idle"))
        // Presence goes on the customer's channel, named "kus.customer." plus the logged-in
        // customer's id.
        waitUntil("the new customer's presence") { pubnub.presenceState.keys == setOf("kus.customer.cust-anna") }
        call { provider.endConversation(conversation.id) }
        // Ending the conversation drops it from the active ids.
        waitUntil("the active ids after end") { provider.observeActiveConversationIds().value == emptySet<String>() }
    }
}
