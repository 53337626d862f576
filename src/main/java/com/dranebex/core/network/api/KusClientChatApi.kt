/*
 * Declares the Retrofit endpoints the chat client calls for several tasks: sending messages and
 * attachments, paging through conversations and message history, and marking messages delivered or
 * read. It also covers ending a conversation, filling in its satisfaction form, identifying and
 * describing the customer, and talking to an assistant. Each method is a suspend call whose JSON
 * body is converted to or from the named model types. Every method except uploadAttachmentOnS3
 * throws Retrofit's HttpException on a non-2xx status. That method returns the raw Response, so
 * its caller must inspect the status itself.
 */
package com.dranebex.core.network.api

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusIdentityPostBody
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusAssistantInitNetworkPostBody
import com.dranebex.core.models.chat.KusAssistantMessageNetworkPostBody
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatAttachmentNetworkPostBody
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageNetworkPostBody
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationCreateNetworkPostBody
import com.dranebex.core.models.chat.KusConversationDescribeNetworkPostBody
import com.dranebex.core.models.chat.KusConversationEndNetworkPostBody
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusDeliveredNetworkPostBody
import com.dranebex.core.models.chat.KusMessagePage
import com.dranebex.core.models.chat.KusReadNetworkPostBody
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusUser

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface KusClientChatApi {

    @POST("/c/v2/chat/messages")
    suspend fun postChatMessage(@Body postBody: KusChatMessageNetworkPostBody): KusChatMessage

    /**
     * Shares its URL and verb with markAsRead, so only the body type tells the server which state
     * to set. messageIds fills a single path segment, which leaves the caller to decide how
     * several ids are joined. When the body is omitted, a freshly constructed
     * KusDeliveredNetworkPostBody is sent.
     */
    @PATCH("/c/v1/chat/sessions/{conversationId}/messages/{messageIds}")
    suspend fun markAsDelivered(
        @Path("conversationId") conversationId: String,
        @Path("messageIds") messageIds: String,
        @Body postBody: KusDeliveredNetworkPostBody = KusDeliveredNetworkPostBody()
    )

    /**
     * Pages by page number and count, whereas getChatMessagesBeforeId pages the same URL with a
     * "before" cursor.
     */
    @GET("/c/v2.1/chat/sessions/{conversationId}/messages")
    suspend fun getHistoricChatMessages(
        @Path("conversationId") conversationId: String,
        @Query("page") page: Int,
        @Query("count") count: Int
    ): KusMessagePage

    @GET("/c/v2/chat/sessions/{conversationId}")
    suspend fun getConversationById(@Path("conversationId") conversationId: String): KusConversation

    @PATCH("/c/v2/conversations/{conversationId}")
    suspend fun describeConversation(
        @Path("conversationId") conversationId: String,
        @Body postBody: KusConversationDescribeNetworkPostBody
    ): KusObjectBaseModel

    @PATCH("/c/v1/chat/sessions/{conversationId}/messages/{messageIds}")
    suspend fun markAsRead(
        @Path("conversationId") conversationId: String,
        @Path("messageIds") messageIds: String,
        @Body postBody: KusReadNetworkPostBody = KusReadNetworkPostBody()
    )

    @GET("/c/v2/chat/sessions")
    suspend fun getAllConversations(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): List<KusConversation>

    @GET("/c/v1/chat/customers/current")
    suspend fun getCurrentCustomer(): KusCurrentCustomer

    @POST("/c/v1/identity")
    suspend fun identity(@Body postBody: KusIdentityPostBody): KusIdentifiedCustomer

    @GET("/c/v1/users/{userId}")
    suspend fun getUser(@Path("userId") userId: String): KusUser

    /**
     * Despite the get prefix this is a POST with no body, and it returns the KusSatisfaction for
     * the conversation.
     */
    @POST("/c/v1/chat/sessions/{conversationId}/satisfaction")
    suspend fun getSatisfactionForm(@Path("conversationId") conversationId: String): KusSatisfaction

    @PUT("/c/v2/chat/sessions/{conversationId}")
    suspend fun endConversation(
        @Path("conversationId") conversationId: String,
        @Body postBody: KusConversationEndNetworkPostBody
    ): KusConversation

    /**
     * The fixed include=satisfaction query written into the path is sent along with the
     * substituted id.
     */
    @PUT("/c/v3/chat/satisfaction-responses/{conversationSatisfactionId}?include=satisfaction")
    suspend fun submitSatisfactionForm(
        @Path("conversationSatisfactionId") conversationSatisfactionId: String,
        @Body postBody: KusSatisfactionNetworkPostBody
    ): KusSatisfaction

    @POST("/c/v2/chat/attachments")
    suspend fun postChatAttachment(@Body postBody: KusChatAttachmentNetworkPostBody): KusChatAttachment

    @GET("/c/v2/chat/messages/{messageId}/attachments/{attachmentId}?redirect=false")
    suspend fun getAttachmentDetails(
        @Path("messageId") messageId: String,
        @Path("attachmentId") attachmentId: String
    ): KusChatAttachment

    @Multipart
    @POST
    suspend fun uploadAttachmentOnS3(
        @Url url: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part
    ): Response<Unit>

    /**
     * With encoded=false, Retrofit percent-encodes the timestamp before adding it as the "before"
     * query value.
     */
    @GET("/c/v2.1/chat/sessions/{conversationId}/messages")
    suspend fun getChatMessagesBeforeId(
        @Path("conversationId") conversationId: String,
        @Query(value = "before", encoded = false) timeStamp: String,
        @Query("count") count: Int
    ): KusMessagePage

    @PATCH("/c/v1/customers/current")
    suspend fun describeCustomer(@Body postBody: KusCustomerDescribeAttributes): KusObjectBaseModel

    /**
     * Uses the same URL as getAllConversations but adds active=true by default. Because active
     * comes first, callers must pass page and pageSize by name to leave it at its default.
     */
    @GET("/c/v2/chat/sessions")
    suspend fun getActiveConversations(
        @Query("active") active: Boolean = true,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): List<KusConversation>

    @POST("/c/v1/chat/assistant/init")
    suspend fun getAssistant(@Body postBody: KusAssistantInitNetworkPostBody): KusAssistant

    @POST("/c/v2/chat/assistant/messages")
    suspend fun postAssistantMessage(@Body postBody: KusAssistantMessageNetworkPostBody): KusChatMessage

    /**
     * The parameter named title carries the whole creation body, not just a title string.
     */
    @POST("/c/v2.1/chat/sessions")
    suspend fun createConversation(@Body title: KusConversationCreateNetworkPostBody): KusConversation
}
