package com.dranebex.core.models

/**
 * The customer a JWT identifies; token is the new tracking token, when the server gives one.
 */
data class KusIdentifiedCustomer(
    val customerId: String?,
    val trackingId: String?,
    val token: String?,
    val verified: Boolean = false,
    val email: String? = null,
    val externalId: String? = null,
)

/**
 * The body that sends the customer's JWT for identification.
 */
data class KusIdentityPostBody(val jwt: String)
