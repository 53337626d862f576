package com.dranebex.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexSettings

/**
 * The SDK's entry for a host app: init once, then open its screens.
 */
object Dranebex {
    private var options: DranebexOptions? = null

    /**
     * Core init runs first; if it throws, the previous options stay.
     */
    fun init(context: Context, settings: DranebexSettings, options: DranebexOptions = DranebexOptions()) {
        DranebexCore.init(context, settings)
        this.options = options
    }

    /**
     * Null until init has run.
     */
    fun getDranebexOptions(): DranebexOptions? = options

    /**
     * Opens the knowledge-base article with this id.
     */
    fun openArticle(context: Context, articleId: String) {
        // The screens read the article id from this extra key.
        val intent = Intent(context, KusActivity::class.java).putExtra("openArticleWithId", articleId)
        // Android requires a new task when an activity is started from a context that isn't an
        // Activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
