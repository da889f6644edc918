/*
 * Declares the Retrofit interface through which the client reaches its backend: each suspend
 * method maps to one HTTP call whose path resolves against the Retrofit base URL. Each method also
 * carries an EndpointContract annotation, which states per call whether auth is required, which
 * unauthorized policy applies and, for some calls, a replay policy or token attachment. Callers
 * build a request DTO and invoke the method from a coroutine. They then receive the decoded
 * response DTO. Non-2xx statuses surface as exceptions except where the return type is Response.
 * The login-style calls (device register, email code verify and session renew) all return
 * ClientLoginResponseDto.
 */
package com.elteto.core.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Every method is a suspend function, so it must be called from a coroutine. Retrofit generates
 * the implementation, and with a non-Response return type it throws on a non-2xx status instead of
 * returning.
 */
interface EltetoApiService {
    /**
     * Declared as not requiring auth, with policy NONE. It returns the same ClientLoginResponseDto
     * type as verifyEmailCode and renewSession.
     */
    @EndpointContract(requiresAuth = false, unauthorizedPolicy = EndpointUnauthorizedPolicy.NONE)
    @POST("client/register")
    suspend fun registerDevice(@Body body: DeviceRegisterRequest): ClientLoginResponseDto

    @EndpointContract(requiresAuth = false, unauthorizedPolicy = EndpointUnauthorizedPolicy.NONE)
    @POST("auth/request-code")
    suspend fun requestEmailCode(@Body body: EmailCodeSendRequest): EmailCodeSendResponseDto

    /**
     * The growth calls from here through the reactivation claim all declare GUEST_REPAIR_OR_LOGOUT
     * and leave requiresAuth and replayPolicy at the annotation's defaults. The one exception is
     * claimGrowthReactivationOffer, which sets replayPolicy.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @GET("client/growth/status")
    suspend fun getGrowthStatus(): GrowthStatusResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/growth/acceptance/handoffs")
    suspend fun createGrowthAcceptanceHandoff(@Body body: GrowthAcceptanceHandoffRequestDto): GrowthAcceptanceHandoffResponseDto

    /**
     * Retrofit URL-encodes handoffId into the path, so an id such as a/b is sent as a%2Fb rather
     * than as an extra path segment.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @GET("client/growth/acceptance/handoffs/{handoffId}")
    suspend fun getGrowthAcceptanceHandoff(
        @Path("handoffId") handoffId: String
    ): GrowthAcceptanceHandoffResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/growth/acceptance/bindings")
    suspend fun activateGrowthAcceptanceBinding(
        @Body body: GrowthAcceptanceBindingRequestDto
    ): GrowthAcceptanceBindingResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/growth/connection-verifications")
    suspend fun submitGrowthConnectionVerification(
        @Body body: GrowthConnectionVerificationRequestDto
    ): GrowthMutationResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/growth/conversion-attempts")
    suspend fun createGrowthConversionAttempt(@Body body: GrowthConversionAttemptRequestDto): GrowthMutationResponseDto

    /**
     * Unlike the other growth calls, this sets replayPolicy to NEVER. The same setting appears on
     * the boost prompt, boost activation and first-experience claim, rewarded-ad events, node
     * probes and observations, feedback and the diagnostics upload. The offer id travels in the
     * path and there is no request body.
     */
    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/growth/reactivation-offers/{offerId}/claim")
    suspend fun claimGrowthReactivationOffer(@Path("offerId") offerId: String): GrowthMutationResponseDto

    @EndpointContract(attachTokenIfPresent = true, requiresAuth = false, unauthorizedPolicy = EndpointUnauthorizedPolicy.NONE)
    @GET("client/config")
    suspend fun getAppConfig(
        @Query("product") product: String? = null,
        @Query("platform") platform: String? = null,
        @Query("app_version") appVersion: String? = null,
        @Query("build") build: String? = null
    ): AppConfigDto

    /**
     * Authorization is supplied by the caller rather than through the contract. A non-null
     * guestAuthorization is sent exactly as given, and a null one leaves the header off.
     */
    @EndpointContract(requiresAuth = false, unauthorizedPolicy = EndpointUnauthorizedPolicy.NONE)
    @POST("auth/verify-code")
    suspend fun verifyEmailCode(
        @Body body: EmailCodeVerifyRequest,
        @Header("Authorization") guestAuthorization: String? = null
    ): ClientLoginResponseDto

