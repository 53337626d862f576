/*
 * Backs a knowledge-base article screen by loading an article and the knowledge-base settings into
 * LiveData and running a rate-then-survey feedback flow. openArticleById has to run first, because
 * the browser link and the feedback calls read the loaded article and settings from LiveData
 * values. A successful rating stores the returned feedback id, which updateArticleFeedback then
 * sends back with the reasons gathered by onCheckboxSelected. Results reach the UI as KusEvent
 * values posted to LiveData.
 */
package com.dranebex.ui.ui.kb.articles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusArticleSurvey
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.models.kb.KusRating
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusUIKbArticle
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Locale

/**
 * knowledgeBaseId may be null and is passed unchanged to the provider calls and the feedback body.
 */
internal class KusArticleViewModel(
  private val kbProvider: KusKbProvider,
  private val knowledgeBaseId: String?
) : ViewModel() {
  private val _article = MutableLiveData<KusResult<KusKbArticle>>()
  /**
   * Transformations.map only runs while article has an active observer, so article.value can be
   * stale or null when nothing observes it.
   */
  val article: LiveData<KusResult<KusUIKbArticle>> = Transformations.map(_article) {
    transform(it)
  }

  private val _kbConfig = MutableLiveData<KusResult<KusKnowledgeBaseConfig>>()
  val kbConfig: LiveData<KusResult<KusKnowledgeBaseConfig>> = _kbConfig

  /**
   * Filled by showArticleSurvey and keyed by display text, with null text or value stored as an
   * empty string.
   */
  private val questionMap: MutableMap<String, String> = mutableMapOf()
  /**
   * Set only after a successful submitArticleFeedback, so calling updateArticleFeedback earlier
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var feedbackId: String
  /**
   * Holds reason values, not display texts, and may contain duplicates if the same box is checked
   * twice.
   */
  private var selectedReasons: MutableList<String> = ArrayList()

  /**
   * Gives true only for Error, and false for both Loading and Success.
   */
  val loadingError: LiveData<Boolean> = Transformations.map(_article) {
    it is KusResult.Error
  }

  /**
   * The two launches run independently, so the settings and the article can arrive in either
   * order.
   */
  fun openArticleById(id: String) {
    viewModelScope.launch {
      val kbConfig = kbProvider.getKnowledgeBaseSettings()
      when (kbConfig) {
        is KusResult.Success -> {
          // Only a successful settings result is posted, so on failure kbConfig keeps its earlier
          // value.
          _kbConfig.postValue(kbConfig)
        }
        else -> {}
      }
    }
    viewModelScope.launch {
      val result = kbProvider.getArticleById(id, Locale.getDefault(), knowledgeBaseId)
      _article.postValue(result)
    }
  }

  private val _openInBrowserEvent = MutableLiveData<KusEvent<String>>()
  val openInBrowserEvent: LiveData<KusEvent<String>> = _openInBrowserEvent

  internal fun openInBrowser() {
    viewModelScope.launch {
      val kbSettings = kbProvider.getKnowledgeBaseSettings()
      val domain = kbSettings.dataOrNull?.domain
      // Falls back to the core base URL when the settings call fails or returns no domain.
      val kbBaseUrl = if (domain == null) {
        DranebexCore.kbBaseUrl()
      } else {
        "https://" + domain.domainName
      }
      val lang = article.value?.dataOrNull?.lang
      val slug = article.value?.dataOrNull?.slug
      val hash = article.value?.dataOrNull?.hash
      // With lang "en", slug "intro" and hash "a1" this yields "<base>/en/intro-a1", and any
      // missing field is written as the text "null".
      val url = "$kbBaseUrl/$lang/$slug-$hash"
      _openInBrowserEvent.postValue(KusEvent(url))
    }
  }

  private val _showSurveyEvent = MutableLiveData<KusEvent<Pair<Boolean?, Boolean?>>>()
  val showSurveyEvent: LiveData<KusEvent<Pair<Boolean?, Boolean?>>> = _showSurveyEvent

  /* Maps the configured suggested reasons (display text to value) and asks the UI
       to show the survey with the given sections enabled */
  private fun showArticleSurvey(suggestedReasons: Boolean?, writtenFeedback: Boolean?) {
    val kbConfigData = kbConfig.value?.dataOrNull
    val config: KusArticleSurvey? = kbConfigData?.articleSurvey
    config?.suggestedReasons?.forEach { suggestedReason ->
      questionMap[suggestedReason?.displayText ?: ""] = suggestedReason?.value ?: ""
    }
    _showSurveyEvent.postValue(KusEvent(Pair(suggestedReasons, writtenFeedback)))
  }

  internal fun submitArticleFeedback(value: KusRating) {
    viewModelScope.launch {
      val feedbackPostBody = KusArticleFeedbackPostBody(value, knowledgeBaseId)
      // Reads the raw _article rather than the mapped article, so it does not depend on an
      // observer.
      val articleId = _article.value?.dataOrNull?.articleId
      val lang = _article.value?.dataOrNull?.lang
      // Without a loaded article no request is made and nothing is posted.
      if (articleId == null) return@launch
      val data = kbProvider.submitArticleFeedback(articleId, feedbackPostBody, lang)
      when (data) {
        is KusResult.Success -> {
          val kbConfigData = kbConfig.value?.dataOrNull
          // The !! throws if the response carries no id.
          feedbackId = data.dataOrNull?.id!!
          when {
            data.dataOrNull?.rating == KusRating.NEGATIVE -> {
              val config: KusArticleSurvey? = kbConfigData?.articleSurvey
              val suggestedReasonsEnabled = config?.suggestedReasonsEnabled
              val writtenFeedbackEnabled = config?.writtenFeedbackEnabled
              // The survey is skipped only when both flags are explicitly false; with no settings
              // both flags are null, and the survey is still requested with nulls.
              if (suggestedReasonsEnabled == false && writtenFeedbackEnabled == false) {
                _showFeedbackConfirmationEvent.postValue(
                  KusEvent(kbConfigData?.articleSurvey?.negativeConfirmationMessage)
                )
              } else {
                showArticleSurvey(suggestedReasonsEnabled, writtenFeedbackEnabled)
              }
            }
            else -> {
              _showFeedbackConfirmationEvent.postValue(
                KusEvent(kbConfigData?.articleSurvey?.positiveConfirmationMessage)
              )
            }
          }
        }
        else -> KusLog.kusLogDebug("Error submitting article feedback")
      }
    }
  }

  internal fun updateArticleFeedback(writtenFeedback: String?, suggestedReasons: List<String>?) {
    viewModelScope.launch {
      // Reasons come from selectedReasons, copied with toList so later checkbox changes do not
      // alter this body.
      val feedbackPatchBody = KusArticleFeedbackPatchBody(writtenFeedback, selectedReasons.toList())
      // Requires a loaded article; the !! throws otherwise.
      val articleId = _article.value?.dataOrNull?.articleId!!
      val lang = _article.value?.dataOrNull?.lang
      val data = kbProvider.updateArticleFeedback(articleId, feedbackId, feedbackPatchBody, lang)
      when (data) {
        is KusResult.Success -> {
          // Pair(false, false) tells the UI to show neither survey section.
          _showSurveyEvent.postValue(KusEvent(Pair(false, false)))
          when {
            // Any rating other than POSITIVE, including a null one, gets the negative message.
            data.dataOrNull?.rating == KusRating.POSITIVE ->
              _showFeedbackConfirmationEvent.postValue(
                KusEvent(
                  kbConfig.value?.dataOrNull?.articleSurvey?.positiveConfirmationMessage
                )
              )
            else -> _showFeedbackConfirmationEvent.postValue(
              KusEvent(
                kbConfig.value?.dataOrNull?.articleSurvey?.negativeConfirmationMessage
              )
            )
          }
        }
        else -> KusLog.kusLogDebug("Error updating article feedback")
      }
    }
  }

  /**
   * Uses questionMap, so it only resolves values once showArticleSurvey has filled it.
   */
  fun onCheckboxSelected(displayText: String, isChecked: Boolean) {
    KusLog.kusLogDebug(
      "checkbox selection " + displayText + " & " + questionMap[displayText] + " isChecked? " + isChecked
    )
    if (isChecked) {
      // An unknown display text adds an empty string.
      selectedReasons.add(questionMap[displayText] ?: "")
    } else {
      // Removes only the first matching value, and does nothing for an unknown text.
      selectedReasons.remove(questionMap[displayText])
    }
  }

  /**
   * The message is null when no settings were loaded.
   */
  private val _showFeedbackConfirmationEvent = MutableLiveData<KusEvent<String?>>()
  val showFeedbackConfirmationEvent: LiveData<KusEvent<String?>> = _showFeedbackConfirmationEvent

  private val _closeEvent = MutableLiveData<KusEvent<Boolean>>()
  val closeEvent: LiveData<KusEvent<Boolean>> = _closeEvent

  /**
   * Copies the article fields into the UI model, while Error and Loading pass through unchanged.
   */
  private fun transform(result: KusResult<KusKbArticle>): KusResult<KusUIKbArticle> = when (result) {
    is KusResult.Success -> with(result.data) {
      KusResult.Success(KusUIKbArticle(articleId, title, htmlBody, updatedAt, lang, slug, hash))
    }
    is KusResult.Error -> result
    KusResult.Loading -> KusResult.Loading
  }
}
