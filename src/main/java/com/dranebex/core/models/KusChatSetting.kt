package com.dranebex.core.models

/**
 * Chat settings of a brand: availability, history rule, the realtime keys, the business schedule,
 * the default assistant and the rules that may pick another.
 */
data class KusChatSetting internal constructor(
    val id: String,
    val brandId: String?,
    val greeting: String?,
    val closed: Boolean = false,
    val noHistory: Boolean = false,
    val pubnubPublishKey: String?,
    val pubnubSubscribeKey: String?,
    val scheduleId: String?,
    val activeAssistant: String?,
    internal val assistantRules: List<KusAssistantRule>? = null,
)