    @EndpointContract(requiresAuth = false, unauthorizedPolicy = EndpointUnauthorizedPolicy.NONE)
    @POST("auth/resend-code")
    suspend fun resendEmailCode(@Body body: EmailCodeResendRequest): EmailCodeSendResponseDto

    /**
     * The Authorization value is mandatory and sent exactly as passed, so the caller must build
     * the complete header value. The contract itself declares no auth requirement.
     */
    @EndpointContract(requiresAuth = false, unauthorizedPolicy = EndpointUnauthorizedPolicy.NONE)
    @POST("client/session/renew")
    suspend fun renewSession(
        @Header("Authorization") authorization: String,
        @Body body: SessionRenewRequest
    ): ClientLoginResponseDto

    /**
     * A Unit return means Retrofit discards any response body. Success is signalled only by the
     * call returning without an exception.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @POST("client/push/register")
    suspend fun registerPushToken(@Body body: PushRegisterRequest)

    /**
     * Returning Response<ResponseBody> keeps non-2xx statuses from throwing. The caller receives
     * the raw status and the unparsed body, and must check isSuccessful and close the body itself.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.LOGOUT)
    @POST("client/revenuecat/bind")
    suspend fun bindRevenueCatIdentity(@Body body: RevenueCatBindRequest): Response<ResponseBody>

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/promo/status")
    suspend fun getPromoStatus(): PromoStatusResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/promo/redeem")
    suspend fun redeemPromo(@Body body: PromoRedeemRequestDto): PromoRedeemResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/promo/summary/consume")
    suspend fun consumePromoSummary(@Body body: PromoSummaryConsumeRequestDto): MessageResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @GET("client/communication-preferences")
    suspend fun getCommunicationPreferences(): CommunicationPreferencesDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @PATCH("client/communication-preferences")
    suspend fun updateCommunicationPreferences(
        @Body body: CommunicationPreferencesUpdateRequestDto
    ): CommunicationPreferencesDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/welcome-gift/ack")
    suspend fun ackWelcomeGift(@Body body: WelcomeGiftAckRequestDto)

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/boost/state")
    suspend fun getBoostState(): BoostStateResponseDto

    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/boost/prompts")
    suspend fun recordBoostPrompt(@Body body: BoostPromptRequestDto): BoostPromptResponseDto

    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/boost/activate")
    suspend fun activateBoost(@Body body: BoostActivateRequestDto): BoostActivateResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/boost/ad-sessions")
    suspend fun createBoostAdSession(@Body body: BoostAdSessionCreateRequestDto): BoostAdSessionCreateResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/boost/ad-sessions/{sessionId}")
    suspend fun getBoostAdSession(
        @Path("sessionId") sessionId: String
    ): BoostAdSessionStatusResponseDto

    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/boost/first-experience/claim")
    suspend fun claimBoostFirstExperience(): BoostClaimResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @GET("client/rewarded-ad/eligibility")
    suspend fun getRewardedAdEligibility(): RewardedAdEligibilityDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @GET("client/rewarded-ad/status/{sessionId}")
    suspend fun getRewardedAdStatus(
        @Path("sessionId") sessionId: String
    ): RewardedAdStatusDto

    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/rewarded-ad/events")
    suspend fun reportRewardedAdEvent(@Body body: RewardedAdEventRequestDto)

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/plans")
    suspend fun getPlans(): PlanListResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/traffic-state")
    suspend fun getTrafficState(): TrafficStateDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("user/profile")
    suspend fun getProfile(): ProfileResponseDto

    /**
     * deleteAccount and the device-management calls below declare LOGOUT rather than a
     * guest-repair policy, as does the RevenueCat bind.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.LOGOUT)
    @DELETE("user/profile")
    suspend fun deleteAccount()

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.LOGOUT)
    @GET("client/devices")
    suspend fun getDevices(): DeviceListResponseDto

    /**
     * PUT with deviceId in the path and the new values in UpdateDeviceRequest. The Unit return
     * drops any response body.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.LOGOUT)
    @PUT("client/devices/{deviceId}")
    suspend fun renameDevice(
        @Path("deviceId") deviceId: String,
        @Body body: UpdateDeviceRequest
    )

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.LOGOUT)
    @DELETE("client/devices/{deviceId}")
    suspend fun deleteDevice(@Path("deviceId") deviceId: String)

    /**
     * format defaults to grouped, so a plain call sends ?format=grouped. Passing another value
     * changes only that query parameter, while the declared return type stays
     * GroupedServerListResponseDto.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/servers")
    suspend fun getGroupedServers(@Query("format") format: String = "grouped"): GroupedServerListResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/servers/ping")
    suspend fun getServerPingTargets(): ServerPingTargetListResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @GET("client/config/{nodeId}")
    suspend fun getServerConfig(@Path("nodeId") nodeId: String): GroupedServerConfigResponseDto

    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST
    suspend fun reportNodeProbe(
        @Url endpoint: String,
        @Body body: SharedNodeProbeRequest
    ): SharedNodeProbeResponseDto

    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/node-observations")
    suspend fun reportNodeObservation(@Body body: SharedNodeObservationRequest)

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @POST("client/servers/latency")
    suspend fun reportServerLatencies(@Body body: ServerLatencyReportRequestDto): MessageResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/connect")
    suspend fun reportConnect(@Body body: ConnectRequest): ConnectResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/disconnect")
    suspend fun reportDisconnect(@Body body: DisconnectRequest): DisconnectResponseDto

    /**
     * The default argument lets callers send a ClientActivityRequestDto built from its own
     * defaults without constructing one.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/activity")
    suspend fun reportClientActivity(
        @Body body: ClientActivityRequestDto = ClientActivityRequestDto()
    )

    /**
     * For the first page, pass a null cursor so the query is omitted. limit is a non-null Int, so
     * it is sent on every call and defaults to 20.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/messages")
    suspend fun getMessages(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20
    ): MessageListResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/messages/{messageId}")
    suspend fun getMessageDetail(@Path("messageId") messageId: String): MessageItemDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @POST("client/messages/{messageId}/read")
    suspend fun markMessageRead(@Path("messageId") messageId: String)

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @POST("client/messages/read-all")
    suspend fun markAllMessagesRead()

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @DELETE("client/messages/{messageId}")
    suspend fun hideMessage(@Path("messageId") messageId: String)

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/referral/status")
    suspend fun getReferralStatus(): ReferralStatusDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/referral/claim")
    suspend fun claimReferral(@Body body: ReferralClaimRequestDto): ReferralClaimResponseDto

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/referral/bind")
    suspend fun bindReferral(@Body body: ReferralBindRequestDto): ReferralBindResponseDto

    @EndpointContract(replayPolicy = EndpointReplayPolicy.NEVER, unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("user/feedback")
    suspend fun submitFeedback(@Body body: FeedbackRequestDto): FeedbackResponseDto

    /**
     * Multipart upload: file is a prebuilt MultipartBody.Part that carries its own part name and
     * filename. The trigger part is sent on every call, while the feedback_id and request_id parts
     * are left out when null.
     */
    @EndpointContract(
        replayPolicy = EndpointReplayPolicy.NEVER,
        unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT
    )
    @Multipart
    @POST("client/diagnostics")
    suspend fun uploadDiagnostics(
        @Part file: MultipartBody.Part,
        @Part("trigger") trigger: RequestBody,
        @Part("feedback_id") feedbackId: RequestBody? = null,
        @Part("request_id") requestId: RequestBody? = null
    ): DiagnosticsUploadResponseDto

    /**
     * The nullable return lets Retrofit hand back null when the response has no body, such as on
     * 204, instead of failing. The decline call below uses the same shape.
     */
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/diagnostics/requests/{id}/accept")
    suspend fun acceptDiagnosticsRequest(
        @Path("id") id: String
    ): DiagnosticsRequestDto?

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @POST("client/diagnostics/requests/{id}/decline")
    suspend fun declineDiagnosticsRequest(
        @Path("id") id: String
    ): DiagnosticsRequestDto?

    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/routing/templates")
    suspend fun getRoutingTemplates(): RoutingTemplateListResponseDto
}
