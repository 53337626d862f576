package com.dranebex.ui.repository

import android.os.Looper
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusUser
import com.dranebex.stubs.KusBackendStandIn
import com.dranebex.stubs.KusPubnubStandIn
import com.dranebex.test.call
import com.dranebex.test.startSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KusUiConversationRepositoryTest {
    private val pubnub = KusPubnubStandIn().start()
    private lateinit var backend: KusBackendStandIn
    private lateinit var repository: KusUiConversationRepositoryImpl

    @Before
    fun setUp() {
        backend = startSdk(pubnubOrigin = pubnub.origin)
        call { DranebexCore.instance.kusChatProvider().init() }
        // 150 conversations make a full first page of 100 and a second page of 50.
        repeat(150) { seed("seeded-${it + 1}") }
        repository = KusUiConversationRepositoryImpl(DranebexCore.instance.kusChatProvider())
    }

    @After
    fun tearDown() {
        DranebexCore.instance.kusChatProvider().logOut()
        backend.stop()
        pubnub.stop()
    }

    /**
     * By default a conversation is appended; index 0 makes it the first one the server returns.
     * The maps are mutable so tests can corrupt and restore fields.
     */
    private fun seed(id: String, index: Int = backend.conversations.size) = backend.conversations.add(index, mutableMapOf(
        "id" to id, "title" to "Conversation $id", "customerId" to backend.currentCustomerId,
        "isConversationClosed" to false, "unreadMessageCount" to 0,
    ))

    /** The list as observers see it once the main thread has run. */
    private fun observed(): KusResult<List<KusConversation>> {
        shadowOf(Looper.getMainLooper()).idle()
        return repository.observeConversations().value!!
    }

    private fun ids() = observed().dataOrNull!!.map { it.id }

    /**
     * Counts requests to the session-list path, one per page fetched.
     */
    private fun pageRequests() = backend.requests.count { it.requestUrl!!.encodedPath == "/c/v2/chat/sessions" }

    @Test
    fun theListFollowsPagingCreationAndUpdatesOverTheChatProvider() {
        call { repository.fetchConversations(false) }
        assertEquals(100, ids().size)
        call { repository.fetchConversations(false) }
        // The second fetch appends the remaining 50, giving all 150 in server order.
        assertEquals((1..150).map { "seeded-$it" }, ids())
        val requests = pageRequests()
        // Once all 150 are loaded, a further fetch sends no page request.
        call { repository.fetchConversations(false) }
        assertEquals(requests, pageRequests())

        val (created, _) = call { repository.createConversation(listOf("New meter"), emptyList(), null, null) }.dataOrNull!!
        // A newly created conversation goes to the top of the list.
        assertEquals(created!!.id, ids().first())

        call { repository.addAgent("seeded-7", KusUser("user-agent-1", "Sam")) }
        call { repository.updateUnreadCount("seeded-7", 3) }
        call { repository.updatePreview("seeded-7", KusConversationPreview("On my way")) }
        call { repository.updateLastMessageAt("seeded-7", 1_797_000_000_000L) }
        val updated = observed().dataOrNull!!.first { it.id == "seeded-7" }
        assertEquals(setOf(KusUser("user-agent-1", "Sam")), updated.users)
        assertEquals(3, updated.unreadMessageCount)
        assertEquals("On my way", updated.preview!!.text)
        assertEquals(1_797_000_000_000L, updated.lastMessageAt)
        // seeded-7 sat at index 7 once the new conversation took index 0, so none of these updates
        // reorder the list.
        assertEquals(7, ids().indexOf("seeded-7"))
    }

    @Test
    fun pagingDropsDuplicatesRefreshStartsAgainAndAFailedPageIsRetried() {
        call { repository.fetchConversations(false) }
        assertEquals(100, ids().size)
        // Adding at the server's top shifts its list by one, so page 2 repeats seeded-100. That
        // duplicate is dropped, and conv-new stays unseen until a refresh.
        seed("conv-new", index = 0)
        call { repository.fetchConversations(false) }
        assertEquals((1..150).map { "seeded-$it" }, ids())

        backend.conversations.removeAt(1)
        // The server now starts with conv-new and lacks seeded-1; a refresh restarts at page 1,
        // whose 100 entries are conv-new and seeded-2 to seeded-100.
        call { repository.fetchConversations(true) }
        assertEquals(listOf("conv-new") + (2..100).map { "seeded-$it" }, ids())
        assertEquals("1", backend.requests.last().requestUrl!!.queryParameter("page"))

        // Index 120 lies on page 2, and a non-numeric unread count makes that page fail, so the
        // list turns into an error.
        backend.conversations[120]["unreadMessageCount"] = "many"
        call { repository.fetchConversations(false) }
        assertTrue(observed() is KusResult.Error)
        backend.conversations[120]["unreadMessageCount"] = 0
        // With the field restored, the next fetch retries page 2 and completes the list.
        call { repository.fetchConversations(false) }
        assertEquals(listOf("conv-new") + (2..150).map { "seeded-$it" }, ids())

        repository.clear()
        // clear resets the observed state to Loading.
        assertTrue(observed() is KusResult.Loading)
        backend.stop()
        call { repository.fetchConversations(false) }
        assertTrue(observed() is KusResult.Error)
        backend = startSdk(pubnubOrigin = pubnub.origin)
        call { DranebexCore.instance.kusChatProvider().init() }
        seed("conv-again")
        repository = KusUiConversationRepositoryImpl(DranebexCore.instance.kusChatProvider())
        call { repository.fetchConversations(false) }
        assertEquals(listOf("conv-again"), ids())
    }

    @Test
    fun addOrReplaceReplacesByIdAndWithNoHistoryDropsClosedReadConversations() {
        call { repository.fetchConversations(false) }
        // Index 1 holds seeded-2; addOrReplace finds it by id and replaces it in place.
        val conv2 = observed().dataOrNull!![1]
        call { repository.addOrReplace(conv2.copy(title = "Renamed")) }
        assertEquals("Renamed", observed().dataOrNull!![1].title)

        // A closed conversation is kept under the default brand.
        call { repository.addOrReplace(conv2.copy(isConversationClosed = true)) }
        assertEquals("seeded-2", ids()[1])

        // After the brand is switched to brand-night, a closed conversation with unread messages
        // stays, while a closed one with none is removed.
        call { DranebexCore.instance.kusChatProvider().overrideBrand("brand-night") }
        call { repository.addOrReplace(conv2.copy(isConversationClosed = true, unreadMessageCount = 1)) }
        assertEquals("seeded-2", ids()[1])
        call { repository.addOrReplace(conv2.copy(isConversationClosed = true)) }
        assertTrue("seeded-2" !in ids())
    }

    @Test
    fun aMergeReloadsTheList() {
        call { repository.fetchConversations(false) }
        // Seeded only on the server; it shows up because handling the merge reloads the list from
        // the backend.
        seed("conv-merged", index = 0)
        val list = observed().dataOrNull!!
        call { repository.onConversationMerged(list[0], list[1]) }
        assertTrue("conv-merged" in ids())
    }
}
