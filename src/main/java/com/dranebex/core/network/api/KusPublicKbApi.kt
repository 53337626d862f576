/*
 * Declares the Retrofit endpoints for the public knowledge base. They fetch articles and
 * categories by language and knowledge base id, search articles, and load a knowledge base's
 * settings. Feedback is created with submitArticleFeedback and later changed through
 * updateArticleFeedback, which addresses an existing feedback entry by its id. Every call is a
 * suspend function that returns the converted model or throws HttpException on a non-2xx status.
 */
package com.dranebex.core.network.api

import com.dranebex.core.models.kb.KusArticleFeedbackPatchBody
import com.dranebex.core.models.kb.KusArticleFeedbackPostBody
import com.dranebex.core.models.kb.KusArticleFeedbackResponse
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface KusPublicKbApi {

    @GET("/p/v3/kb/articles/{articleId}")
    suspend fun getArticle(
        @Path("articleId") articleId: String,
        @Query("lang") lang: String,
        @Query("knowledgeBaseId") knowledgeBaseId: String
    ): KusKbArticle

    @GET("/p/v3/kb/categories/root")
    suspend fun getRootCategory(
        @Query("lang") lang: String,
        @Query("knowledgeBaseId") knowledgeBaseId: String
    ): KusKbCategory

    /**
     * includeChildren defaults to true, so the children after the first skip are returned unless
     * turned off.
     */
    @GET("/p/v3/kb/categories/{categoryId}")
    suspend fun getCategory(
        @Path("categoryId") categoryId: String,
        @Query("skip") skip: Int,
        @Query("lang") lang: String,
        @Query("knowledgeBaseId") knowledgeBaseId: String,
        @Query("includeChildren") includeChildren: Boolean = true,
    ): KusKbCategory

    /**
     * page and pageSize are nullable, and Retrofit leaves a null query parameter out of the URL
     * entirely.
     */
    @GET("/p/v3/kb/articles/search")
    suspend fun searchArticles(
        @Query("term") term: String,
        @Query("lang") lang: String,
        @Query("knowledgeBaseId") knowledgeBaseId: String,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?
    ): List<KusKbArticle>

    /**
     * lang is optional here and is dropped from the URL when null, unlike in
     * updateArticleFeedback, where it is required.
     */
    @POST("/p/v1/kb/articles/{articleId}/feedback")
    suspend fun submitArticleFeedback(
        @Path("articleId") articleId: String,
        @Query("lang") lang: String?,
        @Body postBody: KusArticleFeedbackPostBody
    ): KusArticleFeedbackResponse

    @PATCH("/p/v1/kb/articles/{articleId}/feedback/{feedbackId}")
    suspend fun updateArticleFeedback(
        @Path("articleId") articleId: String,
        @Path("feedbackId") feedbackId: String,
        @Query("lang") lang: String,
        @Body patchBody: KusArticleFeedbackPatchBody
    ): KusArticleFeedbackResponse

    /**
     * The chat=true query is fixed in the path and is always sent with the knowledge base id.
     */
    @GET("/p/v1/kb/knowledge-bases/{kbId}?chat=true")
    suspend fun getKnowledgeBaseSettings(
        @Path("kbId") knowledgeBaseId: String
    ): KusKnowledgeBaseConfig
}
