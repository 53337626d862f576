/*
 * Holds the optional links from one resource to related resources. Every link is a single-object
 * relationship except attachments, which is a list relationship, and each may be null.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi looks up KusRelationshipsJsonAdapter in this package by name.
 */
@JsonClass(generateAdapter = true)
internal data class KusRelationships(
    val org: KusObjectRelationship?,
    val customer: KusObjectRelationship?,
    val sentBy: KusObjectRelationship?,
    val attachments: KusListRelationship?,
    val session: KusObjectRelationship?,
    val template: KusObjectRelationship?,
    val dialog: KusObjectRelationship?,
    val node: KusObjectRelationship?,
    val source: KusObjectRelationship?,
    val target: KusObjectRelationship?,
    val kb: KusObjectRelationship?,
    val conversation: KusObjectRelationship?,
    val mergedTo: KusObjectRelationship?,
    val brand: KusObjectRelationship?,
    val createdBy: KusObjectRelationship?,
    val lastMessageUnrespondedTo: KusObjectRelationship?
)
