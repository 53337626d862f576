package com.dranebex.core.models.chat

/**
 * A conversation's satisfaction form and, once submitted, its answer.
 */
data class KusSatisfaction(
    val id: String,
    val conversationId: String?,
    val question: String?,
    val rating: Int? = null,
    val comment: String? = null,
)
