package com.dranebex.core.models

/**
 * The session facts an assistant rule can test; [field] is the name rules use for it.
 */
enum class KusSessionPropertyType(val field: String) {
    /**
     * A criterion's session.<field> must equal one of these fields exactly.
     */
    LANGUAGE("language"),
    USER_AGENT("userAgent"),
}
