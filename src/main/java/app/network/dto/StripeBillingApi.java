/*
 * Retrofit suspend interface for listing plans and creating checkout and portal sessions under
 * client/. Each method carries a RequestPolicy that resolvePolicy turns into its endpoint
 * contract.
 */
package app.network.dto;

import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface StripeBillingApi {

    /**
     * With only unauthorizedPolicy set, resolvePolicy yields requiresAuth true, GUEST_REPAIR,
     * replay DEFAULT and attachTokenIfPresent false.
     */
    @GET("client/plans")
    @RequestPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    Object fetchPlans(Continuation<? super DirectPlanListResponseDto> continuation);

    /**
     * Both POST methods set ReplayPolicy.NEVER and GUEST_REPAIR_OR_LOGOUT; this one also sends the
     * caller's key in the Idempotency-Key header.
     */
    @POST("client/purchase/stripe/direct-session")
    @RequestPolicy(
            replayPolicy = ReplayPolicy.NEVER,
            unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT
    )
    Object purchaseStripeSession(
            @Header("Idempotency-Key") String idempotencyKey,
            @Body DirectCheckoutSessionRequestDto dto,
            Continuation<? super DirectCheckoutSessionResponseDto> continuation
    );

    @POST("client/purchase/stripe/portal-session")
    @RequestPolicy(
            replayPolicy = ReplayPolicy.NEVER,
            unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT
    )
    Object openStripePortal(
            @Body PortalSessionRequest dto,
            Continuation<? super DirectCheckoutSessionResponseDto> continuation
    );

}
