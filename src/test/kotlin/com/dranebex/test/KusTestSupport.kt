package com.dranebex.test

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dranebex.core.DranebexSettings
import com.dranebex.stubs.KusBackendStandIn
import com.dranebex.ui.Dranebex
import com.dranebex.ui.DranebexOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in and inits the SDK against it, as a host app does.
 */
fun startSdk(
    knowledgeBaseId: String = "kb-help",
    options: DranebexOptions = DranebexOptions(),
    pubnubOrigin: String? = null,
): KusBackendStandIn {
    // The backend starts first because its url goes into the settings used by init.
    val backend = KusBackendStandIn().start()
    Dranebex.init(
        ApplicationProvider.getApplicationContext<Application>(),
        DranebexSettings(backend.url, "https://kb.calibrate.example", knowledgeBaseId, pubnubOrigin),
        options,
    )
    return backend
}

/**
 * Runs the main looper until the condition holds, as the app's main thread would.
 */
fun waitUntil(what: String, condition: () -> Boolean) {
    // At most 250 rounds of 20 ms, about 5 s. The looper is drained before each check so work
    // posted to the main thread has run.
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("Timed out waiting for $what")
}

/**
 * Blocks the test thread until the suspend block returns.
 */
fun <T> call(block: suspend () -> T): T = runBlocking { block() }

/**
 * An unsigned JWT carrying these claims; the stand-in reads the claims only.
 */
fun jwt(claims: String): String {
    // URL-safe base64 without padding, as JWT segments use. The signature segment is the literal
    // "sig".
    val encoder = java.util.Base64.getUrlEncoder().withoutPadding()
    return listOf("""{"alg":"none"}""", claims).joinToString(".") { encoder.encodeToString(it.toByteArray()) } + ".sig"
}
