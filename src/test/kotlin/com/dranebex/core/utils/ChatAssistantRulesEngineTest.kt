package com.dranebex.core.utils

import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusAssistantAction
import com.dranebex.core.models.KusAssistantActionInput
import com.dranebex.core.models.KusAssistantRule
import com.dranebex.core.models.KusCriteria
import com.dranebex.core.models.KusPendingAssistant
import com.dranebex.core.models.chat.KusConversationCount
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.chat.KusCustomAttribute
import com.dranebex.stubs.KusPubnubStandIn
import com.dranebex.test.call
import com.dranebex.test.jwt
import com.dranebex.test.startSdk
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatAssistantRulesEngineTest {
    /**
     * The session's language comes from this locale and its userAgent from this string; the
     * session tests compare against both.
     */
    private val engine = ChatAssistantRulesEngine(Locale("en", "US"), "com.dranebex.core/2.9.5 (Pixel 8; android 15;)")

    /**
     * Fixture customer: phone is null for the not-set cases, and the three custom attributes are a
     * string, a number and a map, the map being an unsupported type.
     */
    private val anna = KusCurrentCustomer(
        id = "cust-anna", rawJson = null, activityAt = null, createdAt = 1_762_074_000_000L, lastMessageAt = null,
        lastMessageSeenAt = null, lastMessageSentAt = null, lastOutboundMsgSentAt = null, lastSeenAt = null, signedUpAt = null,
        avgSatisfactionRating = null, avgSatisfactionScore = 4.5, conversationCount = KusConversationCount(3, 2, 1, 0),
        name = "Anna Berg", email = "anna@calibrate.example", phone = null, sentiment = "positive",
        customAttributes = listOf(KusCustomAttribute("plan", "vip"), KusCustomAttribute("seats", 12.0), KusCustomAttribute("tags", mapOf("a" to 1))),
        company = "Calibrate",
    )

    /**
     * Builds a criterion map. When value is null the "value" key is left out entirely, which gives
     * the no-value case tested later.
     */
    private fun c(property: String, operator: String, value: Any? = null): Map<String, Any> =
        mapOf("property" to property, "operator" to operator) + (value?.let { mapOf("value" to it) } ?: emptyMap())

    /**
     * The assistant name serves as both rule id and name and as the single action's pending
     * assistant, so the picked name shows which rule won.
     */
    private fun rule(assistant: String, and: List<Map<String, Any>>? = null, or: List<Map<String, Any>>? = null) = KusAssistantRule(
        assistant, assistant, KusCriteria(and, or),
        listOf(KusAssistantAction(KusAssistantActionInput(KusPendingAssistant(assistant, null, null)))),
    )

    /**
     * Returns null when no rule matches, or when the winning rule's action carries no input or
     * assistant.
     */
    private fun pick(vararg rules: KusAssistantRule, customer: KusCurrentCustomer? = anna) =
        engine.getChatAssistantAction(customer, rules.toList())?.input?.pendingAssistant?.assistant

    /**
     * Wraps the criteria as the and-list of one rule named "yes"; true exactly when the engine
     * picks that rule.
     */
    private fun matches(vararg criteria: Map<String, Any>, customer: KusCurrentCustomer? = anna) =
        pick(rule("yes", and = criteria.toList()), customer = customer) == "yes"

    @Test
    fun theStandInsRulesAndCustomerPickTheActiveAssistant() {
        // PubNub starts first so that its origin can go into the SDK settings.
        val pubnub = KusPubnubStandIn().start()
        val backend = startSdk(pubnubOrigin = pubnub.origin)
        val provider = DranebexCore.instance.kusChatProvider()
        // The initial messages come back as a single message whose body is the greeting of the
        // assistant the rules chose.
        fun opening() = call { provider.getInitialMessages() }.dataOrNull!!.single().body

        call { provider.logIn(jwt("""{"externalId":"anna-1"}""")) }
        assertEquals("Welcome back! Your concierge is here.", opening())

        // Changing the stored plan to free changes which greeting is chosen on the next fetch.
        backend.customers.first { it["id"] == "cust-anna" }["custom"] = mapOf("plan" to "free")
        assertEquals("Hi! I am Helper. What can I do for you?", opening())

        // Creating a conversation changes the greeting again.
        call { provider.createConversation(listOf("Hello"), emptyList()) }
        assertEquals("Let us pick up where we left off.", opening())

        // overrideAssistant brings back the first greeting regardless of the customer's plan.
        call { provider.overrideAssistant("assistant-vip") }
        assertEquals("Welcome back! Your concierge is here.", opening())
        provider.logOut()
        backend.stop()
        pubnub.stop()
    }

    @Test
    fun theCustomerComesFromItsEnvelopeWithRelationshipsAndCustomAttributes() {
        startSdk().stop()
        // The relationships supply createdBy and lastMessageUnrespondedTo as bare ids, and
        // "custom" becomes a list of KusCustomAttribute.
        val envelope = """{"data":{"type":"customer","id":"cust-7","attributes":{"name":"Lee","createdAt":"2026-01-02T03:04:05Z",
            "custom":{"plan":"pro"}},"relationships":{"createdBy":{"data":{"type":"user","id":"user-2"}},
            "lastMessageUnrespondedTo":{"data":{"type":"message","id":"msg-9"}}}}}"""
        val customer = DranebexCore.instance.moshi.adapter(KusCurrentCustomer::class.java).fromJson(envelope)!!

        assertEquals("cust-7", customer.id)
        assertEquals("user-2", customer.createdBy)
        assertEquals("msg-9", customer.lastMessageUnrespondedTo)
        assertEquals(listOf(KusCustomAttribute("plan", "pro")), customer.customAttributes)
        // The ISO-8601 createdAt string is parsed to epoch milliseconds.
        assertEquals(1_767_323_045_000L, customer.createdAt)
        // Both the relationship id and the custom attribute of the parsed customer work as
        // criterion properties.
        assertEquals(true, matches(c("customer.createdBy", "equals", "user-2"), c("customer.custom.plan", "in", listOf("pro")), customer = customer))
    }

    @Test
    fun andListsNeedEveryCriterionOrListsAnyAndTheFirstMatchingRuleWins() {
        val name = c("customer.name", "equals", "Anna Berg")
        val wrongEmail = c("customer.email", "equals", "lee@example.com")
        assertEquals("both", pick(rule("both", and = listOf(name, c("customer.company", "equals", "Calibrate")))))
        assertNull(pick(rule("one", and = listOf(name, wrongEmail))))
        assertEquals("any", pick(rule("any", or = listOf(wrongEmail, name))))
        assertNull(pick(rule("none", or = listOf(wrongEmail))))
        // With both lists present, the rule needs every and-criterion plus at least one
        // or-criterion.
        assertEquals("andOr", pick(rule("andOr", and = listOf(name), or = listOf(wrongEmail, c("customer.sentiment", "equals", "positive")))))
        // Rules are tried in order and the first match wins; a rule with no criteria lists matches
        // anyone.
        assertEquals("first", pick(rule("first", and = listOf(name)), rule("second")))
        assertEquals("second", pick(rule("first", and = listOf(wrongEmail)), rule("second")))
        // A rule with null criteria and null actions yields no action.
        assertNull(engine.getChatAssistantAction(anna, listOf(KusAssistantRule("r", "r", null, null))))
        // A matching rule with an empty action list still yields null.
        assertNull(engine.getChatAssistantAction(anna, listOf(rule("empty", and = listOf(name)).copy(actions = emptyList()))))
    }

    @Test
    fun aCriterionWithNeitherPropertyFailsItsRule() {
        // An unknown property fails its rule even inside an or-list whose other criterion would
        // match.
        assertNull(pick(rule("x", or = listOf(c("device.model", "equals", "Pixel"), c("customer.name", "equals", "Anna Berg")))))
        assertNull(pick(rule("x", and = listOf(c("shoeSize", "gt", 3.0)))))
    }

    @Test
    fun missingCustomerValuesOnlySatisfyNotSet() {
        // A null phone counts as unset, so only not_set matches; the negated operators do not
        // match either.
        assertEquals(true, matches(c("customer.phone", "not_set")))
        assertEquals(false, matches(c("customer.phone", "not_equals", "+1")))
        assertEquals(false, matches(c("customer.phone", "not_in", listOf("+1"))))
        assertEquals(true, matches(c("customer.email", "is_set")))
        assertEquals(false, matches(c("customer.email", "not_set")))
        // With no customer, every customer property is unset.
        assertEquals(false, matches(c("customer.name", "equals", "Anna Berg"), customer = null))
        // A criterion without a value fails even though the property is set.
        assertEquals(false, matches(c("customer.name", "equals")))
    }

    @Test
    fun sessionPropertiesAreAlwaysSetAndCompareLanguageAndUserAgent() {
        assertEquals(true, matches(c("session.language", "is_set")))
        assertEquals(false, matches(c("session.userAgent", "not_set")))
        // The language comparison ignores case, so "EN" equals the locale's "en".
        assertEquals(true, matches(c("session.language", "equals", "EN")))
        assertEquals(false, matches(c("session.language", "equals", "fr")))
        assertEquals(true, matches(c("session.userAgent", "contains", "android 15")))
        // Session properties match even when there is no customer.
        assertEquals(true, matches(c("session.language", "equals", "en"), customer = null))
    }

    @Test
    fun equalityAndContainmentIgnoreCaseWhileOrderingDoesNot() {
        assertEquals(true, matches(c("customer.name", "equals", "anna berg")))
        assertEquals(true, matches(c("customer.email", "contains", "@CALIBRATE")))
        assertEquals(false, matches(c("customer.email", "not_contains", "Calibrate")))
        // Ordering compares case-sensitively: "Anna Berg" is less than "anna" because uppercase
        // 'A' sorts before lowercase 'a'.
        assertEquals(true, matches(c("customer.name", "lt", "anna")))
        // avgScore reads the customer's score of 4.5, and gte includes equality.
        assertEquals(true, matches(c("customer.satisfactionLevel.avgScore", "gte", 4.5)))
        assertEquals(false, matches(c("customer.satisfactionLevel.avgScore", "lt", 4.0)))
        // Criterion numbers are Doubles, yet they compare by value with the customer's integer
        // counts and Long timestamps.
        assertEquals(true, matches(c("customer.conversationCounts.open", "gt", 0.0)))
        assertEquals(true, matches(c("customer.createdAt", "lt", 1.8e12)))
    }

    @Test
    fun listOperatorsMatchMembersAndSubstrings() {
        // in matches any list member, ignoring case: "positive" matches "Positive".
        assertEquals(true, matches(c("customer.sentiment", "in", listOf("Positive", "neutral"))))
        assertEquals(false, matches(c("customer.sentiment", "not_in", listOf("positive"))))
        // The integer count 3 matches the Double 3.0 in the list.
        assertEquals(true, matches(c("customer.conversationCounts.all", "in", listOf(3.0, 4.0))))
        assertEquals(true, matches(c("customer.email", "contains_any_of", listOf("@example.com", "@calibrate"))))
        assertEquals(false, matches(c("customer.email", "not_contains_any_of", listOf("anna"))))
        // contains_any_of does not apply to a numeric property.
        assertEquals(false, matches(c("customer.conversationCounts.all", "contains_any_of", listOf(3.0))))
    }

    @Test
    fun customAttributesAreReadByName() {
        // Custom attributes are addressed as customer.custom.<name>; the string value compares
        // case-insensitively, so "VIP" matches "vip".
        assertEquals(true, matches(c("customer.custom.plan", "equals", "VIP")))
        assertEquals(true, matches(c("customer.custom.seats", "gt", 10.0)))
        // An attribute the customer lacks counts as unset.
        assertEquals(true, matches(c("customer.custom.region", "not_set")))
    }

    @Test
    fun unsupportedTypesAndOperatorsAreLoggedAsNoMatch() {
        // In turn: a map-valued attribute, in with a non-list value, gt with a list, a map as
        // value, a number against a string, and an unknown operator; each one yields no match.
        assertEquals(false, matches(c("customer.custom.tags", "equals", "a")))
        assertEquals(false, matches(c("customer.name", "in", "Anna")))
        assertEquals(false, matches(c("customer.name", "gt", listOf("a"))))
        assertEquals(false, matches(c("customer.name", "equals", mapOf("first" to "Anna"))))
        assertEquals(false, matches(c("customer.conversationCounts.all", "gt", "two")))
        assertEquals(false, matches(c("customer.name", "sounds_like", "Ana")))
    }
}
