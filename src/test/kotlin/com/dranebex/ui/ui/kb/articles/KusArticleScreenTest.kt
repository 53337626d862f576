package com.dranebex.ui.ui.kb.articles

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dranebex.stubs.KusBackendStandIn
import com.dranebex.test.startSdk
import com.dranebex.test.waitUntil
import com.dranebex.ui.Dranebex
import com.dranebex.ui.DranebexOptions
import com.dranebex.ui.KusActivity
import com.dranebex.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KusArticleScreenTest {
    /**
     * Application context used both to open the article and to reach Robolectric's shadow package
     * manager.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set only by open, so tearDown throws an uninitialized-property error in any test where open
     * did not get this far.
     */
    private lateinit var backend: KusBackendStandIn
    private lateinit var scenario: ActivityScenario<KusActivity>
    private lateinit var activity: KusActivity

    @After
    fun tearDown() {
        scenario.close()
        backend.stop()
    }

    /**
     * Opens the article as a host does, and waits for what the view model loads.
     */
    private fun open(articleId: String, knowledgeBaseId: String = "kb-help", options: DranebexOptions = DranebexOptions()) {
        // The knowledge base id picks which seeded knowledge base the SDK is started with; the
        // kb-docs tests expect a different survey flow and browser URL from the default kb-help.
        backend = startSdk(knowledgeBaseId, options)
        Dranebex.openArticle(app, articleId)
        // openArticle does not start anything under Robolectric; the started intent is only
        // recorded, and nextStartedActivity pops it so the test can launch it through
        // ActivityScenario.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(articleId, intent.getStringExtra("openArticleWithId"))
        scenario = ActivityScenario.launch(intent)
        // onActivity runs the block on the main thread before returning, so activity is set once
        // open returns.
        scenario.onActivity { activity = it }
    }

    /**
     * T is inferred from the call site, for example view<EditText>(R.id.feedback), so each caller
     * gets the view already cast.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Null until the screen has loaded HTML into the WebView, which is why the tests wait for
     * html() != null as the sign that the article arrived.
     */
    private fun html(): String? = shadowOf(view<WebView>(R.id.article_webview)).lastLoadDataWithBaseURL?.data

    /**
     * findItem returns null for an id that is not in the toolbar menu.
     */
    private fun menu(itemId: Int) = view<Toolbar>(R.id.toolbar).menu.findItem(itemId)

    private fun installBrowser() {
        val browser = ComponentName("org.browser", "Browser")
        // Robolectric's package manager resolves no activity for a VIEW intent by default, so an
        // https link cannot be opened until this fake browser and its intent filter are
        // registered.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") },
        )
    }

    private fun openInBrowser(): String {
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.kb_open_browser, 0)
        // Peeking leaves the intent in place, and nextStartedActivity below then consumes it, so a
        // later call sees only newer starts.
        waitUntil("the browser") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.dataString!!
    }

    /**
     * The survey appears only after the article has loaded, so waiting for it also waits for the
     * content.
     */
    private fun waitForSurvey() = waitUntil("the survey") { view<View>(R.id.articleSurvey).visibility == View.VISIBLE }

    @Test
    fun opensAnArticleByIdWithTitleDateAndBodyInTheStyledWebView() {
        open("art-welcome")
        waitUntil("the article") { html() != null }

        val html = html()!!
        assertTrue(html.startsWith("<head><style>body { font-family"))
        assertTrue(html.contains("<h3>Welcome to Calibrate</h3>"))
        assertTrue(html.contains("Updated on"))
        assertTrue(html.contains("2026"))
        assertTrue(html.contains("Calibrate keeps your instruments in tune."))
        // The bottom navigation stays hidden when the screen is opened straight to an article.
        assertEquals(View.GONE, view<View>(R.id.kus_bottom_navigation_view).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.scroll_container).visibility)
    }

    @Test
    fun anArticleThatFailsShowsTheErrorTextInsteadOfTheContent() {
        open("art-missing")
        waitUntil("the error") { view<View>(R.id.error_text_view).visibility == View.VISIBLE }

        assertEquals("Something went wrong", view<TextView>(R.id.error_text_view).text.toString())
        // The content is made INVISIBLE rather than GONE when loading fails.
        assertEquals(View.INVISIBLE, view<View>(R.id.scroll_container).visibility)
    }

    @Test
    fun aPositiveRatingPostsFeedbackAndShowsThePositiveConfirmation() {
        open("art-welcome")
        waitForSurvey()
        assertEquals("Was this article helpful?", view<TextView>(R.id.surveyTitle).text.toString())
        assertEquals("Yes", view<TextView>(R.id.positiveButton).text.toString())

        view<View>(R.id.positiveButton).performClick()
        waitUntil("the confirmation") { view<View>(R.id.confirmationText).visibility == View.VISIBLE }

        assertEquals("Thanks, glad it helped!", view<TextView>(R.id.confirmationText).text.toString())
        assertEquals(View.GONE, view<View>(R.id.positiveButton).visibility)
        // single() fails on zero or several records, so this also proves the positive click posted
        // feedback exactly once.
        val feedback = backend.feedback.values.single()
        assertEquals("art-welcome", feedback["articleId"])
        assertEquals("positive", feedback["rating"])
    }

    @Test
    fun aNegativeRatingAsksForReasonsAndTextAndSubmitPatchesTheFeedback() {
        open("art-welcome")
        waitForSurvey()

        view<View>(R.id.negativeButton).performClick()
        waitUntil("the reasons form") { view<View>(R.id.suggested_reasons_container).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view<View>(R.id.etTypeMessage).visibility)
        assertEquals("Tell us more", view<TextView>(R.id.writtenFeedbackTitle).text.toString())
        val reasons = view<LinearLayout>(R.id.suggested_reasons_container)
        // The checkbox labels must appear in this order, one per reason, as the only children of
        // the container.
        assertEquals(listOf("Out of date", "Hard to follow"), (0 until reasons.childCount).map { (reasons.getChildAt(it) as CheckBox).text.toString() })

        (reasons.getChildAt(0) as CheckBox).isChecked = true
        view<EditText>(R.id.feedback).setText("The screenshots show the old menu")
        view<View>(R.id.submitButton).performClick()
        waitUntil("the confirmation") { view<View>(R.id.confirmationText).visibility == View.VISIBLE }

        assertEquals("Thanks, we will improve it.", view<TextView>(R.id.confirmationText).text.toString())
        assertEquals(View.GONE, view<View>(R.id.suggested_reasons_container).visibility)
        val feedback = backend.feedback.values.single()
        assertEquals("negative", feedback["rating"])
        assertEquals("The screenshots show the old menu", feedback["writtenFeedback"])
        // The first box is labelled "Out of date", but the stored reason is "outdated", so the
        // screen sends a reason key rather than the label it shows.
        assertEquals(listOf("outdated"), feedback["suggestedReasons"])
    }

    @Test
    fun aNegativeRatingWithBothFormsOffShowsTheNegativeConfirmation() {
        // In kb-docs a negative rating goes straight to the confirmation with no reasons form, as
        // asserted below.
        open("art-api-keys", knowledgeBaseId = "kb-docs")
        waitForSurvey()

        view<View>(R.id.negativeButton).performClick()
        waitUntil("the confirmation") { view<View>(R.id.confirmationText).visibility == View.VISIBLE }

        assertEquals("Sorry to hear that.", view<TextView>(R.id.confirmationText).text.toString())
        assertEquals(View.GONE, view<View>(R.id.suggested_reasons_container).visibility)
    }

    @Test
    fun openInBrowserUsesTheCustomDomainAndToastsWhenNothingCanOpenIt() {
        open("art-welcome")
        waitUntil("the article") { html() != null }
        assertTrue(menu(R.id.kb_open_browser).isVisible)

        // No browser is installed yet, so nothing resolves the https intent and the screen shows
        // the error toast instead.
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.kb_open_browser, 0)
        waitUntil("the toast") { ShadowToast.getLatestToast() != null }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())

        installBrowser()
        // The URL is built from the custom domain, a locale segment and the article slug.
        assertEquals("https://help.calibrate.example/en_us/welcome-a1b2c3", openInBrowser())
    }

    @Test
    fun openInBrowserFallsBackToTheKbBaseUrl() {
        open("art-api-keys", knowledgeBaseId = "kb-docs")
        waitUntil("the article") { html() != null }
        installBrowser()

        // This knowledge base gives a URL on the knowledge-base host instead, with the same locale
        // segment and slug pattern.
        assertEquals("https://kb.calibrate.example/en_us/api-keys-9f8e7d", openInBrowser())
    }

    @Test
    fun theOpenInBrowserItemIsHiddenByTheOption() {
        open("art-welcome", options = DranebexOptions(hideKbArticleShare = true))
        waitUntil("the article") { html() != null }

        assertFalse(menu(R.id.kb_open_browser).isVisible)
    }

    @Test
    fun closeFinishesTheActivity() {
        open("art-welcome")
        waitUntil("the article") { html() != null }

        // The close_chat menu item acts as the close action on this screen too.
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.close_chat, 0)

        assertTrue(activity.isFinishing)
    }

    @Test
    fun searchFindsArticlesByTermAndATapOpensOne() {
        open("art-welcome")
        waitUntil("the article") { html() != null }

        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.kb_search, 0)
        // activity.findViewById is called directly so that a null result keeps the loop polling
        // until the search views are attached.
        waitUntil("the search screen") { activity.findViewById<View>(R.id.kb_search_term) != null }
        view<EditText>(R.id.kb_search_term).apply {
            setText("refund")
            // Simulates the keyboard's search key, which starts the query for the typed term.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val results = view<ListView>(R.id.kb_search_results)
        // The adapter stays null until results arrive; a count of 1 means exactly one seeded
        // article matches "refund".
        waitUntil("the results") { results.adapter?.count == 1 }
        assertEquals("Ask for a refund", results.adapter.getItem(0))

        // A null view and an id of 0 are enough to fire the list's item-click listener for
        // position 0.
        results.performItemClick(null, 0, 0)
        // Tapping a result loads that article into the same WebView, recognised by its title
        // heading.
        waitUntil("the article") { html()?.contains("<h3>Ask for a refund</h3>") == true }
    }

    @Test
    fun linksInTheArticleGoToTheDialerMailOrBrowser() {
        open("art-welcome")
        waitUntil("the article") { html() != null }
        val webView = view<WebView>(R.id.article_webview)
        // Calling shouldOverrideUrlLoading directly simulates a tapped link; true means the
        // WebView does not load the URL itself.
        val client = shadowOf(webView).webViewClient

        listOf(
            "tel:+15550100" to Intent.ACTION_DIAL,
            "mailto:help@calibrate.example" to Intent.ACTION_VIEW,
            "https://calibrate.example/pricing" to Intent.ACTION_VIEW,
        ).forEach { (url, action) ->
            assertTrue(client.shouldOverrideUrlLoading(webView, url))
            // Each link starts exactly one activity, and popping it here leaves the next iteration
            // reading only its own intent.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(action, started.action)
            assertEquals(url, started.dataString)
        }

        // From now on, starting an activity that nothing resolves throws. With no dialer
        // registered, the tel link still returns true but ends in the error toast.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"))
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }
}
