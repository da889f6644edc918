/*
 * Declares the back-end HTTP contract as suspend methods. Retrofit builds each request from the
 * verb and path annotation plus the @Query, @Path, @Header, @Body or @Part parameters, and
 * delivers the decoded result through the trailing Continuation. No path starts with a slash, so
 * each one resolves under the base URL: a base ending in /api/ turns client/config into
 * /api/client/config, while /client/config would drop /api/. postSharedNodeProbe is the one method
 * with no fixed path, and an absolute @Url value replaces the base. Every method also carries a
 * RequestPolicy annotation, and attributes it leaves out keep that annotation's defaults.
 */
package app.network.dto;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Контракт клиентского API.
 * Пути задаются **относительно** базового URL.
 */
public interface ClientApi {
    /**
     * This is the only endpoint that sets attachTokenIfPresent = true next to requiresAuth =
     * false. The other five requiresAuth = false methods, which are register, the three email-code
     * calls and renew, set neither attachTokenIfPresent nor replayPolicy. Retrofit always sends
     * product, platform and app_version but leaves out a null build, so build = null yields
     * client/config?product=…&platform=…&app_version=….
     */
    @GET("client/config")
    @RequestPolicy(attachTokenIfPresent = true, requiresAuth = false, unauthorizedPolicy = UnauthorizedPolicy.NONE)
    @NotNull
    Object getConfig(
            @Query("product") @NotNull String product,
            @Query("platform") @NotNull String platform,
            @Query("app_version") @NotNull String appVersion,
            @Query("build") @Nullable String build,
            @NotNull Continuation<? super AppConfigDto> $completion);

    /**
     * getBoostAdSession reads one session by id under this same collection path. The two calls
     * differ in unauthorized policy: GUEST_REPAIR_OR_LOGOUT here and GUEST_REPAIR there.
     */
    @POST("client/boost/ad-sessions")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object createBoostAdSession(
            @Body @NotNull BoostAdSessionCreateRequestDto request,
            @NotNull Continuation<? super BoostAdSessionCreateResponseDto> $completion);

    @GET("client/boost/ad-sessions/{sessionId}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getBoostAdSession(
            @Path("sessionId") @NotNull String sessionId,
            @NotNull Continuation<? super BoostAdSessionStatusResponseDto> $completion);

    /**
     * Sends no body or parameters. It is one of the requests marked replayPolicy = NEVER, together
     * with activation, rewarded-ad events, prompts, reactivation claims, node observations and
     * probes, dedicated-node delete and replace-ip, the diagnostics upload and feedback.
     */
    @POST("client/boost/first-experience/claim")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object claimBoostFirstExperience(@NotNull Continuation<? super BoostClaimResponseDto> $completion);

    @GET("client/boost/state")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getBoostState(@NotNull Continuation<? super BoostStateResponseDto> $completion);

    /**
     * Activation is marked NEVER like the claim above, while the state read just before it uses
     * GUEST_REPAIR.
     */
    @POST("client/boost/activate")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object activateBoost(
            @Body @NotNull BoostActivateRequestDto request,
            @NotNull Continuation<? super BoostActivateResponseDto> $completion);

    /**
     * The Unit result means the caller gets no decoded payload, only completion or a thrown
     * HttpException on a non-2xx status. replayPolicy keeps its default here, unlike the event
     * post below.
     */
    @POST("client/activity")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object postActivity(
            @Body @NotNull ClientActivityRequestDto request,
            @NotNull Continuation<? super Unit> $completion);

    /**
     * Event reports are marked NEVER and return Unit, so nothing from the response body reaches
     * the caller.
     */
    @POST("client/rewarded-ad/events")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object postRewardedAdEvents(
            @Body @NotNull RewardedAdEventRequestDto request,
            @NotNull Continuation<? super Unit> $completion);

    /**
     * Among the boost posts, only ad-session creation is not marked NEVER, and prompts follow the
     * claim and activation.
     */
    @POST("client/boost/prompts")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object postBoostPrompts(
            @Body @NotNull BoostPromptRequestDto request,
            @NotNull Continuation<Object> $completion);

