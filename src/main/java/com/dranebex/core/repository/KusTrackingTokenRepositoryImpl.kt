/*
 * Keeps the tracking token in memory, backed by shared preferences, which store only the token
 * string and its verified flag. getToken rebuilds the token from preferences when nothing is in
 * memory. fetchTT sends the current token, or an empty string, to the refresh API and stores the
 * result through saveTT. clear wipes both copies. A token rebuilt from preferences has no customer
 * id, so getCustomerId then has to refresh from the server.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusTrackingToken
import com.dranebex.core.network.api.KusPublicTTApi
import com.dranebex.core.utils.helpers.KusSharedPreferences
import com.dranebex.core.utils.log.KusLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class KusTrackingTokenRepositoryImpl(
    private val ttChatApi: KusPublicTTApi,
    private val sharedPreferences: KusSharedPreferences,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KusTrackingTokenRepository {

    /**
     * Null until it is loaded from preferences or saved, and again after clear.
     */
    private var trackingToken: KusTrackingToken? = null

    override fun getToken(): KusTrackingToken? {
        if (trackingToken == null) {
            // Check if we have a token in our SharedPreferences
            val savedTrackingToken = sharedPreferences.getTrackingToken()
            if (savedTrackingToken != null) {
                KusLog.kusLogDebug("Returning from Shared pref Tracking token")
                // Only the token and the verified flag are persisted, so the rebuilt token is
                // marked anonymous and has no customer id. A missing verified flag defaults to
                // false.
                trackingToken = KusTrackingToken(
                    token = savedTrackingToken,
                    verified = sharedPreferences.getTokenVerified() ?: false,
                    isAnonymous = true
                )
            }
        }
        return trackingToken
    }

    override suspend fun getCustomerId(): String? {
        // If getToken returns null, no refresh is attempted and the result is null.
        return getToken()?.let { token ->
            if (token.customerId != null) {
                token.customerId
            } else {
                // This returns from getCustomerId itself and gives null when the refresh fails.
                return fetchTT()?.customerId
            }
        }
    }

    override fun setCustomerId(customerId: String) {
        // Only the in-memory token changes and preferences are not written. Nothing happens if no
        // token is loaded.
        trackingToken?.customerId = customerId
    }

    override fun updateTokenWithCustomer(customer: KusIdentifiedCustomer) {
        if (customer.token != null) {
            saveTT(
                KusTrackingToken(
                    id = trackingToken?.id,
                    null,
                    customerId = customer.customerId,
                    trackingId = customer.trackingId,
                    token = customer.token,
                    verified = customer.verified,
                    email = customer.email,
                    externalToken = customer.externalId
                )
            )
        } else {
            KusLog.kusLogDebug("Ignoring call to updateTokenWithCustomer because no new token provided.")
        }
    }

    override suspend fun fetchTT(): KusTrackingToken? {
        return withContext(ioDispatcher) {
            return@withContext try {
                KusLog.kusLogDebug("Fetching Tracking Token from server")
                // With no stored token, an empty string is sent to the refresh endpoint.
                val oldTrackingToken = getToken()?.token ?: ""
                val newTrackingToken = ttChatApi.refreshTrackingToken(oldTrackingToken)
                KusLog.kusLogDebug(
                    "Is new TT token equal to old? = ${
                        oldTrackingToken == newTrackingToken.token
                    }"
                )
                saveTT(newTrackingToken)
                newTrackingToken
            } catch (e: Exception) {
                // Failures are logged and turned into a null result instead of being thrown.
                KusLog.kusLogError("Exception while fetching Tracking Token", e)
                return@withContext null
            }
        }
    }

    override fun saveTT(tt: KusTrackingToken) {
        sharedPreferences.setTrackingToken(tt.token)
        sharedPreferences.setTokenVerified(tt.verified)
        // Preferences are written first, then the in-memory copy is replaced.
        trackingToken = tt
    }

    override fun clear() {
        sharedPreferences.reset()
        trackingToken = null
    }
}
