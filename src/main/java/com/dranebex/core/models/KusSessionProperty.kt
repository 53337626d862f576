package com.dranebex.core.models

/**
 * A model for a Session property;
 * [propertyType] holds the KusSessionPropertyType of the property
 */
data class KusSessionProperty(val propertyType: KusSessionPropertyType)