    /**
     * Redeem and the summary consume below both post a DTO with the default replayPolicy. Consume
     * answers with the same MessageResponseDto type as submitServerLatency.
     */
    @POST("client/promo/redeem")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object redeemPromo(
            @Body @NotNull PromoRedeemRequestDto request,
            @NotNull Continuation<? super PromoRedeemResponseDto> $completion);

    @POST("client/promo/summary/consume")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object consumePromoSummary(
            @Body @NotNull PromoSummaryConsumeRequestDto request,
            @NotNull Continuation<? super MessageResponseDto> $completion);

    /**
     * The binding and handoff posts each return their own response DTO. The verification,
     * conversion and reactivation calls below share GrowthMutationResponseDto.
     */
    @POST("client/growth/acceptance/bindings")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object createAcceptanceBinding(
            @Body @NotNull GrowthAcceptanceBindingRequestDto request,
            @NotNull Continuation<? super GrowthAcceptanceBindingResponseDto> $completion);

    @POST("client/growth/acceptance/handoffs")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object createAcceptanceHandoff(
            @Body @NotNull GrowthAcceptanceHandoffRequestDto request,
            @NotNull Continuation<? super GrowthAcceptanceHandoffResponseDto> $completion);

    /**
     * The verification and conversion posts differ only in path and request type. Both keep the
     * default replayPolicy, unlike claimReactivationOffer.
     */
    @POST("client/growth/connection-verifications")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object submitConnectionVerification(
            @Body @NotNull GrowthConnectionVerificationRequestDto request,
            @NotNull Continuation<? super GrowthMutationResponseDto> $completion);

    @POST("client/growth/conversion-attempts")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object submitConversionAttempt(
            @Body @NotNull GrowthConversionAttemptRequestDto request,
            @NotNull Continuation<? super GrowthMutationResponseDto> $completion);

    /**
     * This GET uses GUEST_REPAIR_OR_LOGOUT, unlike getPromoStatus and getReferralStatus, which use
     * GUEST_REPAIR.
     */
    @GET("client/growth/status")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object getGrowthStatus(@NotNull Continuation<? super GrowthStatusResponseDto> $completion);

    /**
     * There is no body, so the offer is named only by the encoded path segment. The claim is
     * marked NEVER.
     */
    @POST("client/growth/reactivation-offers/{offerId}/claim")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object claimReactivationOffer(
            @Path("offerId") @NotNull String offerId,
            @NotNull Continuation<? super GrowthMutationResponseDto> $completion);

    /**
     * Both rewarded-ad reads use GUEST_REPAIR_OR_LOGOUT, whereas the boost ad-session read by id
     * uses GUEST_REPAIR.
     */
    @GET("client/rewarded-ad/eligibility")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object getRewardedAdEligibility(@NotNull Continuation<? super RewardedAdEligibilityDto> $completion);

    @GET("client/rewarded-ad/status/{sessionId}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object getRewardedAdStatus(
            @Path("sessionId") @NotNull String sessionId,
            @NotNull Continuation<? super RewardedAdStatusDto> $completion);

    @GET("client/traffic-state")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getTrafficState(@NotNull Continuation<? super TrafficState> $completion);

    /**
     * The acknowledgement posts a body and returns Unit, with the default replayPolicy.
     */
    @POST("client/welcome-gift/ack")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object acknowledgeWelcomeGift(
            @Body @NotNull WelcomeGiftAckRequestDto request,
            @NotNull Continuation<? super Unit> $completion);

    /**
     * The promo and referral status reads use GUEST_REPAIR, while the referral claim and bind
     * posts below use GUEST_REPAIR_OR_LOGOUT.
     */
    @GET("client/promo/status")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getPromoStatus(@NotNull Continuation<? super PromoStatusResponseDto> $completion);

    @GET("client/referral/status")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getReferralStatus(@NotNull Continuation<? super ReferralStatusDto> $completion);

