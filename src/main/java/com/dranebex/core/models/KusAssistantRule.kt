/*
 * Describes an assistant rule: a name, an id, matching criteria and a list of actions, each of
 * them optional.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class KusAssistantRule(
    val name: String?,
    val id: String?,
    val criteria: KusCriteria?,
    val actions: List<KusAssistantAction>?
)
