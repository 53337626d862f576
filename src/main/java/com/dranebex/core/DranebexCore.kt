/*
 * Builds the SDK's object graph once per init and keeps the latest one in a process-wide holder.
 * Two HTTP stacks share one Moshi and one headers interceptor: the public network manager serves
 * the knowledge-base and chat services, and a plain Retrofit client yields the chat and
 * tracking-token APIs. Providers are built from these. The chat provider receives a factory, so
 * the realtime service it creates can call back into that same provider for settings and incoming
 * messages. Callers reach the providers only through instance, which throws until init has run.
 */
package com.dranebex.core

import android.content.Context
import com.dranebex.core.adapters.moshi.KusOptionalDateAdapter
import com.dranebex.core.adapters.moshi.chat.KusCurrentCustomerJsonAdapter
import com.dranebex.core.adapters.moshi.kb.KusArticleFeedbackJsonAdapter
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.network.api.KusPublicTTApi
import com.dranebex.core.network.interceptors.KusHeadersInterceptor
import com.dranebex.core.network.services.KusPublicNetworkManager
import com.dranebex.core.network.services.KusPubnubService
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusChatProviderImpl
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.core.providers.KusKbProviderImpl
import com.dranebex.core.repository.KusCurrentUserRepositoryImpl
import com.dranebex.core.repository.KusTrackingTokenRepositoryImpl
import com.dranebex.core.repository.kb.KusKbRepositoryImpl
import com.dranebex.core.utils.ChatAssistantRulesEngine
import com.dranebex.core.utils.helpers.KusSharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Locale
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The SDK's core, made once by init: it builds the network parts and hands them to the
 * repositories and providers.
 */
class DranebexCore private constructor(context: Context, private val settings: DranebexSettings) {

    /**
     * The first commit's adapters (found by their generated-adapter names), the envelope and
     * optional-date adapters, then moshi-kotlin's reflection for the classes with no adapter.
     */
    internal val moshi: Moshi = Moshi.Builder()
        .add(KusArticleFeedbackJsonAdapter())
        .add(KusCurrentCustomerJsonAdapter())
        .add(KusOptionalDateAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * One interceptor serves both clients, and its user agent value also feeds the assistant rules
     * engine.
     */
    internal val headersInterceptor = KusHeadersInterceptor(Locale.getDefault())

    /**
     * Public calls go through its cached client; the client calls through the plain one below.
     */
    private val publicNetworkManager = KusPublicNetworkManager(
        OkHttpClient.Builder().addInterceptor(headersInterceptor),
        moshi,
        settings.apiBaseUrl,
        context,
    )

    /**
     * Properties initialise in declaration order, so clientRetrofit, chatApi and
     * trackingTokenRepository must stay above the providers that use them.
     */
    private val clientRetrofit = Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(OkHttpClient.Builder().addInterceptor(headersInterceptor).build())
        .baseUrl(settings.apiBaseUrl)
        .build()

    private val chatApi = clientRetrofit.create(KusClientChatApi::class.java)

    internal val trackingTokenRepository = KusTrackingTokenRepositoryImpl(
        clientRetrofit.create(KusPublicTTApi::class.java),
        KusSharedPreferences(context),
    )

    private val kbProvider: KusKbProvider = KusKbProviderImpl(
        KusKbRepositoryImpl(publicNetworkManager.kbService),
        settings.knowledgeBaseId,
    )

    /**
     * The factory lambda receives the finished provider, which the realtime service needs for chat
     * settings and for onChatMessage; the provider cannot be passed in before it exists.
     */
    private val chatProvider: KusChatProvider = KusChatProviderImpl(
        chatApi,
        publicNetworkManager.chatService,
        trackingTokenRepository,
        KusCurrentUserRepositoryImpl(chatApi),
        ChatAssistantRulesEngine(Locale.getDefault(), headersInterceptor.userAgentHeaderValue),
        { provider ->
            KusPubnubService(
                chatApi,
                moshi,
                settings.pubnubOrigin,
                { provider.getChatSettings().dataOrNull },
                trackingTokenRepository::getCustomerId,
                provider::onChatMessage,
            )
        },
    )

    fun kusKbProvider(): KusKbProvider = kbProvider

    fun kusChatProvider(): KusChatProvider = chatProvider

    companion object {
        /**
         * Volatile, so a core set by init on one thread is seen by instance reads on other
         * threads.
         */
        @Volatile
        private var _instance: DranebexCore? = null

        val instance: DranebexCore
            get() = _instance ?: throw IllegalStateException("Dranebex is not initialised: call Dranebex.init first")

        /**
         * applicationContext keeps the core from holding an activity; each call builds a new graph
         * and replaces the previous instance.
         */
        fun init(context: Context, settings: DranebexSettings): DranebexCore =
            DranebexCore(context.applicationContext, settings).also { _instance = it }

        /**
         * Throws just as instance does when init has not run.
         */
        fun kbBaseUrl(): String = instance.settings.kbBaseUrl
    }
}