    @POST("client/referral/claim")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object postReferralClaim(
            @Body @NotNull ReferralClaimRequestDto request,
            @NotNull Continuation<? super ReferralClaimResponse> $completion);

    @POST("client/referral/bind")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object postReferralBind(
            @Body @NotNull ReferralBindRequest request,
            @NotNull Continuation<? super ReferralBindResponseDto> $completion);

    /**
     * format is a required query string. A format of x is sent as client/servers?format=x,
     * percent-encoded if it holds reserved characters.
     */
    @GET("client/servers")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getServers(
            @Query("format") @NotNull String format,
            @NotNull Continuation<? super GroupedServerListResponseDto> $completion);

    /**
     * The ping-target read and the latency post below both sit under client/servers, with
     * GUEST_REPAIR and the default replayPolicy.
     */
    @GET("client/servers/ping")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object pingServers(@NotNull Continuation<? super ServerPingTargetListResponseDto> $completion);

    @POST("client/servers/latency")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object submitServerLatency(
            @Body @NotNull ServerLatencyReportRequestDto request,
            @NotNull Continuation<? super MessageResponseDto> $completion);

    /**
     * This shares the client/config prefix with getConfig but is a separate endpoint. The node id
     * is a path segment, no query is sent, and the default auth attributes apply, whereas
     * getConfig sets requiresAuth = false.
     */
    @GET("client/config/{nodeId}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object getNodeConfig(
            @Path("nodeId") @NotNull String nodeId,
            @NotNull Continuation<? super GroupedServerConfigResponseDto> $completion);

    /**
     * Observations are posted with replayPolicy = NEVER and a Unit result, so the caller learns
     * only whether the call completed.
     */
    @POST("client/node-observations")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object submitNodeObservations(
            @Body @NotNull SharedNodeObservationRequest request,
            @NotNull Continuation<? super Unit> $completion);

    /** Адрес запроса передаётся целиком через {@code url}. */
    @POST
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object postSharedNodeProbe(
            @Url @NotNull String url,
            @Body @NotNull SharedNodeProbeRequest request,
            @NotNull Continuation<? super SharedNodeProbeResponseDto> $completion);

    /**
     * limit is a primitive int and is always sent, while a null cursor is left out. With cursor =
     * null and limit 20, the request is client/messages?limit=20, and a non-null cursor adds
     * cursor=<value>.
     */
    @GET("client/messages")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getMessages(
            @Query("cursor") @Nullable String cursor,
            @Query("limit") int limit,
            @NotNull Continuation<? super MessageListResponseDto> $completion);

    /**
     * Every message endpoint uses GUEST_REPAIR, including the read-all, delete and mark-read
     * calls.
     */
    @POST("client/messages/read-all")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object markAllMessagesRead(@NotNull Continuation<? super Unit> $completion);

    /**
     * GET and DELETE share client/messages/{messageId} and differ only in verb. The GET decodes a
     * Message and the DELETE returns Unit.
     */
    @GET("client/messages/{messageId}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getMessage(
            @Path("messageId") @NotNull String messageId,
            @NotNull Continuation<? super Message> $completion);

    @DELETE("client/messages/{messageId}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object deleteMessage(@Path("messageId") @NotNull String messageId, @NotNull Continuation<? super Unit> $completion);

    @POST("client/messages/{messageId}/read")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object markMessageRead(@Path("messageId") @NotNull String messageId, @NotNull Continuation<? super Unit> $completion);

    /**
     * Connect and disconnect each post their own request type and receive their own response DTO.
     * Both use GUEST_REPAIR_OR_LOGOUT with the default replayPolicy.
     */
    @POST("client/connect")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object connect(
            @Body @NotNull ConnectRequest request,
            @NotNull Continuation<? super ConnectResponseDto> $completion);

    @POST("client/disconnect")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object disconnect(
            @Body @NotNull DisconnectRequest request,
            @NotNull Continuation<? super DisconnectResponseDto> $completion);

    /**
     * getDevices, deleteDevice, updateDevice, deleteAccount and the bind call at the end are the
     * five endpoints whose unauthorizedPolicy is LOGOUT rather than a GUEST_REPAIR variant.
     */
    @GET("client/devices")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.LOGOUT)
    @NotNull
    Object getDevices(@NotNull Continuation<? super DeviceListResponseDto> $completion);

