/*
 * Each setter writes with apply, so the value reads back at once while the disk write finishes in
 * the background.
 */
package com.dranebex.core.utils.helpers

import android.content.Context

/**
 * The tracking token and its verified flag, kept in the SDK's own shared preferences.
 */
internal class KusSharedPreferences(context: Context) {
    /**
     * Tests open this file by this name and read its keys directly.
     */
    private val preferences = context.getSharedPreferences("kus_shared_preferences", Context.MODE_PRIVATE)

    fun getTrackingToken(): String? = preferences.getString(TRACKING_TOKEN, null)

    fun setTrackingToken(token: String) = preferences.edit().putString(TRACKING_TOKEN, token).apply()

    /**
     * Null means the flag was never written, which is kept apart from a stored false.
     */
    fun getTokenVerified(): Boolean? =
        if (preferences.contains(TOKEN_VERIFIED)) preferences.getBoolean(TOKEN_VERIFIED, false) else null

    fun setTokenVerified(verified: Boolean) = preferences.edit().putBoolean(TOKEN_VERIFIED, verified).apply()

    /**
     * Also clears any other key in this file.
     */
    fun reset() = preferences.edit().clear().apply()

    private companion object {
        const val TRACKING_TOKEN = "tracking_token"
        const val TOKEN_VERIFIED = "token_verified"
    }
}
