package com.dranebex.core.models.chat

/**
 * An assistant and the messages it opens a conversation with.
 */
data class KusAssistant(val id: String, val name: String?, val initialMessages: List<KusChatMessage>?)
