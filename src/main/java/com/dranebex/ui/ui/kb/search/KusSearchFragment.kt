/*
 * Builds its view in code: a single-line term field above a result list, stacked vertically. An
 * editor action on the field starts a search in the view lifecycle scope. That search stores the
 * matching articles in the articles field and shows their titles in the same order. A tap on row n
 * opens articles[n], so the field and the adapter must keep one order.
 */
package com.dranebex.ui.ui.kb.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.ui.R
import kotlinx.coroutines.launch

/**
 * Knowledge-base search: a term field and the articles that match it; a tap opens the article.
 */
internal class KusSearchFragment : Fragment() {
    private var articles: List<KusKbArticle> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val term = EditText(context).apply {
            id = R.id.kb_search_term
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            isSingleLine = true
        }
        val results = ListView(context).apply { id = R.id.kb_search_results }
        // Any editor action runs the search, not only the search key, and returning true consumes
        // it.
        term.setOnEditorActionListener { _, _, _: KeyEvent? ->
            search(term.text.toString(), results)
            true
        }
        // Passes both ids as the article arguments; a null knowledgeBaseId leaves the argument
        // null.
        results.setOnItemClickListener { _, _, position, _ ->
            findNavController().navigate(
                R.id.kusArticleFragment,
                bundleOf("articleId" to articles[position].articleId, "knowledgeBaseId" to articles[position].knowledgeBaseId)
            )
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(term)
            addView(results)
        }
    }

    private fun search(term: String, results: ListView) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Always asks for page 1, at most 20 articles, in the default locale (null). A result
            // with no data gives an empty list, which also empties the shown results.
            articles = DranebexCore.instance.kusKbProvider().searchArticles(term, 1, PAGE_SIZE, null).dataOrNull.orEmpty()
            results.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, articles.map { it.title })
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
