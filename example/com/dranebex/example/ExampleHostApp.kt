package com.dranebex.example

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dranebex.core.DranebexSettings
import com.dranebex.stubs.KusBackendStandIn
import com.dranebex.ui.Dranebex
import com.dranebex.ui.DranebexOptions
import com.dranebex.ui.KusActivity
import com.dranebex.ui.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The example host app: starts the backend stand-in, inits the SDK against it, opens the article
 * named by -Darticle (default art-welcome) and prints what the screen shows, then writes a picture
 * of the window to target/example-<article>.png. Run it with the README's start command; it
 * asserts nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHostApp {
    @Test
    fun run() {
        val articleId = System.getProperty("article") ?: "art-welcome"
        val backend = KusBackendStandIn().start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        Dranebex.init(app, DranebexSettings(backend.url, "https://kb.calibrate.example", "kb-help"), DranebexOptions())
        Dranebex.openArticle(app, articleId)

        // nextStartedActivity pops the intent that openArticle started, so this launches exactly
        // the screen the SDK asked for.
        ActivityScenario.launch<KusActivity>(shadowOf(app).nextStartedActivity).onActivity { activity ->
            val webView = activity.findViewById<WebView>(R.id.article_webview)
            val survey = activity.findViewById<View>(R.id.articleSurvey)
            val error = activity.findViewById<View>(R.id.error_text_view)
            // At most 150 passes with a 20 ms sleep, so roughly three seconds of waiting; the
            // sleep lets the backend's answers arrive between looper idles.
            repeat(150) {
                shadowOf(Looper.getMainLooper()).idle()
                val loaded = shadowOf(webView).lastLoadDataWithBaseURL != null && survey.visibility == View.VISIBLE
                // return@repeat ends only the current pass: once loaded, later passes still idle
                // the looper but skip the sleep.
                if (loaded || error.visibility == View.VISIBLE) return@repeat
                Thread.sleep(20)
            }
            fun text(id: Int) = activity.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "(hidden)" }
            println("Article $articleId from ${backend.url}")
            println("Error text: ${text(R.id.error_text_view)}")
            println("HTML loaded into the web view:\n${shadowOf(webView).lastLoadDataWithBaseURL?.data}")
            println("Survey: ${text(R.id.surveyTitle)} [${text(R.id.positiveButton)}] [${text(R.id.negativeButton)}]")

            val root = activity.window.decorView
            // Exact 1080 by 1920 specs and the matching layout give the decor view the bitmap's
            // size, so draw fills the whole picture.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, and outputStream throws if the target
            // directory is missing.
            val png = File("target/example-$articleId.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture of the window: ${png.absolutePath}")
        }
        backend.stop()
    }
}
