/*
 * Holds one optional domain name. Moshi reads and writes it through KusExternalDomainJsonAdapter.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusExternalDomain(
    val domainName: String?
)
