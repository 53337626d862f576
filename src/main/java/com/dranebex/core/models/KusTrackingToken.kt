/*
 * The tracking token record from the refresh endpoint; token is required, and only customerId can
 * change after creation.
 */
package com.dranebex.core.models

data class KusTrackingToken(
    val id: String? = null,
    val name: String? = null,
    var customerId: String? = null,
    val trackingId: String? = null,
    val token: String,
    val verified: Boolean = false,
    val email: String? = null,
    val externalToken: String? = null,
    val isAnonymous: Boolean = false,
)
