/*
 * Builds the Retrofit services for the public chat and knowledge-base APIs on one OkHttp client
 * that carries a disk cache in a private app directory. The client and cache are created when the
 * manager is constructed, while the Retrofit instance and each service are created on first access
 * and then reused, so both services share the same client and cache.
 */
package com.dranebex.core.network.services

import android.content.Context
import com.dranebex.core.network.api.KusPublicChatApi
import com.dranebex.core.network.api.KusPublicKbApi
import com.squareup.moshi.Moshi
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class KusPublicNetworkManager(
    httpClientBuilder: OkHttpClient.Builder,
    moshi: Moshi,
    baseUrl: String,
    context: Context,
) {
    /**
     * 10485760 bytes is 10 × 1024 × 1024, a 10 MiB cache limit.
     */
    private val cacheSize = 10485760L
    private val cacheDir = context.getDir("kus_network_cache", Context.MODE_PRIVATE)
    private val cache = Cache(cacheDir, cacheSize)
    /**
     * cache() is set on the builder passed in, so that builder keeps this cache after the call.
     */
    private val cacheHttpClient = httpClientBuilder.cache(cache).build()

    private val cacheRetrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(cacheHttpClient)
            .baseUrl(baseUrl)
            .build()
    }

    internal val chatService: KusPublicChatApi by lazy {
        cacheRetrofit.create(KusPublicChatApi::class.java)
    }

    internal val kbService: KusPublicKbApi by lazy {
        cacheRetrofit.create(KusPublicKbApi::class.java)
    }
}
