/*
 * Binds the survey layout's eleven required views to typed fields: four titles and text views,
 * three buttons, a TextInputLayout and a TextInputEditText, and two containers.
 * KusFragmentArticleBinding.bind calls bind on the included survey view, so the lookups run inside
 * that subtree, while inflate offers a standalone path. The first view missing, in declaration
 * order, ends bind with a NullPointerException naming it.
 */
package com.dranebex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dranebex.ui.R;

public final class KusViewArticleSurveyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView confirmationText;

  @NonNull
  public final TextInputLayout etTypeMessage;

  @NonNull
  public final TextInputEditText feedback;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final ConstraintLayout ratingContainer;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView suggestedReasonTitle;

  @NonNull
  public final LinearLayout suggestedReasonsContainer;

  @NonNull
  public final TextView surveyTitle;

  @NonNull
  public final TextView writtenFeedbackTitle;

  /**
   * Private, because bind is the only caller, and it passes each argument only after that
   * argument's null check.
   */
  private KusViewArticleSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView confirmationText, @NonNull TextInputLayout etTypeMessage,
      @NonNull TextInputEditText feedback, @NonNull Button negativeButton,
      @NonNull Button positiveButton, @NonNull ConstraintLayout ratingContainer,
      @NonNull Button submitButton, @NonNull TextView suggestedReasonTitle,
      @NonNull LinearLayout suggestedReasonsContainer, @NonNull TextView surveyTitle,
      @NonNull TextView writtenFeedbackTitle) {
    this.rootView = rootView;
    this.confirmationText = confirmationText;
    this.etTypeMessage = etTypeMessage;
    this.feedback = feedback;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.ratingContainer = ratingContainer;
    this.submitButton = submitButton;
    this.suggestedReasonTitle = suggestedReasonTitle;
    this.suggestedReasonsContainer = suggestedReasonsContainer;
    this.surveyTitle = surveyTitle;
    this.writtenFeedbackTitle = writtenFeedbackTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KusViewArticleSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KusViewArticleSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a null parent, as in the one-argument inflate, the inflater has no parent to build
    // layout params from. The root's layout_ attributes are then dropped, and a later addView
    // supplies default params.
    View root = inflater.inflate(R.layout.kus_view_article_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KusViewArticleSurveyBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the error below.
    int id;
    // findViewById searches the given view and its descendants. So when the article fragment binds
    // the included survey, these ids are found only under that included view.
    missingId: {
      // Lookups run in a fixed order. For example, if both feedback and submitButton are missing,
      // id holds R.id.feedback at the break, so only feedback is reported.
      id = R.id.confirmationText;
      TextView confirmationText = rootView.findViewById(id);
      if (confirmationText == null) {
        break missingId;
      }

      id = R.id.etTypeMessage;
      TextInputLayout etTypeMessage = rootView.findViewById(id);
      if (etTypeMessage == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextInputEditText feedback = rootView.findViewById(id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = rootView.findViewById(id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = rootView.findViewById(id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.ratingContainer;
      ConstraintLayout ratingContainer = rootView.findViewById(id);
      if (ratingContainer == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.suggestedReasonTitle;
      TextView suggestedReasonTitle = rootView.findViewById(id);
      if (suggestedReasonTitle == null) {
        break missingId;
      }

      id = R.id.suggested_reasons_container;
      LinearLayout suggestedReasonsContainer = rootView.findViewById(id);
      if (suggestedReasonsContainer == null) {
        break missingId;
      }

      id = R.id.surveyTitle;
      TextView surveyTitle = rootView.findViewById(id);
      if (surveyTitle == null) {
        break missingId;
      }

      id = R.id.writtenFeedbackTitle;
      TextView writtenFeedbackTitle = rootView.findViewById(id);
      if (writtenFeedbackTitle == null) {
        break missingId;
      }

      // A survey root that is not a LinearLayout throws ClassCastException here, after all eleven
      // lookups succeed.
      return new KusViewArticleSurveyBinding((LinearLayout) rootView, confirmationText,
          etTypeMessage, feedback, negativeButton, positiveButton, ratingContainer, submitButton,
          suggestedReasonTitle, suggestedReasonsContainer, surveyTitle, writtenFeedbackTitle);
    }
    // KusFragmentArticleBinding.bind does not catch this exception, so it propagates out of that
    // method too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
