/*
 * Thrown for a customer property value that assistant rules cannot evaluate.
 */
package com.dranebex.core.exception

class KusUnsupportedCustomerPropertyException(property: String) :
    Exception("[Chat Assistant Rules] Unsupported customer property value: $property")
