package com.dranebex.core.models

/**
 * Rule operators; a criterion's raw map names them in lower case ("equals", "not_in", ...).
 */
enum class KusOperator {
    /**
     * Matched by name ignoring case, so renaming a value breaks the rules that use it.
     */
    EQUALS,
    NOT_EQUALS,
    CONTAINS,
    NOT_CONTAINS,
    LT,
    LTE,
    GT,
    GTE,
    IN,
    NOT_IN,
    CONTAINS_ANY_OF,
    NOT_CONTAINS_ANY_OF,
    IS_SET,
    NOT_SET,
}
