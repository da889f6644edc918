/*
 * Declares the Retrofit endpoints for getting plans, opening a Stripe direct checkout session, and
 * creating or fetching a crypto invoice. Each method takes a Continuation, which makes it a Kotlin
 * suspend call, and each carries an EndpointPolicy annotation.
 */
package app.network.dto;

import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PurchaseApi {
    @GET("client/plans")
    @EndpointPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR)
    Object getPlans(@Query("include_lifetime") int includeLifetime, Continuation<? super k7.A_2> continuation);

    /**
     * The caller supplies the Idempotency-Key header, which is sent along with the body. Both POST
     * calls set replayPolicy to NEVER.
     */
    @POST("client/purchase/stripe/direct-session")
    @EndpointPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    Object createDirectCheckoutSession(@Header("Idempotency-Key") String idempotencyKey, @Body DirectCheckoutSessionRequestDto directCheckoutSessionRequestDto, Continuation<? super DirectCheckoutSessionResponseDto> continuation);

    @POST("client/purchase/crypto/invoice")
    @EndpointPolicy(replayPolicy = ReplayPolicy.NEVER, unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    Object createCryptoInvoice(@Header("Idempotency-Key") String idempotencyKey, @Body CryptoInvoiceRequestDto cryptoInvoiceRequestDto, Continuation<? super CryptoInvoiceDto> continuation);

    /**
     * Retrofit places the id into the path, so an id of "abc" requests
     * client/purchase/crypto/invoice/abc.
     */
    @GET("client/purchase/crypto/invoice/{id}")
    @EndpointPolicy(unauthorizedPolicy = UnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT)
    Object getCryptoInvoice(@Path("id") String id, Continuation<? super CryptoInvoiceDto> continuation);
}
