package com.dranebex.core.models

import com.squareup.moshi.JsonClass

/**
 * The assistant a rule's action hands the conversation to.
 */
@JsonClass(generateAdapter = true)
data class KusPendingAssistant(
    val assistant: String?,
    val startDialog: String?,
    val isProactive: Boolean?,
)
