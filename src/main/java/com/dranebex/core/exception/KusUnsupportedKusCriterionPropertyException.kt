/*
 * Thrown for a criterion value that assistant rules cannot evaluate.
 */
package com.dranebex.core.exception

class KusUnsupportedKusCriterionPropertyException(value: String) :
    Exception("[Chat Assistant Rules] Unsupported criterion value: $value")
