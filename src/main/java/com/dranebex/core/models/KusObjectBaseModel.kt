package com.dranebex.core.models

/**
 * The JSON:API envelope: one resource in data, related resources in included.
 */
data class KusObjectBaseModel(
    val data: KusObject?,
    val included: List<KusObject>? = null,
)

/**
 * attributes stays untyped, so each adapter maps it to its own model.
 */
data class KusObject internal constructor(
    val type: KusModelType?,
    val id: String,
    val attributes: Any?,
    internal val relationships: KusRelationships? = null,
)
