package com.dranebex.core.models

/**
 * A criterion from its raw map in the chat settings:
 * {"property": "customer.email" | "customer.custom.plan" | "session.language", "operator": "equals",
 * "value": ...}. A property or operator the SDK doesn't know stays null.
 */
internal fun Map<String, Any>.toKusCriterion(): KusCriterion {
    // A missing or non-string property becomes "", which matches neither prefix, so both property
    // fields stay null.
    val property = this["property"] as? String ?: ""
    // Keeps everything after the first dot: "customer.custom.plan" gives "custom.plan".
    val field = property.substringAfter('.')
    val customerProperty = if (property.startsWith("customer.")) customerProperty(field) else null
    return KusCriterion(
        customerProperty = customerProperty,
        sessionProperty = if (property.startsWith("session.")) {
            KusSessionPropertyType.values().firstOrNull { it.field == field }?.let { KusSessionProperty(it) }
        } else {
            null
        },
        operator = KusOperator.values().firstOrNull { it.name.equals(this["operator"] as? String, ignoreCase = true) },
        value = this["value"].asValueOf(customerProperty?.propertyType),
    )
}

/**
 * JSON numbers read as Double; a criterion on a count compares as Int and one on a date as Long,
 * like the customer's fields.
 */
private fun Any?.asValueOf(type: KusCustomerPropertyType?): Any? = when {
    // List values, as for in and not_in, are converted element by element.
    this is List<*> -> map { it.asValueOf(type) }
    this !is Double || type == null -> this
    // For example, 3.0 against conversationCounts.all becomes 3, and 1.7E12 against createdAt
    // becomes 1700000000000.
    type.name.startsWith("CONVERSATION_COUNTS") -> toInt()
    type.name.endsWith("_AT") -> toLong()
    else -> this
}

/**
 * custom.<name> keeps the name after the prefix; any other field must equal an enum field exactly,
 * else null.
 */
private fun customerProperty(field: String): KusCustomerProperty? =
    if (field.startsWith("custom.")) {
        KusCustomerProperty(KusCustomerPropertyType.CUSTOM, field.removePrefix("custom."))
    } else {
        KusCustomerPropertyType.values().firstOrNull { it.field == field }?.let { KusCustomerProperty(it) }
    }
