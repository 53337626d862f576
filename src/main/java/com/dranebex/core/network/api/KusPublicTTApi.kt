package com.dranebex.core.network.api

import com.dranebex.core.models.KusTrackingToken
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The current token travels in a header, and the reply is the token to keep.
 */
internal interface KusPublicTTApi {

    /**
     * Gives the tracking token that follows the one sent, or a new one for an empty token.
     */
    @POST("/c/v1/tracking/tokens/current")
    suspend fun refreshTrackingToken(@Header("X-Dranebex-Tracking-Token") trackingToken: String): KusTrackingToken
}
