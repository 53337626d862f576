/*
 * Thrown when an operator cannot apply to a given property and criterion; the message names all
 * three.
 */
package com.dranebex.core.exception

import com.dranebex.core.models.KusOperator

class KusUnsupportedOperatorException(operator: KusOperator, property: String, criterion: String) :
    Exception("[Chat Assistant Rules] Operator $operator is not supported for $property and $criterion")
