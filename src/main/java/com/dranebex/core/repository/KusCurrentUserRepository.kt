/*
 * Declares one suspending call that gives the current customer as a KusResult.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCurrentCustomer

internal interface KusCurrentUserRepository {
    suspend fun getCurrentCustomer(): KusResult<KusCurrentCustomer>
}
