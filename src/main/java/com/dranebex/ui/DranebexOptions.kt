package com.dranebex.ui

/**
 * How the SDK's screens behave; hideKbArticleShare hides the article screen's open-in-browser item.
 */
data class DranebexOptions(val hideKbArticleShare: Boolean = false)
