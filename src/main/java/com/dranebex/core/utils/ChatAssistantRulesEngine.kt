/*
 * Picks a chat assistant action by testing rules against the current customer and the session.
 * getChatAssistantAction walks the rules in order and asks checkRule whether each matches;
 * checkRule combines AND and OR criteria, each judged by checkCriterionWithErrorLogging. That
 * method sends customer criteria through getPropertyValue and checkCriterion, and session criteria
 * through checkSessionCriterion, which reads the locale and user agent fixed at construction.
 * Every comparison ends in compare, which picks the scalar or list overload of compareImpl; errors
 * are logged and count as a non-match.
 */
package com.dranebex.core.utils

import com.dranebex.core.exception.KusUnsupportedCustomerPropertyException
import com.dranebex.core.exception.KusUnsupportedKusCriterionPropertyException
import com.dranebex.core.exception.KusUnsupportedOperatorException
import com.dranebex.core.models.KusAssistantAction
import com.dranebex.core.models.KusAssistantRule
import com.dranebex.core.models.KusCriterion
import com.dranebex.core.models.KusCustomerProperty
import com.dranebex.core.models.KusCustomerPropertyType
import com.dranebex.core.models.KusOperator
import com.dranebex.core.models.KusSessionPropertyType
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.toKusCriterion
import com.dranebex.core.utils.log.KusLog
import java.util.Locale

/**
 * The locale and user agent are fixed for the life of the engine, so every rule evaluated by one
 * instance sees the same session values.
 */
