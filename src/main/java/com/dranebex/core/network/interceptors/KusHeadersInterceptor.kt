/*
 * Rewrites each outgoing OkHttp request with fixed identification and version headers, a JSON
 * content type, an Accept-Language from the given locale or the device default, and a device
 * User-Agent, then sends it on down the chain. Because header() replaces any value already set
 * under the same name, these values override ones the caller put on the request.
 */
package com.dranebex.core.network.interceptors

import android.os.Build
import com.dranebex.core.utils.extensions.formattedLanguage
import com.dranebex.core.utils.log.KusLog
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class KusHeadersInterceptor(val locale: Locale?) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.apply {
            header("X-Dranebex", "dranebex")
            // With a null locale the device default language code is used, for example "en".
            header("Accept-Language", locale?.formattedLanguage() ?: Locale.getDefault().language)
            header("x-dranebex-client", "customer-android")
            header("x-dranebex-version", "release-v2.9.5")
            header("Content-Type", "application/json")

            addUserAgentHeader(this)
        }

        return chain.proceed(builder.build())
    }

    /**
     * If building the value throws, the error is logged and the request goes on without a
     * User-Agent instead of failing.
     */
    private fun addUserAgentHeader(requestBuilder: Request.Builder): Request.Builder {
        return try {
            requestBuilder.header("User-Agent", userAgentHeaderValue)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while adding UserAgentHeader", e, true)
            requestBuilder
        }
    }

    /**
     * Rebuilt on every read; a device model X on Android release 14 gives "com.dranebex.core/2.9.5
     * (X; android 14;)".
     */
    val userAgentHeaderValue: String
        get() {
            return "com.dranebex.core/2.9.5" +
                    " (" + Build.MODEL + "; android " + Build.VERSION.RELEASE + ";)"
        }
}
