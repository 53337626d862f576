package com.dranebex.ui.model

import androidx.lifecycle.Observer

/**
 * A value posted once through LiveData: handled by the first observer that takes it.
 */
open class KusEvent<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /**
     * The first call returns the content and marks it handled; every later call returns null.
     */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /**
     * Reads the content without marking it handled.
     */
    fun peekContent(): T = content
}

/**
 * Observes KusEvents and hands on each content once.
 */
class KusEventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<KusEvent<T>> {
    override fun onChanged(event: KusEvent<T>?) {
        // An event LiveData redelivers to a new observer is skipped once it has been handled.
        if (event != null && !event.hasBeenHandled) {
            onEventUnhandledContent(event.getContentIfNotHandled() as T)
        }
    }
}
