/*
 * Checks the view-binding classes of the UI module by inflating each layout under KusTheme and
 * reading its bound views. The first test confirms that each binding field points at the view with
 * the expected id, including the nested bindings of included layouts. The second calls bind on a
 * view tree with views removed. A missing required view raises NullPointerException with its full
 * resource name, while nullable fields come back null.
 */
package com.dranebex.ui.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.test.core.app.ApplicationProvider
import com.dranebex.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {
    /**
     * The ContextThemeWrapper applies R.style.KusTheme over the application context, so every
     * layout here is inflated under that theme.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.KusTheme)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun eachBindingInflatesAndBindsItsLayout() {
        val article = KusFragmentArticleBinding.inflate(inflater)
        assertEquals(R.id.article_webview, article.articleWebview.id)
        assertEquals(R.id.positiveButton, article.articleSurvey.positiveButton.id)
        assertEquals(R.id.feedback, article.articleSurvey.feedback.id)
        // The survey binding's root is the view with id articleSurvey inside the article layout.
        assertSame(article.articleSurvey.root, article.root.findViewById(R.id.articleSurvey))

        val history = KusFragmentChatHistoryBinding.inflate(inflater)
        // The layout's root is itself the view bound as conversationListLayout.
        assertSame(history.root, history.conversationListLayout)
        assertEquals(R.id.btn_create_conversation, history.emptyChatView.btnCreateConversation.id)
        // These nullable fields are present in the layout as Robolectric inflates it by default.
        assertNotNull(history.landscapeToolbar)
        assertNotNull(history.min)
        assertNotNull(history.title)
        assertEquals(R.id.motionToolbar, history.motionToolbar!!.root.id)
        assertEquals(R.id.no_network_view, history.noNetworkView.root.id)
        assertEquals(R.id.offline_banner, history.offlineBanner.root.id)

        assertEquals(R.id.test_article_webview, KusFragmentTestWebviewOnlyBinding.inflate(inflater).testArticleWebview.id)
        assertEquals(R.id.offline_image, KusViewEmptyChatHistoryBinding.inflate(inflater).offlineImage.id)
    }

    @Test
    fun aMissingRequiredViewFailsWithItsIdNameWhileOptionalViewsMayBeMissing() {
        val error = assertThrows(NullPointerException::class.java) {
            // An empty LinearLayout holds none of the survey views; the message names
            // confirmationText, the first required view the binding looks for.
            KusViewArticleSurveyBinding.bind(LinearLayout(context))
        }
        assertEquals("Missing required view with ID: com.dranebex.ui:id/confirmationText", error.message)

        val history = KusFragmentChatHistoryBinding.inflate(inflater).root as CoordinatorLayout
        // After landscapeToolbar is removed, rebinding gives null both for it and for title, which
        // disappears along with it.
        history.findViewById<android.view.View>(R.id.landscapeToolbar).let { (it.parent as android.view.ViewGroup).removeView(it) }
        val rebound = KusFragmentChatHistoryBinding.bind(history)
        assertEquals(null, rebound.landscapeToolbar)
        assertEquals(null, rebound.title)

        // rv_conversation is required, so removing it makes bind throw.
        history.findViewById<android.view.View>(R.id.rv_conversation).let { (it.parent as android.view.ViewGroup).removeView(it) }
        val missing = assertThrows(NullPointerException::class.java) { KusFragmentChatHistoryBinding.bind(history) }
        assertTrue(missing.message!!.endsWith("id/rv_conversation"))
    }
}
