package com.dranebex.core.providers

import com.dranebex.core.DranebexCore
import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusRating
import com.dranebex.stubs.KusBackendStandIn
import com.dranebex.test.call
import com.dranebex.test.startSdk
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Robolectric runner supplies the Android application context that SDK init and its on-disk
 * network cache need.
 */
@RunWith(RobolectricTestRunner::class)
class KusKbProviderTest {
    /**
     * Assigned only by start(); tearDown reads it, so a test that never called start fails at
     * teardown.
     */
    private lateinit var backend: KusBackendStandIn
    /**
     * A getter rather than a stored value, so that after the SDK is initialised again the provider
     * comes from the new DranebexCore instance.
     */
    private val provider get() = DranebexCore.instance.kusKbProvider()

    @After
    fun tearDown() = backend.stop()

    private fun start(knowledgeBaseId: String = "kb-help") {
        backend = startSdk(knowledgeBaseId)
    }

    /**
     * The casts assume a failed result: a Success, or an exception of another type, throws
     * ClassCastException and fails the test instead of returning null.
     */
    private fun errorMessage(result: KusResult<*>) = ((result as KusResult.Error).exception as KusApplicationException).message

    @Test
    fun searchFiltersByTermAndPages() {
        start()
        val first = call { provider.searchArticles("invoice", 1, 1, Locale.US) }.dataOrNull!!
        val second = call { provider.searchArticles("invoice", 2, 1, Locale.US) }.dataOrNull!!
        // A term with no match yields an empty list rather than an error, even with a null locale.
        val none = call { provider.searchArticles("piano", 1, 10, null) }.dataOrNull!!

        assertEquals(listOf("art-invoices"), first.map { it.articleId })
        assertEquals(listOf("art-refunds"), second.map { it.articleId })
        assertEquals(emptyList<String>(), none)
        // The first request is the page-1 search: Locale.US is sent as "en_us", and
        // knowledgeBaseId comes from the SDK settings rather than from the call.
        val url = backend.requests.first().requestUrl!!
        assertEquals("en_us", url.queryParameter("lang"))
        assertEquals("kb-help", url.queryParameter("knowledgeBaseId"))
    }

    @Test
    fun articleByIdRefusesABlankIdServesLoadedArticlesFromTheCacheAndReportsUnknownIds() {
        start()
        // A whitespace-only id is refused before any network request is made, as the zero request
        // count below shows.
        val blank = call { provider.getArticleById(" ", null, null) }
        assertEquals("Cannot fetch article with blank id", errorMessage(blank))
        assertEquals(0, backend.requests.size)

        val article = call { provider.getArticleById("art-welcome", null, null) }.dataOrNull!!
        assertEquals("Welcome to Calibrate", article.title)
        assertEquals(1773482400000L, article.updatedAt)
        assertEquals(3L, article.version)

        // The search results put art-refunds in the cache, so the next lookup adds no request,
        // even with an explicit knowledge base id.
        call { provider.searchArticles("refund", 1, 10, null) }
        val requests = backend.requests.size
        assertEquals("Ask for a refund", call { provider.getArticleById("art-refunds", null, "kb-help") }.dataOrNull!!.title)
        assertEquals(requests, backend.requests.size)

        val unknown = call { provider.getArticleById("art-none", null, null) }
        assertEquals("Article with id art-none not found", errorMessage(unknown))
    }

    @Test
    fun rootCategoryIsLookedUpThenLoadedByIdWithItsChildren() {
        start()
        // The root takes two requests: a lookup of the root, then a load by the returned id that
        // brings its subcategories and articles.
        val root = call { provider.fetchRootCategory(null) }.dataOrNull!!

        assertEquals("cat-root", root.id)
        assertEquals(listOf("cat-billing"), root.subcategories!!.map { it.id })
        assertEquals(listOf("art-welcome", "art-reset-password"), root.articles!!.map { it.articleId })
        assertEquals(listOf("/p/v3/kb/categories/root", "/p/v3/kb/categories/cat-root"), backend.requests.map { it.requestUrl!!.encodedPath })
        // skip is 0 because nothing of cat-root's contents is cached yet.
        assertEquals("0", backend.requests[1].requestUrl!!.queryParameter("skip"))
    }

