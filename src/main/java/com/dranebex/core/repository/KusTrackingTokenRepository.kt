/*
 * Contract for the tracking token and customer id: reading the cached token, refreshing it from
 * the server, saving it locally and clearing it.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusTrackingToken

internal interface KusTrackingTokenRepository {
    fun getToken(): KusTrackingToken?
    suspend fun getCustomerId(): String?
    fun setCustomerId(customerId: String)
    fun updateTokenWithCustomer(customer: KusIdentifiedCustomer)
    suspend fun fetchTT(): KusTrackingToken?
    fun saveTT(tt: KusTrackingToken)
    fun clear()
}
