/*
 * Checks the JSON adapters of the SDK's own Moshi instance, taken once from an SDK that is started
 * and then stopped. read and write look up the adapter for the reified class, and write keeps
 * nulls so unset fields show as null keys. The tests cover which adapter Moshi picks and how
 * feedback responses unwrap their envelope. They also cover article field mapping, defaults and
 * required fields, and the raw-map and relationship handling of assistant criteria.
 */
package com.dranebex.core.models

import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.dranebex.core.models.kb.KusArticleSurvey
import com.dranebex.core.models.kb.KusExternalDomain
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.models.kb.KusRating
import com.dranebex.core.models.kb.KusRatingValue
import com.dranebex.core.models.kb.KusSuggestedReason
import com.dranebex.test.startSdk
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KusJsonModelsTest {
    /**
     * Stops what startSdk started straight away; only the Moshi instance the SDK built is kept.
     */
    private val moshi: Moshi = startSdk().let { it.stop(); DranebexCore.instance.moshi }

    private inline fun <reified T> read(json: String): T? = moshi.adapter(T::class.java).fromJson(json)

    private inline fun <reified T> write(value: T): String = moshi.adapter(T::class.java).serializeNulls().toJson(value)

    @Test
    fun eachFirstCommitAdapterIsTheOneMoshiUsesForItsClass() {
        listOf(
            KusAssistantAction::class.java, KusAssistantActionInput::class.java, KusAssistantRule::class.java,
            KusCriteria::class.java, KusCriterion::class.java, KusPendingAssistant::class.java, KusRelationships::class.java,
            KusArticleFeedbackPatchBody::class.java, KusArticleFeedbackPostBody::class.java, KusArticleSurvey::class.java,
            KusExternalDomain::class.java, KusKbArticle::class.java, KusKnowledgeBaseConfig::class.java,
            KusRatingValue::class.java, KusSuggestedReason::class.java,
        ).forEach { type ->
            assertEquals("GeneratedJsonAdapter(${type.simpleName}).nullSafe()", moshi.adapter(type).toString())
        }
    }

    @Test
    fun feedbackArrivesInItsEnvelopeWithTheEnvelopesIdAndOtherTypesReadAsNull() {
        // The id comes from the envelope ("fb-1"), not from the attributes' own id ("ignored").
        val feedback = read<KusArticleFeedbackResponse>(
            """{"data":{"type":"article_feedback","id":"fb-1","attributes":{"id":"ignored","rating":"negative","suggestedReasons":["outdated"]}}}"""
        )!!
        assertEquals(KusArticleFeedbackResponse("fb-1", KusRating.NEGATIVE, listOf("outdated"), null), feedback)
        // An envelope whose type is not article_feedback reads as null rather than throwing.
        assertNull(read<KusArticleFeedbackResponse>("""{"data":{"type":"customer","id":"c-1","attributes":{}}}"""))
        // Writing drops the id and the envelope: only the three attributes appear, and the null
        // list stays null.
        assertEquals("""{"rating":"positive","suggestedReasons":null,"writtenFeedback":"ok"}""",
            write(KusArticleFeedbackResponse("fb-2", KusRating.POSITIVE, null, "ok")))
    }

    @Test
    fun articlesMapTheArticleKeyAndKeepDefaultsForAbsentFields() {
        // The "article" key maps to articleId and the unknown "extra" key is skipped. published
        // and scope are absent, so their defaults stay.
        val article = read<KusKbArticle>(
            """{"article":"art-1","title":"T","lang":"en","version":2,"slug":"s","hash":"h","updatedAt":"2026-01-01T00:00:00Z","extra":1}"""
        )!!
        assertEquals("art-1", article.articleId)
        assertEquals(false, article.published)
        assertEquals(KusKbArticle.KBArticleScope.PUBLIC, article.scope)
        // The ISO updatedAt text becomes epoch milliseconds for that instant.
        assertEquals(1_767_225_600_000L, article.updatedAt)
        assertNull(article.id)
        // Output starts with the "article" key, then title, then the absent metaDescription
        // written as null.
        assertTrue(write(article).startsWith("""{"article":"art-1","title":"T","metaDescription":null"""))
        // These three reads must throw JsonDataException. The article lacks title, and the survey
        // and rating value lack or null out a field their adapters require.
        assertThrows(JsonDataException::class.java) { read<KusKbArticle>("""{"article":"a","lang":"en","version":1,"slug":"s","hash":"h"}""") }
        assertThrows(JsonDataException::class.java) { read<KusArticleSurvey>("""{"ratingValues":[]}""") }
        assertThrows(JsonDataException::class.java) { read<KusRatingValue>("""{"value":"positive","text":null}""") }
    }

    @Test
    fun criteriaKeepTheirRawMapsCriteriaReadAndWriteEmptyAndRelationshipsFollowTheirIndexes() {
        // The criterion lists stay raw maps as parsed, and the unknown "x" key is ignored.
        val criteria = read<KusCriteria>("""{"and":[{"property":"customer.name","operator":"equals","value":"A"}],"x":[1]}""")!!
        assertEquals(listOf(mapOf("property" to "customer.name", "operator" to "equals", "value" to "A")), criteria.andCriteriaRawMap)
        assertNull(criteria.orCriteriaRawMap)
        // Reading leaves the typed andCriteria empty; only the raw map is filled.
        assertEquals(emptyList<KusCriterion>(), criteria.andCriteria)
        // Writing emits the raw-map keys and the typed lists under their own names, with nulls
        // kept.
        assertEquals("""{"and":null,"or":null,"andCriteria":null,"orCriteria":[]}""", write(KusCriteria(null, null, null, mutableListOf())))

        // A criterion reads as the default one and writes as {}, so this adapter neither reads nor
        // writes operator and value.
        assertEquals(KusCriterion(), read<KusCriterion>("""{"operator":"equals","value":1}"""))
        assertEquals("{}", write(KusCriterion(operator = KusOperator.EQUALS, value = 1)))

        // Each known relationship is read through its data object's id. The unknown "other" key is
        // ignored, and the absent customer stays null.
        val relationships = read<KusRelationships>("""{"kb":{"data":{"type":"kb","id":"kb-1"}},"lastMessageUnrespondedTo":{"data":{"type":"message","id":"m-1"}},"other":{}}""")!!
        assertEquals("kb-1", relationships.kb!!.data!!.id)
        assertEquals("m-1", relationships.lastMessageUnrespondedTo!!.data!!.id)
        assertNull(relationships.customer)
        // Pending assistant fields are written in this order, with nulls kept.
        assertEquals("""{"assistant":"a-1","startDialog":null,"isProactive":null}""", write(KusPendingAssistant("a-1", null, null)))
    }
}
