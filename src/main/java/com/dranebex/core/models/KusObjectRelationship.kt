/*
 * JSON:API relationship shapes: one linked resource, a list of them, and each one's type and id.
 */
package com.dranebex.core.models

data class KusObjectRelationship(val data: KusRelationshipData?)

data class KusListRelationship(val data: List<KusRelationshipData>?)

data class KusRelationshipData(val type: String?, val id: String)
