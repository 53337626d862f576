package com.dranebex.core.models.chat

/**
 * An attachment record; uploadUrl and uploadFields say where and with which form fields the file
 * goes.
 */
data class KusChatAttachment(
    val id: String,
    val name: String?,
    val contentType: String?,
    val uploadUrl: String?,
    val uploadFields: Map<String, String>? = null,
)
