package com.dranebex.core.network.api

import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusSchedule
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Public chat endpoints; a null brandId gives the default brand's settings.
 */
internal interface KusPublicChatApi {

    /**
     * With a leading slash, Retrofit resolves the path against the base URL's host, dropping any
     * path in the base URL.
     */
    @GET("/p/v1/chat/settings")
    suspend fun getChatSettings(@Query("brandId") brandId: String? = null): KusChatSetting

    @GET("/p/v1/business-schedules/{scheduleId}")
    suspend fun getBusinessSchedule(@Path("scheduleId") scheduleId: String): KusSchedule
}
