/*
 * Holds one criterion's customer property, session property, operator and value; every field is
 * transient and defaults to null.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class KusCriterion(
    @Transient var customerProperty: KusCustomerProperty? = null,
    @Transient var sessionProperty: KusSessionProperty? = null,
    @Transient var operator: KusOperator? = null,
    @Transient var value: Any? = null
)
