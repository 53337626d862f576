/*
 * Holds the data for an article survey: two required lists, of suggested reasons and rating
 * values, plus optional Boolean switches and display texts. Moshi reads and writes it through
 * KusArticleSurveyJsonAdapter.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusArticleSurvey(
    val suggestedReasons: List<KusSuggestedReason>,
    val enabled: Boolean?,
    val suggestedReasonsEnabled: Boolean?,
    val writtenFeedbackEnabled: Boolean?,
    val ratingTitle: String?,
    val ratingValues: List<KusRatingValue>,
    val suggestedReasonsTitle: String?,
    val writtenFeedbackTitle: String?,
    val submitButtonText: String?,
    val positiveConfirmationMessage: String?,
    val negativeConfirmationMessage: String?
)