@Suppress("INCOMPATIBLE_TYPES")
internal class ChatAssistantRulesEngine(
    private val locale: Locale,
    private val userAgentString: String
) {
    /**
     * customer may be null; a criterion with only a customer property then evaluates to false,
     * while session criteria are still checked.
     */
    fun getChatAssistantAction(
        customer: KusCurrentCustomer?,
        rules: List<KusAssistantRule>
    ): KusAssistantAction? {
        for (rule in rules) {
            val matches = checkRule(rule, customer)
            if (matches) {
                // Only the first action of the first matching rule is returned. Rules are checked
                // in list order, so an earlier match hides later rules. A matching rule with a
                // null or empty action list yields null.
                return rule.actions?.firstOrNull()
            }
        }

        return null
    }

    private fun checkRule(rule: KusAssistantRule, customer: KusCurrentCustomer?): Boolean {
        // Raw criteria maps are converted with toKusCriterion on every call; a rule with no
        // criteria object gets two empty lists and therefore matches.
        val allAnd = rule.criteria?.andCriteriaRawMap?.map { it.toKusCriterion() } ?: emptyList()
        val allOr = rule.criteria?.orCriteriaRawMap?.map { it.toKusCriterion() } ?: emptyList()
        var allAndTrue = true
        // An empty OR list does not restrict the rule
        var anyOrTrue = allOr.isEmpty()

        // Example: AND criteria [matches, fails] set allAndTrue to false and stop at the second,
        // so the rule fails whatever the OR criteria give.
        for (criterion in allAnd) {
            /*
               If neither property is set, we cannot figure out which property to use,
               so we fail the criteria.
             */
            if ((criterion.customerProperty == null) && (criterion.sessionProperty == null)) return false

            // At this point, customerProperty or sessionProperty is non-null
            if (!checkCriterionWithErrorLogging(criterion, customer)) {
                allAndTrue = false
                break
            }
        }

        // The OR loop runs even after the AND loop failed; its first match ends the loop, and the
        // result still needs both flags true.
        for (criterion in allOr) {
            /*
               If neither property is set, we cannot figure out which property to use,
               so we fail the criteria.
             */
            if ((criterion.customerProperty == null) && (criterion.sessionProperty == null)) return false

            // At this point, customerProperty or sessionProperty is non-null
            if (checkCriterionWithErrorLogging(criterion, customer)) {
                anyOrTrue = true
                break
            }
        }

        return allAndTrue && anyOrTrue
    }


    /**
     * Every exception raised during evaluation is logged and turned into false, so one malformed
     * criterion cannot abort the rule scan. A criterion whose customerProperty is set while
     * customer is null falls through to its sessionProperty, or to false if there is none.
     */
    private fun checkCriterionWithErrorLogging(
        criterion: KusCriterion,
        customer: KusCurrentCustomer?,
    ): Boolean {
        try {
            if (criterion.customerProperty != null && customer != null) {
                val property = getPropertyValue(criterion.customerProperty!!, customer)
                return checkCriterion(criterion, property)
            } else if (criterion.sessionProperty != null) {
                return checkSessionCriterion(criterion)
            }
        } catch (e: KusUnsupportedCustomerPropertyException){
            KusLog.kusLogError(e.message.toString())
        } catch (e: KusUnsupportedKusCriterionPropertyException){
            KusLog.kusLogError(e.message.toString())
        } catch (e:KusUnsupportedOperatorException){
            KusLog.kusLogError(e.message.toString())
        } catch (e: Exception){
            KusLog.kusLogError("[Chat Assistant Rules] Unknown error evaluating criteria")
        }
        return false
    }

    /**
     * IS_SET and NOT_SET are settled before the property type is read: IS_SET always matches and
     * NOT_SET never does. Only USER_AGENT and LANGUAGE are compared; any other or null type gives
     * false.
     */
    private fun checkSessionCriterion(criterion: KusCriterion): Boolean {
        val property = criterion.sessionProperty
        val value = criterion.value

        if(criterion.operator == KusOperator.IS_SET) return true
        else if(criterion.operator == KusOperator.NOT_SET) return false

        return when (property?.propertyType) {
            KusSessionPropertyType.USER_AGENT ->
                compare(userAgentString, value!!, criterion.operator!!)
            // Criterion values are reduced to language codes through Locale, so one string or a
            // list of strings both work; a device locale of fr_CA and a value of FR both give fr,
            // which EQUALS matches.
            KusSessionPropertyType.LANGUAGE ->
                compare(
                    locale.language,
                    if (value is List<*>) value.map { Locale(it as String).language } else Locale(value as String).language,
                    criterion.operator!!
                )
            else -> return false
        }
    }

    /**
     * A missing operator gives false. A null property value matches only NOT_SET, so a null email
     * with NOT_SET is true and with EQUALS is false. Only String, Int, Double, Boolean and Long
     * values are compared; any other type throws, which the caller logs and treats as false.
     */
    private fun checkCriterion(criterion: KusCriterion, propertyValue: Any?): Boolean {
        val value = criterion.value
        val operator = criterion.operator ?: return false

        // The customer return an empty field so the value will be null.
        if (propertyValue == null) {
            return criterion.operator == KusOperator.NOT_SET
        }
        // In the case propertyValue is not null and the operator is there only to verify if the property is set.
        else if (criterion.operator == KusOperator.IS_SET) return true
        else if (criterion.operator == KusOperator.NOT_SET) return false

        // A set property with a value-comparing operator but no criterion value is reported as an
        // unsupported criterion.
        if (value == null) {
            throw KusUnsupportedKusCriterionPropertyException(value.toString())
        }

        return when (propertyValue) {
            is String -> compare(propertyValue, value, operator)
            is Int -> compare(propertyValue, value, operator)
            is Double -> compare(propertyValue, value, operator)
            is Boolean -> compare(propertyValue, value, operator)
            is Long -> compare(propertyValue, value, operator)
            else -> throw KusUnsupportedCustomerPropertyException(propertyValue.toString())
        }
    }

    /**
     * Maps each customer property type to a customer field; absent nullable fields, such as the
     * conversation counts, return null, which checkCriterion treats as unset. CUSTOM takes the
     * first custom attribute whose name equals the criterion's property name, so duplicate names
     * resolve to the earliest.
     */
    @Throws
    private fun getPropertyValue(property: KusCustomerProperty, customer: KusCurrentCustomer): Any? {
        return when (property.propertyType) {
            KusCustomerPropertyType.ID -> customer.id
            KusCustomerPropertyType.NAME -> customer.name

            KusCustomerPropertyType.COMPANY -> customer.company
            KusCustomerPropertyType.EMAIL -> customer.email
            KusCustomerPropertyType.PHONE -> customer.phone
            KusCustomerPropertyType.SENTIMENT -> customer.sentiment
            KusCustomerPropertyType.CREATED_BY -> customer.createdBy

            KusCustomerPropertyType.SATISFACTION_LEVEL_AVG_SCORE -> customer.avgSatisfactionScore
            KusCustomerPropertyType.SATISFACTION_LEVEL_AVG_RATING -> customer.avgSatisfactionRating

            KusCustomerPropertyType.ACTIVITY_AT -> customer.activityAt
            KusCustomerPropertyType.CREATED_AT -> customer.createdAt
            KusCustomerPropertyType.LAST_MESSAGE_AT -> customer.lastMessageAt
            KusCustomerPropertyType.LAST_MESSAGE_SENT_AT -> customer.lastMessageSentAt
            KusCustomerPropertyType.LAST_OUTBOUND_MSG_SENT_AT -> customer.lastOutboundMsgSentAt
            KusCustomerPropertyType.LAST_SEEN_AT -> customer.lastSeenAt
            KusCustomerPropertyType.SIGNED_UP_AT -> customer.signedUpAt
            KusCustomerPropertyType.LAST_MESSAGE_UNRESPONDED_TO -> customer.lastMessageUnrespondedTo

            KusCustomerPropertyType.CONVERSATION_COUNTS_ALL -> customer.conversationCount?.all
            KusCustomerPropertyType.CONVERSATION_COUNTS_DONE -> customer.conversationCount?.done
            KusCustomerPropertyType.CONVERSATION_COUNTS_OPEN -> customer.conversationCount?.open
            KusCustomerPropertyType.CONVERSATION_COUNTS_SNOOZED -> customer.conversationCount?.snoozed
            KusCustomerPropertyType.CUSTOM ->
                customer.customAttributes?.firstOrNull { it.name == property.name }?.value
        }
    }

    /**
     * A criterion value that is not Comparable, such as a List, fails the first cast with
     * ClassCastException and is retried with the list overload. Any other failure, including one
     * from that retry, is rethrown as KusUnsupportedKusCriterionPropertyException.
     */
    private fun compare(propertyValue: Comparable<*>, criterionValue: Any?, operator: KusOperator): Boolean {
        return try {
            try {
                val cValue = criterionValue as Comparable<Any>
                compareImpl(propertyValue as Comparable<Any>, cValue, operator)

            } catch (e: ClassCastException) {
                compareImpl(propertyValue as Comparable<Any>, criterionValue as List<*>, operator)
            } catch (e: Exception) {
                throw KusUnsupportedKusCriterionPropertyException(criterionValue.toString())
            }
        } catch (e: Exception) {
            throw KusUnsupportedKusCriterionPropertyException(criterionValue.toString())
        }
    }

    /**
     * Strings are lowercased with the default locale before EQUALS, NOT_EQUALS and the contains
     * checks, so "Acme Corp" CONTAINS "acme" is true. LT, LTE, GT and GTE compare the original
     * values, so they stay case-sensitive.
     */
    private fun compareImpl(propertyValue: Comparable<Any>, criterionValue: Comparable<Any>, operator: KusOperator): Boolean {
        val pValue = if (propertyValue is String) propertyValue.lowercase(Locale.getDefault()) as Comparable<Any> else propertyValue
        val cValue = if (criterionValue is String) criterionValue.lowercase(Locale.getDefault()) as Comparable<Any> else  criterionValue
        return when (operator) {
            KusOperator.EQUALS -> pValue == cValue
            KusOperator.NOT_EQUALS -> pValue != cValue
            KusOperator.CONTAINS -> {
                try {
                    pValue.toString().contains(cValue.toString())
                } catch (e: Exception){
                    throw KusUnsupportedOperatorException(operator, propertyValue.toString(), criterionValue.toString())
                }
            }
            KusOperator.NOT_CONTAINS -> {
                try {
                    !pValue.toString().contains(cValue.toString())
                } catch (e: Exception){
                    throw KusUnsupportedOperatorException(operator, propertyValue.toString(), criterionValue.toString())
                }
            }
            KusOperator.LT -> propertyValue < criterionValue
            KusOperator.LTE -> propertyValue <= criterionValue
            KusOperator.GT -> propertyValue > criterionValue
            KusOperator.GTE -> propertyValue >= criterionValue
            else -> throw KusUnsupportedOperatorException(operator, propertyValue.toString(), criterionValue.toString())
        }
    }

    /**
     * IN and NOT_IN test membership after lowercasing strings on both sides, so a property of GOLD
     * is IN [Gold, silver]. CONTAINS_ANY_OF and NOT_CONTAINS_ANY_OF need a string property and
     * match when any element is a substring of it; other operators throw.
     */
    private fun compareImpl(propertyValue: Comparable<Any>, criterionValue: List<*>, operator: KusOperator): Boolean {
        val pValue = if (propertyValue is String) propertyValue.lowercase(Locale.getDefault()) as Comparable<Any> else  propertyValue
        val cValue = criterionValue.map { if (it is String) it.lowercase(Locale.getDefault()) as Comparable<Any> else it }
        return when (operator) {
            KusOperator.IN -> cValue.contains(pValue)
            KusOperator.NOT_IN -> !cValue.contains(pValue)
            KusOperator.CONTAINS_ANY_OF -> {
                if (pValue is String){
                    cValue.any { pValue.contains(it as String)}
                } else throw KusUnsupportedOperatorException(operator, propertyValue.toString(), criterionValue.toString())
            }
            KusOperator.NOT_CONTAINS_ANY_OF -> {
                if (pValue is String){
                    !cValue.any { pValue.contains(it as String)}
                } else throw KusUnsupportedOperatorException(operator, propertyValue.toString(), criterionValue.toString())
            }
            else -> throw KusUnsupportedOperatorException(operator, propertyValue.toString(), criterionValue.toString())
        }
    }
}
