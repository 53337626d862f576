/*
 * Shows one knowledge-base article in a WebView, with an optional rating survey below it.
 * onCreateView works out the article id and asks the view model to open it. onViewCreated then
 * registers LiveData observers that render the article HTML, switch between the error text and the
 * content, build the survey from the KB config, and open URLs in a browser. Survey buttons and
 * checkboxes report to the view model, which replies through showSurveyEvent and
 * showFeedbackConfirmationEvent to reveal follow-up forms or a confirmation. All view access goes
 * through the binding, which is valid only between onCreateView and onDestroyView.
 */
package com.dranebex.ui.ui.kb.articles

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusRatingValue
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.Dranebex
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusFragmentArticleBinding
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.utils.extensions.asMessageTimestampText
import com.dranebex.ui.utils.extensions.hide
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show
import com.dranebex.ui.utils.extensions.showToast

internal class KusArticleFragment : Fragment() {
    private var _binding: KusFragmentArticleBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * outside the view's lifetime.
     */
    internal val binding get() = _binding!!
    private val safeArgs: KusArticleFragmentArgs by navArgs()
    /**
     * Captured once in onViewCreated and read later by the kbConfig observer to choose the
     * survey's bottom padding.
     */
    private var navBarIsVisible = false

    /**
     * The factory receives the KB provider and the knowledgeBaseId nav argument. The view model is
     * created lazily on first access, which is the openArticleById call in onCreateView, and is
     * scoped to this fragment.
     */
    private val viewModel: KusArticleViewModel by viewModels {
        KusArticleViewModelFactory(
            DranebexCore.instance.kusKbProvider(),
            safeArgs.knowledgeBaseId,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = KusFragmentArticleBinding.inflate(inflater, container, false)

        val intent = requireActivity().intent
        val extras = intent.extras
        // "invalid_page" marks an argument-less launch, so the id is taken from the activity's
        // "openArticleWithId" extra instead. If that extra is missing, this yields null and the
        // next line falls back to the argument itself.
        val articleId =
            if (safeArgs.articleId == "invalid_page") extras?.getString("openArticleWithId") else safeArgs.articleId

        // Example: with articleId "invalid_page" and no extra, openArticleById receives
        // "invalid_page".
        viewModel.openArticleById(articleId ?: safeArgs.articleId)

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupAppbar()

        val navView = requireActivity().findViewById<BottomNavigationView>(R.id.kus_bottom_navigation_view)
        // Read from the activity's bottom navigation view, so this lookup expects that view to
        // exist in the host layout.
        navBarIsVisible = navView.isVisible

        // A true error hides the article and survey container behind the error text, and false
        // reverses this.
        viewModel.loadingError.observe(viewLifecycleOwner) { error: Boolean ->
            if (error) {
                binding.errorTextView.show()
                binding.scrollContainer.hide()
            } else {
                binding.errorTextView.hide()
                binding.scrollContainer.show()
            }
        }

        viewModel.openInBrowserEvent.observe(viewLifecycleOwner) { urlEvent: KusEvent<String> ->
            val urlToOpen = urlEvent.getContentIfNotHandled()
            // The browser is opened only when getContentIfNotHandled returns a non-null value.
            if (urlToOpen != null) {
                val uri = Uri.parse(urlEvent.peekContent())
                val intent = Intent(Intent.ACTION_VIEW, uri)

                // Checking resolveActivity first turns a missing handler into a toast and a log
                // entry instead of calling startActivity with no target.
                if (intent.resolveActivity(requireContext().packageManager) == null) {
                    requireContext().showToast(resources.getString(R.string.kus_something_went_wrong))
                    KusLog.kusLogError("Error opening in browser: No Activity found to handle intent")
                } else {
                    startActivity(intent)
                }
            }
        }

        // The first flag controls the suggested-reasons form and the second controls written
        // feedback, and null counts as false. Example: (true, null) shows the reasons and the
        // submit button but removes the written-feedback views.
        viewModel.showSurveyEvent.observe(
            viewLifecycleOwner,
            KusEventObserver { showFeedbackAndReasonForms: Pair<Boolean?, Boolean?> ->
                if (showFeedbackAndReasonForms.first == true) {
                    binding.articleSurvey.suggestedReasonTitle.show()
                    binding.articleSurvey.suggestedReasonsContainer.show()
                    binding.articleSurvey.submitButton.show()
                } else {
                    binding.articleSurvey.suggestedReasonTitle.remove()
                    binding.articleSurvey.suggestedReasonsContainer.remove()
                }

                if (showFeedbackAndReasonForms.second == true) {
                    binding.articleSurvey.writtenFeedbackTitle.show()
                    binding.articleSurvey.etTypeMessage.show()
                    binding.articleSurvey.submitButton.show()
                } else {
                    binding.articleSurvey.writtenFeedbackTitle.remove()
                    binding.articleSurvey.etTypeMessage.remove()
                }

                // The submit button is removed only when neither form is shown, since each shown
                // form turns it back on.
                if (showFeedbackAndReasonForms.first != true &&
                    showFeedbackAndReasonForms.second != true
                ) {
                    binding.articleSurvey.submitButton.remove()
                }
            },
        )

        viewModel.showFeedbackConfirmationEvent.observe(
            viewLifecycleOwner,
            KusEventObserver { confirmationMessage: String? ->
                if (confirmationMessage != null) {
                    binding.articleSurvey.confirmationText.text = confirmationMessage
                    binding.articleSurvey.confirmationText.show()
                } else {
                    binding.articleSurvey.confirmationText.hide()
                }
            },
        )

        // The survey is touched only when config data exists and has an articleSurvey. It is shown
        // when enabled is true and removed otherwise, while a missing articleSurvey leaves the
        // views as they are.
        viewModel.kbConfig.observe(viewLifecycleOwner) { kbConfig ->
            kbConfig.dataOrNull?.let { config ->
                config.articleSurvey?.let { articleSurvey ->

                    if (articleSurvey.enabled == true) {
                        binding.articleSurvey.root.show()

                        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 48 at
                        // density 1.5 gives 72.5, which becomes 72, and 18 at density 2.0 gives
                        // 36.5, which becomes 36.
                        fun Int.dpToPx(): Int = (this * resources.displayMetrics.density + 0.5f).toInt()

                        // Extra bottom padding keeps the survey clear of a visible bottom
                        // navigation bar.
                        if (navBarIsVisible) {
                            val bottomPadding = 48
                            binding.surveyContainer.setPadding(0, 0, 0, bottomPadding.dpToPx())
                        } else {
                            val defaultPadding = 18
                            binding.surveyContainer.setPadding(0, 0, 0, defaultPadding.dpToPx())
                        }

                        binding.articleSurvey.surveyTitle.text = articleSurvey.ratingTitle

                        // Positive rating button
                        binding.articleSurvey.positiveButton.text = articleSurvey.ratingValues[0].text
                        // ratingValues index 0 feeds the positive button and index 1 the negative
                        // one, so the list is expected to have at least two entries.
                        val positiveRatingValue = articleSurvey.ratingValues[0]
                        binding.articleSurvey.positiveButton.text = positiveRatingValue.text
                        binding.articleSurvey.positiveButton.setOnClickListener {
                            submitRatingAndRemoveViews(positiveRatingValue)
                        }

                        val negativeRatingValue = articleSurvey.ratingValues[1]
                        binding.articleSurvey.negativeButton.text = negativeRatingValue.text
                        binding.articleSurvey.negativeButton.setOnClickListener {
                            submitRatingAndRemoveViews(negativeRatingValue)
                        }

                        if (articleSurvey.suggestedReasonsEnabled == true) {
                            binding.articleSurvey.apply {
                                suggestedReasonTitle.text = articleSurvey.suggestedReasonsTitle
                                // One checkbox is added per suggested reason, all sharing
                                // checkboxQuestionListener, which reports each toggle by its
                                // label.
                                articleSurvey.suggestedReasons.forEach { reason ->
                                    val checkBox = CheckBox(requireContext())
                                    checkBox.buttonTintList =
                                        ContextCompat.getColorStateList(requireContext(), R.color.kusColorPrimary)
                                    checkBox.text = reason?.displayText
                                    checkBox.setOnCheckedChangeListener(checkboxQuestionListener)
                                    suggestedReasonsContainer.addView(checkBox)
                                }
                            }
                        }

                        if (articleSurvey.writtenFeedbackEnabled == true) {
                            binding.articleSurvey.writtenFeedbackTitle.text =
                                articleSurvey.writtenFeedbackTitle
                        }

                        // Sends the typed feedback together with the labels of the checked boxes
                        // in the container.
                        binding.articleSurvey.submitButton.setOnClickListener {
                            val feedback = binding.articleSurvey.feedback.text.toString()
                            val reasons = mutableListOf<String>()

                            // The checked checkbox labels are passed along, but the view model
                            // sends the reason values it mapped as each box was ticked.
                            binding.articleSurvey.suggestedReasonsContainer.children.forEach { view: View? ->
                                if (view is CheckBox && view.isChecked) {
                                    reasons.add(view.text.toString())
                                }
                            }

                            viewModel.updateArticleFeedback(feedback, reasons)
                        }
                    } else {
                        binding.articleSurvey.root.remove()
                    }
                }
            }
        }

        viewModel.article.observe(
            viewLifecycleOwner,
        ) { article ->

            article.dataOrNull?.let {
                // The stylesheet is read from assets on each article emission and inlined into the
                // page head.
                val css =
                    resources.assets
                        .open("kus_kb_article_style.css")
                        .bufferedReader()
                        .use { it.readText() }
                // The page is built as style, an h3 title, an "updated on" caption, and then the
                // article body. A null updatedAt leaves only the label in the caption. The base
                // URL is null, so the page has no origin of its own.
                binding.articleWebview.loadDataWithBaseURL(
                    null,
                    "<head><style>" +
                        css +
                        "</style></head>" +
                        "<h3>" +
                        it.title +
                        "</h3>" +
                        "<caption> " +
                        getString(R.string.kus_updated_on) +
                        " " +
                        (it.updatedAt?.asMessageTimestampText(requireContext()) ?: "") +
                        "</caption><br/>" +
                        it.htmlBody,
                    "text/html",
                    "UTF-8",
                    null,
                )
            }
        }

        // LiveData delivers only once the view lifecycle reaches STARTED, after this method
        // returns. So JavaScript and the clients are set before the first article is loaded.
        binding.articleWebview.apply {
            settings.javaScriptEnabled = true
            webViewClient = ArticleWebViewClient()
            webChromeClient = WebChromeClient()
        }

        // Runs after the WebView setup so force-dark applies to the same settings object.
        enableDarkModeOnWebView()
    }

    /**
     * Sends every link the user follows out of the WebView to another app, so the WebView keeps
     * showing only the injected article.
     */
    inner class ArticleWebViewClient : WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?,
        ) {
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?,
        ): Boolean {
            // Returning true for a null URL stops the WebView from loading anything.
            if (url == null) return true

            // tel: links open the dialer through ACTION_DIAL. A link that no installed app can
            // open shows an error instead of crashing.
            try {
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                } else if (url.startsWith("mailto:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                requireContext().showToast(resources.getString(R.string.kus_something_went_wrong))
            }
            // Always returning true means the WebView never navigates itself, even after a failed
            // launch.
            return true
        }
    }

