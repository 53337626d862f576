// Stand-in for the SDK's backend server (not the real service): an in-process HTTP server on
// 127.0.0.1 that answers the endpoints the SDK's Retrofit interfaces call, seeded from
// stubs/data/kus_backend_data.json, keeping what is posted in memory and answering from it.
package com.dranebex.stubs

import com.squareup.moshi.Moshi
import java.time.Instant
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

@Suppress("UNCHECKED_CAST")
class KusBackendStandIn : Dispatcher() {
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private val data = json.fromJson(
        KusBackendStandIn::class.java.getResourceAsStream("/kus_backend_data.json")!!.bufferedReader().readText()
    ) as Map<String, Any?>
    private val chat = data["chat"] as Map<String, Any?>
    private val ids = AtomicInteger()
    private val server = MockWebServer().apply { dispatcher = this@KusBackendStandIn }

    val articles = (data["articles"] as List<Map<String, Any?>>).map { it.toMutableMap() }
    val categories = data["categories"] as List<Map<String, Any?>>
    val customers = (chat["customers"] as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList()
    val feedback = mutableMapOf<String, MutableMap<String, Any?>>()
    val conversations = mutableListOf<MutableMap<String, Any?>>()
    val messages = mutableListOf<MutableMap<String, Any?>>()
    val attachments = mutableMapOf<String, MutableMap<String, Any?>>()
    val uploads = mutableMapOf<String, ByteArray>()
    /** Satisfaction forms by id; the service side opens them when a conversation ends. */
    val satisfactions = mutableMapOf<String, MutableMap<String, Any?>>()
    val trackingTokens = mutableListOf<String>()
    var currentCustomerId: String? = null
    val requests = mutableListOf<RecordedRequest>()

    val url: String get() = "http://127.0.0.1:${server.port}/"

    fun start(): KusBackendStandIn = apply { server.start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    fun stop() = server.shutdown()

    fun nextId(prefix: String) = "$prefix-${ids.incrementAndGet()}"

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        val url = request.requestUrl!!
        val path = url.encodedPath
        val raw = request.body.readByteArray()
        val body = String(raw).takeIf { it.startsWith("{") }?.let { json.fromJson(it) as Map<String, Any?> }
        val segments = url.pathSegments
        return try {
            route(request.method!!, path, segments, url, body, raw, request) ?: MockResponse().setResponseCode(404)
        } catch (e: Exception) {
            MockResponse().setResponseCode(500).setBody(e.toString())
        }
    }

    private fun route(
        method: String,
        path: String,
        segments: List<String>,
        url: HttpUrl,
        body: Map<String, Any?>?,
        raw: ByteArray,
        request: RecordedRequest,
    ): MockResponse? = when {
        // Knowledge base
        method == "GET" && path == "/p/v3/kb/articles/search" -> {
            val term = url.queryParameter("term").orEmpty().lowercase()
            val page = url.queryParameter("page")?.toInt() ?: 1
            val pageSize = url.queryParameter("pageSize")?.toInt() ?: 20
            ok(articlesOf(url.queryParameter("knowledgeBaseId"))
                .filter { "${it["title"]} ${it["htmlBody"]}".lowercase().contains(term) }
                .drop((page - 1) * pageSize).take(pageSize))
        }
        method == "GET" && path.startsWith("/p/v3/kb/articles/") ->
            articlesOf(url.queryParameter("knowledgeBaseId")).firstOrNull { it["article"] == segments[4] }?.let { ok(it) }
        method == "GET" && path == "/p/v3/kb/categories/root" ->
            categories.firstOrNull { it["root"] == true && it["knowledgeBaseId"] == url.queryParameter("knowledgeBaseId") }
                ?.let { ok(mapOf("id" to it["id"], "name" to it["name"], "positions" to emptyList<String>(), "categoryPositions" to emptyList<String>())) }
        method == "GET" && path.startsWith("/p/v3/kb/categories/") ->
            categories.firstOrNull { it["id"] == segments[4] }?.let { ok(categoryWithChildren(it, url.queryParameter("skip")?.toInt() ?: 0)) }
        method == "GET" && path.startsWith("/p/v1/kb/knowledge-bases/") ->
            (data["knowledgeBases"] as Map<String, Any?>)[segments[4]]?.let { ok(it) }
        method == "POST" && path.startsWith("/p/v1/kb/articles/") && segments.last() == "feedback" -> {
            val id = nextId("feedback")
            feedback[id] = mutableMapOf("articleId" to segments[4], "lang" to url.queryParameter("lang"),
                "rating" to body!!["rating"], "knowledgeBaseId" to body["knowledgeBaseId"],
                "suggestedReasons" to null, "writtenFeedback" to null)
            ok(feedbackEnvelope(id))
        }
        method == "PATCH" && path.startsWith("/p/v1/kb/articles/") ->
            feedback[segments[6]]?.takeIf { it["articleId"] == segments[4] }?.let {
                it["writtenFeedback"] = body!!["writtenFeedback"]
                it["suggestedReasons"] = body["suggestedReasons"]
                ok(feedbackEnvelope(segments[6]))
            }

        // Chat settings, schedules, tracking token
        method == "GET" && path == "/p/v1/chat/settings" -> {
            val brandId = url.queryParameter("brandId")
            (chat["settings"] as List<Map<String, Any?>>)
                .firstOrNull { if (brandId == null) it["default"] == true else it["brandId"] == brandId }?.let { ok(it) }
        }
        method == "GET" && path.startsWith("/p/v1/business-schedules/") ->
            (chat["schedules"] as List<Map<String, Any?>>).firstOrNull { it["id"] == segments[3] }?.let { ok(it) }
        method == "POST" && path == "/c/v1/tracking/tokens/current" -> {
            val old = request.getHeader("X-Dranebex-Tracking-Token").orEmpty()
            val customer = if (old.isNotEmpty() && old in trackingTokens && currentCustomerId != null) {
                customers.first { it["id"] == currentCustomerId }
            } else {
                newCustomer(null)
            }
            currentCustomerId = customer["id"] as String
            ok(trackingToken(customer, verified = false))
        }
        method == "POST" && path == "/c/v1/identity" -> {
            val claims = json.fromJson(String(Base64.getUrlDecoder().decode((body!!["jwt"] as String).split('.')[1]))) as Map<String, Any?>
            val customer = customers.firstOrNull { it["externalId"] == claims["externalId"] } ?: newCustomer(claims["externalId"] as String?)
            claims["email"]?.let { customer["email"] = it }
            currentCustomerId = customer["id"] as String
            val token = trackingToken(customer, verified = true)
            ok(mapOf("customerId" to customer["id"], "trackingId" to token["trackingId"], "token" to token["token"],
                "verified" to true, "email" to customer["email"], "externalId" to customer["externalId"]))
        }
        method == "GET" && path == "/c/v1/chat/customers/current" -> currentCustomer()?.let { ok(customerEnvelope(it)) }
        method == "PATCH" && path == "/c/v1/customers/current" -> currentCustomer()?.let { customer ->
            body!!.forEach { (key, value) ->
                if (key == "custom") {
                    customer["custom"] = ((customer["custom"] as Map<String, Any?>?).orEmpty() + (value as Map<String, Any?>))
                } else if (value != null) {
                    customer[key] = value
                }
            }
            ok(customerEnvelope(customer))
        }

        // Conversations
        method == "POST" && path == "/c/v2.1/chat/sessions" -> {
            val conversation = mutableMapOf<String, Any?>("id" to nextId("conv"), "title" to body!!["title"],
                "customerId" to currentCustomerId, "isConversationClosed" to false, "unreadMessageCount" to 0,
                "createdAt" to Instant.now().toString(), "lastMessageAt" to null, "preview" to null, "users" to emptyList<Any>())
            conversations += conversation
            ok(conversation)
        }
        method == "GET" && path == "/c/v2/chat/sessions" -> {
            val page = url.queryParameter("page")!!.toInt()
            val pageSize = url.queryParameter("pageSize")!!.toInt()
            val active = url.queryParameter("active") == "true"
            ok(conversations.filter { it["customerId"] == currentCustomerId && (!active || it["isConversationClosed"] == false) }
                .drop((page - 1) * pageSize).take(pageSize))
        }
        method == "GET" && path.startsWith("/c/v2/chat/sessions/") -> conversation(segments[4])?.let { ok(it) }
        method == "PUT" && path.startsWith("/c/v2/chat/sessions/") -> conversation(segments[4])?.let {
            it["isConversationClosed"] = body!!["status"] == "done"
            val satisfactionId = nextId("sat")
            satisfactions[satisfactionId] = mutableMapOf("id" to satisfactionId, "conversationId" to it["id"],
                "question" to "How would you rate this conversation?")
            ok(it)
        }
        method == "PATCH" && path.startsWith("/c/v2/conversations/") -> conversation(segments[3])?.let {
            it["custom"] = ((it["custom"] as Map<String, Any?>?).orEmpty() + (body!!["custom"] as Map<String, Any?>))
            ok(mapOf("data" to mapOf("type" to "conversation", "id" to it["id"], "attributes" to it)))
        }

        // Messages
        method == "POST" && path == "/c/v2/chat/messages" -> conversation(body!!["conversation"] as String)?.let { conversation ->
            val message = mutableMapOf("id" to nextId("msg"), "conversationId" to conversation["id"], "body" to body["body"],
                "direction" to "in", "createdAt" to Instant.now().plusMillis(ids.get().toLong()).toString(),
                "attachmentIds" to body["attachments"], "status" to "sent", "isFirstMessage" to body["isFirstMessage"],
                "messageAction" to body["messageAction"], "lastDeflection" to body["lastDeflection"])
            messages += message
            conversation["preview"] = mapOf("text" to body["body"])
            conversation["lastMessageAt"] = message["createdAt"]
            ok(message)
        }
        method == "GET" && path.startsWith("/c/v2.1/chat/sessions/") && segments.last() == "messages" -> {
            val count = url.queryParameter("count")!!.toInt()
            val before = url.queryParameter("before")?.let { Instant.parse(it) }
            val page = url.queryParameter("page")?.toInt() ?: 1
            val newestFirst = messages.filter { it["conversationId"] == segments[4] }
                .filter { before == null || Instant.parse(it["createdAt"] as String).isBefore(before) }
                .sortedByDescending { it["createdAt"] as String }
            val pageOf = newestFirst.drop((page - 1) * count).take(count)
            ok(mapOf("messages" to pageOf, "hasMore" to (newestFirst.size > page * count)))
        }
        method == "PATCH" && path.startsWith("/c/v1/chat/sessions/") -> {
            val messageIds = segments[6].split(',')
            messages.filter { it["conversationId"] == segments[4] && it["id"] in messageIds }.forEach { it["status"] = body!!["status"] }
            conversation(segments[4])?.let { if (body!!["status"] == "read") it["unreadMessageCount"] = 0 }
            ok(emptyMap<String, Any>())
        }

        // Attachments
        method == "POST" && path == "/c/v2/chat/attachments" -> {
            val id = nextId("att")
            val attachment = mutableMapOf<String, Any?>("id" to id, "name" to body!!["name"], "contentType" to body["contentType"],
                "uploadUrl" to "${this.url}uploads/$id", "uploadFields" to mapOf("key" to "attachments/$id"))
            attachments[id] = attachment
            ok(attachment)
        }
        method == "POST" && path.startsWith("/uploads/") -> {
            uploads[segments[1]] = request.getHeader("Content-Type").orEmpty().let { type ->
                filePart(raw, type.substringAfter("boundary="))
            }
            MockResponse().setResponseCode(204)
        }

        // Assistants and satisfaction
        method == "POST" && path == "/c/v1/chat/assistant/init" ->
            (chat["assistants"] as List<Map<String, Any?>>).firstOrNull { it["id"] == body!!["assistant"] }?.let { ok(it) }
        method == "PUT" && path.startsWith("/c/v3/chat/satisfaction-responses/") -> satisfactions[segments[4]]?.let {
            it["rating"] = body!!["rating"]
            it["comment"] = body["comment"]
            ok(it)
        }
        else -> null
    }

    private fun ok(value: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(json.toJson(value))

    private fun articlesOf(knowledgeBaseId: String?) = articles.filter { it["knowledgeBaseId"] == knowledgeBaseId }

    /**
     * The category with the ids of all its children, and the children themselves from skip on:
     * subcategories first, then articles. A nested subcategory holds none of its children and lists none.
     */
    private fun categoryWithChildren(category: Map<String, Any?>, skip: Int): Map<String, Any?> {
        val subcategoryIds = category["categoryPositions"] as List<String>
        val articleIds = category["positions"] as List<String>
        val children = (subcategoryIds + articleIds).drop(skip)
        return category + mapOf(
            "subcategories" to children.mapNotNull { id -> categories.firstOrNull { it["id"] == id } }
                .map { it + mapOf("positions" to emptyList<String>(), "categoryPositions" to emptyList<String>(),
                    "subcategories" to null, "articles" to null) },
            "articles" to children.mapNotNull { id -> articles.firstOrNull { it["article"] == id } },
        )
    }

    private fun feedbackEnvelope(id: String) = mapOf(
        "data" to mapOf("type" to "article_feedback", "id" to id,
            "attributes" to feedback[id]!!.filterKeys { it in setOf("rating", "suggestedReasons", "writtenFeedback") })
    )

    private fun newCustomer(externalId: String?): MutableMap<String, Any?> =
        mutableMapOf<String, Any?>("id" to nextId("cust"), "externalId" to externalId, "createdAt" to Instant.now().toString())
            .also { customers += it }

    private fun trackingToken(customer: Map<String, Any?>, verified: Boolean): Map<String, Any?> {
        val token = nextId("tt")
        trackingTokens += token
        return mapOf("id" to "$token-id", "token" to token, "customerId" to customer["id"],
            "trackingId" to "track-${customer["id"]}", "verified" to verified, "email" to customer["email"])
    }

    private fun currentCustomer() = customers.firstOrNull { it["id"] == currentCustomerId }

    private fun customerEnvelope(customer: Map<String, Any?>): Map<String, Any?> {
        val own = conversations.filter { it["customerId"] == customer["id"] }
        val attributes = customer.filterKeys { it !in setOf("id", "createdBy", "lastMessageUnrespondedTo", "externalId") } +
            mapOf("conversationCount" to mapOf("all" to own.size, "open" to own.count { it["isConversationClosed"] == false },
                "done" to own.count { it["isConversationClosed"] == true }, "snoozed" to 0))
        return mapOf("data" to mapOf("type" to "customer", "id" to customer["id"], "attributes" to attributes,
            "relationships" to mapOf(
                "createdBy" to customer["createdBy"]?.let { mapOf("data" to mapOf("type" to "user", "id" to it)) },
                "lastMessageUnrespondedTo" to customer["lastMessageUnrespondedTo"]?.let { mapOf("data" to mapOf("type" to "message", "id" to it)) },
            )))
    }

    private fun conversation(id: String) = conversations.firstOrNull { it["id"] == id }

    /**
     * The bytes of the multipart part named "file".
     */
    private fun filePart(raw: ByteArray, boundary: String): ByteArray {
        val text = String(raw, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").first { it.contains("name=\"file\"") }
        return part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}