    @DELETE("client/devices/{deviceId}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.LOGOUT)
    @NotNull
    Object deleteDevice(@Path("deviceId") @NotNull String deviceId, @NotNull Continuation<? super Unit> $completion);

    @GET("client/dedicated-nodes")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getDedicatedNodes(@NotNull Continuation<? super DedicatedNodeListResponseDto> $completion);

    @GET("client/dedicated-nodes/regions")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getDedicatedRegions(@NotNull Continuation<? super DedicatedRegionsResponseDto> $completion);

    /**
     * Create, the id-based GET, the DELETE and replace-ip all answer with
     * DedicatedNodeEnvelopeDto. Of the three node mutations, only creation is not marked NEVER.
     */
    @POST("client/dedicated-nodes")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object createDedicatedNode(
            @Body @NotNull CreateDedicatedNodeRequestDto request,
            @NotNull Continuation<? super DedicatedNodeEnvelopeDto> $completion);

    @GET("client/dedicated-nodes/{id}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getDedicatedNode(
            @Path("id") @NotNull String id,
            @NotNull Continuation<? super DedicatedNodeEnvelopeDto> $completion);

    @DELETE("client/dedicated-nodes/{id}")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object deleteDedicatedNode(
            @Path("id") @NotNull String id,
            @NotNull Continuation<? super DedicatedNodeEnvelopeDto> $completion);

    @POST("client/dedicated-nodes/{id}/replace-ip")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object replaceDedicatedNodeIp(
            @Path("id") @NotNull String id,
            @NotNull Continuation<? super DedicatedNodeEnvelopeDto> $completion);

    /**
     * This is a multipart upload. The unnamed MultipartBody.Part carries its own name and headers,
     * and trigger, feedback_id and request_id are named parts. Retrofit skips a null part, so
     * trigger is always present and the other two appear only when non-null.
     */
    @POST("client/diagnostics")
    @Multipart
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object submitDiagnostics(
            @Part @NotNull MultipartBody.Part part,
            @Part("trigger") @NotNull RequestBody trigger,
            @Part("feedback_id") @Nullable RequestBody feedbackId,
            @Part("request_id") @Nullable RequestBody requestId,
            @NotNull Continuation<? super DiagnosticsResponse> $completion);

    /**
     * Accept and decline send only the path id, with no body. Both return a DiagnosticsRequestDto
     * and keep the default replayPolicy.
     */
    @POST("client/diagnostics/requests/{id}/accept")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object acceptDiagnosticsRequest(
            @Path("id") @NotNull String id,
            @NotNull Continuation<? super DiagnosticsRequestDto> $completion);

    @POST("client/diagnostics/requests/{id}/decline")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object declineDiagnosticsRequest(
            @Path("id") @NotNull String id,
            @NotNull Continuation<? super DiagnosticsRequestDto> $completion);

    @GET("client/routing/templates")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getRoutingTemplates(@NotNull Continuation<? super RoutingTemplateListResponseDto> $completion);

    /**
     * This PUT carries both a path id and a body, returns Unit, and uses LOGOUT like the other
     * device endpoints.
     */
    @PUT("client/devices/{deviceId}")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.LOGOUT)
    @NotNull
    Object updateDevice(
            @Path("deviceId") @NotNull String deviceId,
            @Body @NotNull UpdateDeviceRequest updateDeviceRequest,
            @NotNull Continuation<? super Unit> $completion);

    /**
     * This endpoint uses the user/ prefix rather than client/. deleteAccount sends DELETE on this
     * same path under LOGOUT, while this read uses GUEST_REPAIR.
     */
    @GET("user/profile")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object getUserProfile(@NotNull Continuation<? super ProfileResponseDto> $completion);