    private fun setupAppbar() {
        val navController = findNavController()

        // Built from the whole graph, so the graph's start destination counts as top level. There
        // is no drawer, and when the controller cannot navigate up, the fallback listener returns
        // false without doing anything more.
        val appBarConfiguration =
            AppBarConfiguration
                .Builder(navController.graph)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()

        binding.toolbar.setupWithNavController(navController, appBarConfiguration)

        // The share action is shown only when options are set and sharing isn't hidden
        binding.toolbar.menu
            .findItem(R.id.kb_open_browser)
            .isVisible = Dranebex.getDranebexOptions()?.hideKbArticleShare == false
        // Every click is reported as handled, including ids not listed here.
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.kb_open_browser -> {
                    viewModel.openInBrowser()
                }

                R.id.close_chat -> {
                    requireActivity().finish()
                }

                // Navigation failures, for example an action not valid from the current
                // destination, are logged instead of crashing.
                R.id.kb_search -> {
                    try {
                        val action = KusArticleFragmentDirections.actionOpenSearch()
                        findNavController().navigate(action)
                    } catch (e: Exception) {
                        KusLog.kusLogError(
                            "Error while navigating to kb search from article",
                            e,
                            true,
                        )
                    }
                }
            }
            true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references, because the fragment can outlive its view, for example on the
        // back stack.
        _binding = null
    }

    private fun enableDarkModeOnWebView() {
        // Masks out the night bits of uiMode. Example: a uiMode of 0x21 masked with 0x30 gives
        // 0x20, which is UI_MODE_NIGHT_YES.
        val darkModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val checkDarkMode = darkModeFlags == Configuration.UI_MODE_NIGHT_YES

        if (checkDarkMode) {
            // Force-dark is applied only when the installed WebView supports it, so there is no
            // effect in light mode or on WebViews without that feature.
            val forceDarkAllowed: Boolean = WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
            if (forceDarkAllowed) {
                WebSettingsCompat.setForceDark(binding.articleWebview.settings, WebSettingsCompat.FORCE_DARK_ON)
            }
        }
    }

    /**
     * Submits the chosen rating value, then removes the title and both buttons so the rating
     * cannot be given twice. The follow-up forms are left for showSurveyEvent to reveal.
     */
    internal fun submitRatingAndRemoveViews(rating: KusRatingValue) {
        viewModel.submitArticleFeedback(rating.value)

        binding.articleSurvey.apply {
            surveyTitle.remove()
            positiveButton.remove()
            negativeButton.remove()
        }
    }

    /**
     * Shared by all reason checkboxes, it identifies each one to the view model by its visible
     * label and passes its new checked state.
     */
    private val checkboxQuestionListener: CompoundButton.OnCheckedChangeListener =
        object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(
                buttonView: CompoundButton?,
                isChecked: Boolean,
            ) {
                viewModel.onCheckboxSelected(buttonView?.text.toString(), isChecked)
            }
        }
}
