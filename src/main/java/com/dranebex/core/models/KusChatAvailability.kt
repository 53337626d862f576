package com.dranebex.core.models

/**
 * Only AVAILABLE means both open and within business hours.
 */
enum class KusChatAvailability {
    /** Chat is open and within business hours. */
    AVAILABLE,

    /** Chat is open, but outside business hours. */
    OFFLINE,

    /** Chat is closed for the brand. */
    UNAVAILABLE,
}