    @GET("client/communication-preferences")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object getCommunicationPreferences(@NotNull Continuation<? super CommunicationPreferencesDto> $completion);

    /**
     * The PATCH sends the update object and decodes the same CommunicationPreferencesDto type that
     * the GET above returns.
     */
    @PATCH("client/communication-preferences")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object updateCommunicationPreferences(
            @Body @NotNull CommunicationPreferencesUpdate communicationPreferencesUpdate,
            @NotNull Continuation<? super CommunicationPreferencesDto> $completion);

    @DELETE("user/profile")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.LOGOUT)
    @NotNull
    Object deleteAccount(@NotNull Continuation<? super Unit> $completion);

    @POST("user/feedback")
    @RequestPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    @NotNull
    Object submitFeedback(
            @Body @NotNull FeedbackRequestDto request,
            @NotNull Continuation<? super FeedbackResponseDto> $completion);

    /**
     * Registration, the three email-code calls and renewal all set requiresAuth = false with
     * unauthorizedPolicy = NONE. Register returns the same ClientLoginResponseDto as
     * verifyEmailCode and renewClientSession.
     */
    @POST("client/register")
    @RequestPolicy(requiresAuth = false, unauthorizedPolicy = UnauthorizedPolicy.NONE)
    @NotNull
    Object postClientRegister(
            @Body @NotNull DeviceRegisterRequest deviceRegisterRequest,
            @NotNull Continuation<? super ClientLoginResponseDto> $completion);

    /**
     * Request and resend post different request types but share EmailCodeSendResponseDto.
     */
    @POST("auth/request-code")
    @RequestPolicy(requiresAuth = false, unauthorizedPolicy = UnauthorizedPolicy.NONE)
    @NotNull
    Object requestEmailCode(
            @Body @NotNull EmailCodeSendRequest request,
            @NotNull Continuation<? super EmailCodeSendResponseDto> $completion);

    @POST("auth/resend-code")
    @RequestPolicy(requiresAuth = false, unauthorizedPolicy = UnauthorizedPolicy.NONE)
    @NotNull
    Object resendEmailCode(
            @Body @NotNull EmailCodeResendRequest request,
            @NotNull Continuation<? super EmailCodeSendResponseDto> $completion);

    /**
     * The caller passes Authorization explicitly. Retrofit omits the header when the value is
     * null, so verification works with or without it.
     */
    @POST("auth/verify-code")
    @RequestPolicy(requiresAuth = false, unauthorizedPolicy = UnauthorizedPolicy.NONE)
    @NotNull
    Object verifyEmailCode(
            @Body @NotNull EmailCodeVerifyRequestDto request,
            @Header("Authorization") @Nullable String authorization,
            @NotNull Continuation<? super ClientLoginResponseDto> $completion);

    @POST("client/push/register")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    @NotNull
    Object registerPushToken(
            @Body @NotNull PushRegisterRequest request,
            @NotNull Continuation<? super Unit> $completion);

    /**
     * This takes the same nullable Authorization header as verifyEmailCode. Putting the header
     * before the body does not change the request, because Retrofit places each parameter by its
     * annotation, not its position.
     */
    @POST("client/session/renew")
    @RequestPolicy(requiresAuth = false, unauthorizedPolicy = UnauthorizedPolicy.NONE)
    @NotNull
    Object renewClientSession(
            @Header("Authorization") @Nullable String authorization,
            @Body @NotNull SessionRenewRequest request,
            @NotNull Continuation<? super ClientLoginResponseDto> $completion);

    /**
     * Returns Response<ResponseBody>, so Retrofit does not throw on a non-2xx status, unlike the
     * DTO-returning methods. The caller reads the status code and raw body itself.
     */
    @POST("client/revenuecat/bind")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.LOGOUT)
    @NotNull
    Object bindRevenueCat(
            @Body @NotNull RevenueCatBindRequest revenueCatBindRequest,
            @NotNull Continuation<? super Response<ResponseBody>> $completion);
}
