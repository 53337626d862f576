package com.dranebex.core

/**
 * Where the SDK finds its servers: the API, the knowledge-base site and the realtime network
 * (pubnubOrigin, host:port; null for the network's own), and the knowledge base it shows.
 */
data class DranebexSettings(
    val apiBaseUrl: String,
    val kbBaseUrl: String,
    val knowledgeBaseId: String,
    val pubnubOrigin: String? = null,
)
