package com.dranebex.core.models

/**
 * Outcome of an SDK call: the data, the exception that stopped it, or a load still running.
 */
sealed class KusResult<out R> {
    data class Success<out T>(val data: T) : KusResult<T>()
    data class Error(val exception: Exception) : KusResult<Nothing>()
    object Loading : KusResult<Nothing>()

    /**
     * Null for Error and Loading, and also for a Success that holds null.
     */
    val dataOrNull: R?
        get() = (this as? Success)?.data
}
