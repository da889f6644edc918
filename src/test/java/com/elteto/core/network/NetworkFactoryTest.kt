/*
 * Checks the Retrofit service built by NetworkFactory against small local HttpServers: JSON
 * decoding, bearer headers, renew and replay on 401, error-body mapping and failover between base
 * URLs. serve starts a server whose handler records each API call's Authorization header in auths
 * and answers with the route the test passes. api builds the service over an ApiBaseUrlManager
 * with the given URLs as candidates and a snapshot that always carries the token old, so any other
 * header value must come from renewal.
 */
package com.elteto.core.network

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class NetworkFactoryTest {
    /**
     * Every server started by serve is kept here so stop() shuts it down after each test.
     */
    private val servers = mutableListOf<HttpServer>()
    /**
     * Written from the server's handler threads and read by the test thread, hence a thread-safe
     * list.
     */
    private val auths = CopyOnWriteArrayList<String?>()

    @After
    fun stop() = servers.forEach { it.stop(0) }

    /** A server on 127.0.0.1 that answers the ping with 200 and every API call with [route]. */
    private fun serve(route: (auth: String?) -> Pair<Int, String>): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val auth = exchange.requestHeaders.getFirst("Authorization")
            // The ping is answered without recording, so auths lists only real API calls.
            val (code, body) = if (exchange.requestURI.path == "/api/v1/ping") {
                200 to "{}"
            } else {
                auths += auth
                route(auth)
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        servers += server
        return "http://127.0.0.1:${server.address.port}"
    }

    /**
     * Candidates are added in the order given, index as each one's position, and the first URL is
     * the starting base URL.
     */
    private fun api(vararg baseUrls: String, renew: SessionRenewHandler? = null): Pair<EltetoApiService, ApiBaseUrlManager> {
        val manager = ApiBaseUrlManager(
            builtInCandidates = baseUrls.mapIndexed { index, url -> ApiBaseUrlCandidate(url, index, "test", true) },
        )
        val service = NetworkFactory.createApiService(
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.AUTHENTICATED, "old", 1L, "user-1") },
            baseUrl = baseUrls.first(),
            apiBaseUrlManager = manager,
            sessionRenewHandler = renew,
        )
        return service to manager
    }

    @Test
    fun profileCallDecodesIntoItsDtoAndKeepsTheRawJson() = runBlocking {
        val base = serve { 200 to """{"user":{"id":"u1","email":"a@b.c","status":"active"},"welcome_gift":{"campaign_id":"wg1","days":3}}""" }
        val profile = api(base).first.getProfile()
        assertEquals("a@b.c", profile.user?.email)
        assertEquals(WelcomeGiftDto(campaignId = "wg1", days = 3), profile.welcomeGift)
        assertTrue(profile.rawJson!!.getValue("welcome_gift").jsonObject.containsKey("campaign_id"))
        // One call, sent with the snapshot's token.
        assertEquals(listOf("Bearer old"), auths)
    }

    @Test
    fun expiredTokenIsRenewedThenReplayedUnlessTheEndpointForbidsReplay() = runBlocking {
        // Only the renewed token is accepted; the old one gets a 401 with an expired-token error.
        val base = serve { auth -> if (auth == "Bearer new") 200 to "{}" else 401 to """{"error":"invalid or expired token"}""" }
        var renewals = 0
        val service = api(base, renew = object : SessionRenewHandler {
            override suspend fun renew(requestSession: RequestSessionSnapshot): SessionRenewOutcome {
                renewals++
                return SessionRenewOutcome.Renewed("new")
            }
        }).first
        service.getProfile()
        // The first attempt with old fails, the renewed token new succeeds, and the call returns
        // normally.
        assertEquals(listOf("Bearer old", "Bearer new"), auths)

        // A claim is never replayed: the session is renewed, but the caller gets the 401.
        auths.clear()
        val error = runCatching { service.claimGrowthReactivationOffer("offer-1") }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        // Only one request was sent, so the claim was not retried with new.
        assertEquals(listOf("Bearer old"), auths)
        // Both calls triggered a renewal, one for the profile and one for the claim.
        assertEquals(2, renewals)
    }

    @Test
    fun errorBodyIsMappedToBackendApiException() = runBlocking {
        val base = serve { 409 to """{"error":"connection ownership mismatch","code":"CONNECTION_OWNERSHIP_MISMATCH","retry_after":7}""" }
        val error = runCatching { api(base).first.getProfile() }.exceptionOrNull()!!.toBackendApiException()
        error as BackendApiException
        assertEquals(409, error.statusCode)
        // retry_after 7 in the body becomes 7 seconds.
        assertEquals(7L, error.retryAfterSeconds)
        // The code field CONNECTION_OWNERSHIP_MISMATCH is what this check reads.
        assertTrue(error.isConnectionOwnershipMismatch())
    }

    @Test
    fun callsFailOverFromADeadBaseUrlToALiveOne() = runBlocking {
        val first = serve { 200 to "{}" }
        val second = serve { 200 to "{}" }
        val (service, manager) = api(first, second)
        val switches = CopyOnWriteArrayList<ApiBaseUrlSwitch>()
        manager.switchListener = { switches += it }
        service.getProfile()
        // The first candidate stays in use while it answers.
        assertEquals(first, manager.currentBaseUrlSnapshot())

        // removeAt keeps stop() from stopping this server a second time.
        servers.removeAt(0).stop(0)
        service.getProfile()
        assertEquals(second, manager.currentBaseUrlSnapshot())
        // Exactly one switch, from candidate 0 to 1, recorded with the timeout reason.
        assertEquals(listOf(ApiBaseUrlSwitch(0, 1, API_SWITCH_REASON_TIMEOUT)), switches)
    }
}
