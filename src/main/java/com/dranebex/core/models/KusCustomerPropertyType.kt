/*
 * Maps the rule names of customer fields to enum entries; toKusCriterion matches the text after
 * "customer." against field.
 */
package com.dranebex.core.models

/**
 * The customer fields an assistant rule can test; [field] is the name rules use for it.
 */
enum class KusCustomerPropertyType(val field: String) {
    ID("id"),
    NAME("name"),
    COMPANY("company"),
    EMAIL("email"),
    PHONE("phone"),
    SENTIMENT("sentiment"),
    CREATED_BY("createdBy"),
    /**
     * Dotted names match as a whole: customer.satisfactionLevel.avgScore keeps everything after
     * the first dot.
     */
    SATISFACTION_LEVEL_AVG_SCORE("satisfactionLevel.avgScore"),
    SATISFACTION_LEVEL_AVG_RATING("satisfactionLevel.avgRating"),
    /**
     * For entries ending in _AT, asValueOf converts JSON numbers to Long, so renaming these
     * entries changes criterion values.
     */
    ACTIVITY_AT("activityAt"),
    CREATED_AT("createdAt"),
    LAST_MESSAGE_AT("lastMessageAt"),
    LAST_MESSAGE_SENT_AT("lastMessageSentAt"),
    LAST_OUTBOUND_MSG_SENT_AT("lastOutboundMessageSentAt"),
    LAST_SEEN_AT("lastSeenAt"),
    SIGNED_UP_AT("signedUpAt"),
    LAST_MESSAGE_UNRESPONDED_TO("lastMessageUnrespondedTo"),
    /**
     * The CONVERSATION_COUNTS prefix makes asValueOf turn numbers into Int.
     */
    CONVERSATION_COUNTS_ALL("conversationCounts.all"),
    CONVERSATION_COUNTS_DONE("conversationCounts.done"),
    CONVERSATION_COUNTS_OPEN("conversationCounts.open"),
    CONVERSATION_COUNTS_SNOOZED("conversationCounts.snoozed"),
    CUSTOM("custom"),
}
