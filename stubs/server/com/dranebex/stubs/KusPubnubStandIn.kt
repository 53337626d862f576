// Stand-in for PubNub's network (not the real service): an in-process HTTP server on 127.0.0.1
// answering the REST calls of PubNub's Java SDK that KusPubnubService makes. Published messages
// and signals are stored per channel; subscribe, history, fetch and message counts answer from
// what was stored; presence state and push registrations are kept and acknowledged.
package com.dranebex.stubs

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicLong
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stores what the SDK publishes in shared lists under one lock and answers its REST paths from
 * those lists, returning 404 for any path it does not match.
 */
class KusPubnubStandIn : Dispatcher() {
    class Stored(val channel: String, val payload: Any?, val timetoken: Long, val publisher: String?, val signal: Boolean)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = MockWebServer().apply { dispatcher = this@KusPubnubStandIn }
    private val lastTimetoken = AtomicLong()
    private val lock = Object()
    @Volatile private var stopped = false

    val stored = mutableListOf<Stored>()
    val presenceState = mutableMapOf<String, Any?>()
    val pushChannels = mutableMapOf<String, Set<String>>()

    /** host:port, the origin the SDK's setting takes. */
    val origin: String get() = "127.0.0.1:${server.port}"

    fun start(): KusPubnubStandIn = apply { server.start(InetAddress.getByName("127.0.0.1"), 0) }

    fun stop() {
        stopped = true
        synchronized(lock) { lock.notifyAll() }
        server.shutdown()
    }

    fun messages(channel: String, signals: Boolean = false) =
        synchronized(lock) { stored.filter { it.channel == channel && it.signal == signals } }

    /** What the service side publishes, as the real backend does for agents' messages. */
    fun publish(channel: String, payload: Any?): Long = store(channel, payload, "server", signal = false)

    private fun store(channel: String, payload: Any?, publisher: String?, signal: Boolean): Long = synchronized(lock) {
        val timetoken = lastTimetoken.updateAndGet { maxOf(it + 1, System.currentTimeMillis() * 10_000) }
        stored += Stored(channel, payload, timetoken, publisher, signal)
        lock.notifyAll()
        timetoken
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val s = url.pathSegments
        val uuid = url.queryParameter("uuid")
        return when {
            s[0] == "publish" || s[0] == "signal" -> {
                val timetoken = store(s[4], json.fromJson(s[6]), uuid, signal = s[0] == "signal")
                ok(listOf(1, "Sent", timetoken.toString()))
            }
            // Returns the last timetoken handed out, which is 0 before anything is stored, whereas
            // PubNub returns the current server time.
            s[0] == "time" -> ok(listOf(lastTimetoken.get()))
            s[0] == "v2" && s[1] == "subscribe" -> subscribe(s[3].split(','), url.queryParameter("tt") ?: "0", s[2])
            s[0] == "v2" && s[1] == "history" -> {
                val start = url.queryParameter("start")?.toLong() ?: Long.MAX_VALUE
                val count = url.queryParameter("count")?.toInt() ?: 100
                val items = messages(s[5]).filter { it.timetoken < start }.takeLast(count)
                val withTimetokens = url.queryParameter("include_token") == "true"
                ok(listOf(items.map { if (withTimetokens) mapOf("message" to it.payload, "timetoken" to it.timetoken) else it.payload },
                    items.firstOrNull()?.timetoken ?: 0, items.lastOrNull()?.timetoken ?: 0))
            }
            s[0] == "v3" && s[4] == "message-counts" -> {
                val channels = s[5].split(',')
                val since = (url.queryParameter("channelsTimetoken") ?: url.queryParameter("timetoken")!!).split(',').map { it.toLong() }
                ok(envelope(channels.withIndex().associate { (i, channel) ->
                    channel to messages(channel).count { it.timetoken > since.getOrElse(i) { since[0] } }
                }))
            }
            s[0] == "v3" && s[1] == "history" -> {
                val max = url.queryParameter("max")?.toInt() ?: 25
                ok(envelope(s[5].split(',').associateWith { channel ->
                    messages(channel).takeLast(max).map { mapOf("message" to it.payload, "timetoken" to it.timetoken.toString(), "uuid" to it.publisher) }
                }))
            }
            s[0] == "v2" && s[1] == "presence" && s.getOrNull(8) == "data" -> {
                // State is kept per channel only, so a call from any uuid overwrites it, whereas
                // PubNub keeps state separately for each uuid on a channel.
                synchronized(lock) { presenceState[s[5]] = json.fromJson(url.queryParameter("state")!!) }
                ok(mapOf("status" to 200, "message" to "OK", "payload" to presenceState[s[5]], "service" to "Presence"))
            }
            s[0] == "v2" && s[1] == "presence" -> ok(mapOf("status" to 200, "message" to "OK", "service" to "Presence"))
            s[0] == "v1" && s[1] == "push" && s.last() == "remove" -> {
                synchronized(lock) { pushChannels.remove(s[5]) }
                ok(listOf(1, "Removed Device"))
            }
            s[0] == "v1" && s[1] == "push" -> {
                // Only the add parameter is read, so a remove parameter is ignored here, whereas
                // PubNub drops the listed channels from the device.
                synchronized(lock) { pushChannels[s[5]] = pushChannels[s[5]].orEmpty() + url.queryParameter("add").orEmpty().split(',') }
                ok(listOf(1, "Modified Channels"))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * The handshake (tt=0) gets the current time token; later calls wait up to a second for
     * messages newer than their time token.
     */
    private fun subscribe(channels: List<String>, since: String, subscribeKey: String): MockResponse {
        if (since == "0") {
            val now = maxOf(lastTimetoken.get(), System.currentTimeMillis() * 10_000)
            return ok(mapOf("t" to mapOf("t" to now.toString(), "r" to 1), "m" to emptyList<Any>()))
        }
        val after = since.toLong()
        val deadline = System.currentTimeMillis() + 1000
        synchronized(lock) {
            var found = stored.filter { it.channel in channels && it.timetoken > after }
            // This long poll gives up after one second and echoes the request's timetoken, while
            // PubNub holds a subscribe request open far longer.
            while (found.isEmpty() && !stopped && System.currentTimeMillis() < deadline) {
                lock.wait(100)
                found = stored.filter { it.channel in channels && it.timetoken > after }
            }
            val next = found.lastOrNull()?.timetoken ?: after
            return ok(mapOf("t" to mapOf("t" to next.toString(), "r" to 1), "m" to found.map {
                mapOf("a" to "1", "f" to 0, "e" to (if (it.signal) 1 else 0), "i" to it.publisher,
                    "p" to mapOf("t" to it.timetoken.toString(), "r" to 1), "k" to subscribeKey,
                    "c" to it.channel, "b" to it.channel, "d" to it.payload)
            }))
        }
    }

    private fun envelope(channels: Map<String, Any>) =
        mapOf("status" to 200, "error" to false, "error_message" to "", "channels" to channels)

    private fun ok(value: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(json.toJson(value))
}
