/*
 * Holds one assistant action, with an optional input.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class KusAssistantAction(val input: KusAssistantActionInput?)
