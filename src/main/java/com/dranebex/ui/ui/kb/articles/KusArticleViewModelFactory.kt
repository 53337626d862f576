/*
 * Builds a KusArticleViewModel from the provider and an optional knowledge base id for any
 * requested class. Because the cast is unchecked, a wrong class fails only where the result is
 * used.
 */
package com.dranebex.ui.ui.kb.articles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dranebex.core.providers.KusKbProvider

internal class KusArticleViewModelFactory(
    private val kbProvider: KusKbProvider,
    private val knowledgeBaseId: String?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        KusArticleViewModel(kbProvider, knowledgeBaseId) as T
}
