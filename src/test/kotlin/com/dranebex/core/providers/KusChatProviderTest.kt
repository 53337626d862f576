/*
 * Runs the chat provider and tracking-token repository against the backend and PubNub servers from
 * the test helpers, under Robolectric. setUp starts a fresh SDK pointed at the PubNub origin.
 * tearDown logs out before stopping the backend and then PubNub, which removes the stored tracking
 * token. call gives back the result of its block. preferences opens the same shared preferences
 * file the SDK writes, so tests check what was stored.
 */
package com.dranebex.core.providers

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.stubs.KusBackendStandIn
import com.dranebex.stubs.KusPubnubStandIn
import com.dranebex.test.call
import com.dranebex.test.jwt
import com.dranebex.test.startSdk
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class KusChatProviderTest {
    private val pubnub = KusPubnubStandIn().start()
    private lateinit var backend: KusBackendStandIn
    /**
     * These are getters, so each use follows the instance DranebexCore holds at that moment,
     * including after the restart in the last test.
     */
    private val provider get() = DranebexCore.instance.kusChatProvider()
    private val tokens get() = DranebexCore.instance.trackingTokenRepository
    private val preferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("kus_shared_preferences", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        backend = startSdk(pubnubOrigin = pubnub.origin)
    }

    @After
    fun tearDown() {
        provider.logOut()
        backend.stop()
        pubnub.stop()
    }

    @Test
    fun sessionLogsInDescribesTheCustomerOverridesAndLogsOut() {
        // init succeeds and stores the one tracking token the backend issued under tracking_token.
        assertEquals(KusResult.Success(true), call { provider.init() })
        assertEquals(backend.trackingTokens.single(), preferences.getString("tracking_token", null))
        assertEquals(false, call { provider.getChatSettings() }.dataOrNull!!.noHistory)

        // Logging in with a JWT built from this payload gives the backend's customer. It replaces
        // the stored token with that customer's token and sets token_verified.
        val customer = call { provider.logIn(jwt("""{"externalId":"anna-1"}""")) }.dataOrNull!!
        assertEquals("cust-anna", customer.customerId)
        assertEquals(customer.token, preferences.getString("tracking_token", null))
        assertTrue(preferences.getBoolean("token_verified", false))
        assertEquals("cust-anna", call { tokens.getCustomerId() })

        assertEquals(KusResult.Success(true), call {
            provider.describeCustomer(KusCustomerDescribeAttributes(phone = "+15550199", custom = mapOf("seats" to 20)))
        })
        // The stored custom map has seats as 20.0, a JSON number read back as a double, next to
        // plan, which this call did not send.
        val stored = backend.customers.first { it["id"] == "cust-anna" }
        assertEquals("+15550199", stored["phone"])
        assertEquals(mapOf("plan" to "vip", "seats" to 20.0), stored["custom"])

        // Availability follows the overrides in turn. It is AVAILABLE at first and OFFLINE once
        // the schedule is overridden. It becomes UNAVAILABLE once the brand, which comes back
        // closed, is overridden.
        assertEquals(KusChatAvailability.AVAILABLE, call { provider.isChatAvailable() }.dataOrNull)
        assertEquals("schedule-never", call { provider.overrideBusinessSchedule("schedule-never") }.dataOrNull!!.id)
        assertEquals(KusChatAvailability.OFFLINE, call { provider.isChatAvailable() }.dataOrNull)
        assertEquals(true, call { provider.overrideBrand("brand-night") }.dataOrNull!!.closed)
        assertEquals(KusChatAvailability.UNAVAILABLE, call { provider.isChatAvailable() }.dataOrNull)

        // With this assistant overridden, getInitialMessages returns one message with the body
        // shown.
        assertEquals("Follow-up", call { provider.overrideAssistant("assistant-support") }.dataOrNull!!.name)
        assertEquals(listOf("Let us pick up where we left off."), call { provider.getInitialMessages() }.dataOrNull!!.map { it.body })

        // logOut clears both the stored tracking token and the repository's token.
        provider.logOut()
        assertNull(preferences.getString("tracking_token", null))
        assertNull(tokens.getToken())
    }

    @Test
    fun conversationsAndMessagesAreCreatedSentReadAndEnded() {
        call { provider.init() }
        // A few bytes uploaded as meter.png, compared byte for byte with what the backend
        // received.
        val photo = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0, 1, 2)
        val created = call {
            provider.createConversation(listOf("Hello", "My meter reads 3% high"), listOf(KusUploadAttachment("meter.png", "image/png", photo)))
        }
        // Rethrows an error so the test fails with the request's own exception rather than at the
        // null dereference below.
        if (created is KusResult.Error) throw created.exception
        val (conversation, firstMessages) = created.dataOrNull!!
        val id = conversation!!.id
        assertEquals("Hello", conversation.title)
        assertEquals(listOf("Hello", "My meter reads 3% high"), firstMessages.map { it!!.body })
        // Only the second message carries the attachment, and its single id keys the backend's
        // stored upload.
        val attachmentId = firstMessages[1]!!.attachmentIds!!.single()
        assertArrayEquals(photo, backend.uploads[attachmentId])
        // The backend flagged the first message as first and the second as not.
        assertEquals(listOf(true, false), backend.messages.map { it["isFirstMessage"] })

        // The message action reaches the backend as value and displayText.
        val reply = call { provider.sendMessageWithAttachments("Thanks", KusMessageAction("ok", "OK"), emptyList(), id) }.dataOrNull!!
        assertEquals(mapOf("value" to "ok", "displayText" to "OK"), backend.messages.last()["messageAction"])

        // The list holds only this conversation, and its preview now shows the latest message.
        assertEquals(listOf(id), call { provider.fetchConversations(1, 10) }.dataOrNull!!.map { it.id })
        assertEquals("Thanks", call { provider.fetchConversation(id) }.dataOrNull!!.preview!!.text)
        assertEquals(KusResult.Success(true), call { provider.describeConversation(id, mapOf("meter" to "M-7")) })
        assertEquals(mapOf("meter" to "M-7"), backend.conversations.single()["custom"])

        // Page 1 of size 2 holds the two newest messages, newest first. Messages before the
        // reply's createdAt are then the two older ones, also newest first.
        val history = call { provider.getHistoricChatMessages(id, 1, 2) }.dataOrNull!!.map { (it as KusChatMessage).body }
        assertEquals(listOf("Thanks", "My meter reads 3% high"), history)
        val older = call { provider.getChatMessagesBeforeId(id, reply.createdAt!!, 10) }.dataOrNull!!
        assertEquals(listOf("My meter reads 3% high", "Hello"), older.map { (it as KusChatMessage).body })

        // The reply is the backend's latest message, so its status shows whether markRead took
        // effect.
        call { provider.markRead(id, listOf(reply.id)) }
        assertEquals("read", backend.messages.last()["status"])

        // Ending closes the conversation and leaves one satisfaction entry on the backend, whose
        // id the form is then submitted to.
        val ended = call { provider.endConversation(id) }.dataOrNull!!
        assertTrue(ended.isConversationClosed)
        val satisfactionId = backend.satisfactions.keys.single()
        val satisfaction = call { provider.submitSatisfactionForm(satisfactionId, KusSatisfactionNetworkPostBody(5, "Quick fix"), id) }.dataOrNull!!
        assertEquals(5, satisfaction.rating)
        assertEquals("Quick fix", backend.satisfactions[satisfactionId]!!["comment"])
    }

    @Test
    fun aFailedRequestGivesAnError() {
        // An unknown conversation gives an Error wrapping an HTTP 404. With the backend stopped,
        // getChatSettings gives an Error rather than throwing.
        val missing = call { provider.fetchConversation("conv-none") }
        assertEquals(404, ((missing as KusResult.Error).exception as HttpException).code())
        backend.stop()
        assertTrue(call { provider.getChatSettings() } is KusResult.Error)
    }

    @Test
    fun theTrackingTokenIsKeptAcrossARestartUpdatedByIdentifiedCustomersAndCleared() {
        // fetchTT's customer id is what getCustomerId then returns.
        val fetched = call { tokens.fetchTT() }!!
        assertEquals(fetched.customerId, call { tokens.getCustomerId() })

        backend.stop()
        // After the restart, the token comes back from preferences, anonymous and without a
        // customer id.
        backend = startSdk(pubnubOrigin = pubnub.origin)
        val restored = tokens.getToken()!!
        assertEquals(fetched.token, restored.token)
        assertTrue(restored.isAnonymous)
        assertNull(restored.customerId)
        // The restored token has no customer id, so asking for it refreshes the token.
        val refreshedId = call { tokens.getCustomerId() }
        assertEquals(backend.customers.last()["id"], refreshedId)
        // The new backend got exactly one request, and it carried the restored token in the
        // tracking header.
        assertEquals(fetched.token, backend.requests.single().getHeader("X-Dranebex-Tracking-Token"))

        val stored = tokens.getToken()!!.token
        // A customer with a null token leaves the stored token unchanged.
        tokens.updateTokenWithCustomer(KusIdentifiedCustomer("cust-x", "track-x", token = null))
        assertEquals(stored, preferences.getString("tracking_token", null))
        // setCustomerId alone decides what getCustomerId returns next.
        tokens.setCustomerId("cust-y")
        assertEquals("cust-y", call { tokens.getCustomerId() })

        // clear drops both the token and the customer id.
        tokens.clear()
        assertNull(tokens.getToken())
        assertNull(call { tokens.getCustomerId() })
    }
}