    @Test
    fun aSecondCallOnACachedCategorySkipsWhatTheCacheHolds() {
        start()
        // The root's response lists Billing as a subcategory, with none of its children.
        call { provider.fetchRootCategory(null) }
        // Clearing the log leaves only the two Billing loads to count.
        backend.requests.clear()
        val first = call { provider.fetchCategoryById("cat-billing", null) }.dataOrNull!!
        // The first load sends skip=0 and gets both articles. The second sends skip=2 because the
        // cache already holds two, so the response lists no further articles.
        val second = call { provider.fetchCategoryById("cat-billing", null) }.dataOrNull!!

        assertEquals(listOf("art-invoices", "art-refunds"), first.articles!!.map { it.articleId })
        assertEquals(emptyList<String>(), second.articles!!.map { it.articleId })
        assertEquals(listOf("0", "2"), backend.requests.map { it.requestUrl!!.queryParameter("skip") })
        // art-invoices was cached by the Billing load, so fetching it adds zero requests.
        assertEquals(requestsAfter { provider.getArticleById("art-invoices", null, null) }, 0)
    }

    private fun requestsAfter(block: suspend () -> Unit): Int {
        val before = backend.requests.size
        call(block)
        return backend.requests.size - before
    }

    @Test
    fun knowledgeBaseSettingsOfTheSettingsKnowledgeBaseOrNotFound() {
        start()
        val config = call { provider.getKnowledgeBaseSettings() }.dataOrNull!!
        assertEquals("help.calibrate.example", config.domain!!.domainName)
        assertEquals(true, config.articleSurvey!!.enabled)
        // Index 1 of the survey's rating values carries the negative rating.
        assertEquals(KusRating.NEGATIVE, config.articleSurvey!!.ratingValues[1].value)
        backend.stop()

        start("kb-unknown")
        assertEquals("Knowledge Base with id kb-unknown not found", errorMessage(call { provider.getKnowledgeBaseSettings() }))
    }

    @Test
    fun feedbackIsSubmittedThenUpdatedUnderTheIdFromTheEnvelope() {
        start()
        val submitted = call {
            provider.submitArticleFeedback("art-welcome", KusArticleFeedbackPostBody(KusRating.NEGATIVE, "kb-help"), "en_us")
        }.dataOrNull!!
        assertTrue(submitted.id in backend.feedback)
        assertEquals(KusRating.NEGATIVE, submitted.rating)

        val updated = call {
            // The update goes to the id from the submission; the stored record holds the suggested
            // reasons under "suggestedReasons".
            provider.updateArticleFeedback("art-welcome", submitted.id, KusArticleFeedbackPatchBody("Too short", listOf("unclear")), "en_us")
        }.dataOrNull!!
        assertEquals(submitted.id, updated.id)
        assertEquals("Too short", updated.writtenFeedback)
        assertEquals(listOf("unclear"), backend.feedback[submitted.id]!!["suggestedReasons"])

        // The same feedback id under a different article fails, and the message names that
        // article.
        val wrongArticle = call {
            provider.updateArticleFeedback("art-refunds", submitted.id, KusArticleFeedbackPatchBody("x", null), "en_us")
        }
        assertEquals("Error submitting feedback for article art-refunds", errorMessage(wrongArticle))
    }

    @Test
    fun everyRequestCarriesTheSdkHeadersAndPublicCallsGoThroughTheCache() {
        start()
        // Three different SDK components each make one request, and all of them must carry the
        // same SDK headers.
        call { provider.getKnowledgeBaseSettings() }
        call { DranebexCore.instance.kusChatProvider().getChatSettings() }
        call { DranebexCore.instance.trackingTokenRepository.fetchTT() }

        // Exactly three requests means each call reached the network once.
        assertEquals(3, backend.requests.size)
        backend.requests.forEach { request ->
            assertEquals("dranebex", request.getHeader("X-Dranebex"))
            assertEquals("customer-android", request.getHeader("x-dranebex-client"))
            assertEquals("en_us", request.getHeader("Accept-Language"))
            assertTrue(request.getHeader("User-Agent")!!.startsWith("com.dranebex.core/2.9.5 ("))
        }
        // The disk cache's journal file inside the private "kus_network_cache" directory shows
        // that these calls went through the cache.
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        assertTrue(java.io.File(app.getDir("kus_network_cache", android.content.Context.MODE_PRIVATE), "journal").exists())
    }
}
