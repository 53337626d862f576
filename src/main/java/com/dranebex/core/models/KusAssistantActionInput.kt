/*
 * Wraps an optional pending assistant inside an action's input.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class KusAssistantActionInput(val pendingAssistant: KusPendingAssistant?)
