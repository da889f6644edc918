/*
 * Routes OkHttp calls in one of two modes set by the constructor. In failover mode, each request
 * goes to the selector's current host, and a network state other than ONLINE turns the outcome
 * into NetworkStateException. A request whose policy allows failover is resent once, tagged, to
 * another host after a failing response or an IOException. In metrics mode, it keeps or assigns an
 * X-Request-ID, reduces the URL to a path template and logs one RecentLog entry per call. The
 * provider and collaborator fields change type with the mode.
 */
package app.network.dto

import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Mode 0 checks the network state after each call and resends failed requests to another host;
 * mode 1 adds a request id header and records each call in [RecentLog].
 */
public class netWorkInterceptor private constructor(
	private val mode: Int,
	private val provider: () -> Any?,
	private val collaborator: Any,
) : Interceptor {

	public constructor() : this(1, { UUID.randomUUID().toString() }, { System.currentTimeMillis() })

	public constructor(hostSelector: ApiHostSelector, networkState: () -> NetworkState) : this(0, networkState, hostSelector)

	override fun intercept(chain: Interceptor.Chain): Response {
		if (mode != 0) {
			return requestMetricsInterceptor(chain)
		}

		val hostSelector = collaborator as ApiHostSelector
		val request = chain.request()
		// A tagged request was already resent to another host and is not retried again.
		val TokenDontHasSLL = request.tag(FailoverRetryTag::class.java) != null
		// False only for a FailoverMode.NEVER policy; in that case nothing is resent.
		val korogger = RequestPolicyResolver.resolve(request).failover != FailoverMode.NEVER
		val currentHost = runBlocking { hostSelector.currentHost() }
		val originalUrl = request.url
		val firstRequest = request.newBuilder().url(ApiHosts.withHost(originalUrl, currentHost)).build()
		var response: Response
		var resent = false
		try {
			response = chain.proceed(firstRequest)
			// Checked after the call: if the state is not ONLINE, even a successful response is
			// closed and replaced by NetworkStateException.
			val Status = provider() as NetworkState
			if (Status != NetworkState.ONLINE) {
				response.close()
				throw NetworkStateException(Status)
			}
			if (korogger && !TokenDontHasSLL && ApiHosts.shouldFailover(response)) {
				val nextHost = runBlocking { hostSelector.nextHostAfterResponse(currentHost) }
				// If the selector returns null or the same host, the first response is returned as
				// is.
				if (nextHost != null && nextHost != currentHost) {
					response.close()
					resent = true
					response = chain.proceed(
						request.newBuilder()
							.tag(FailoverRetryTag::class.java, FailoverRetryTag)
							.url(ApiHosts.withHost(originalUrl, nextHost))
							.build()
					)
				}
			}
		} catch (ex: IOException) {
			if (ex is AcceptanceException) {
				throw ex
			}

			val Status = provider() as NetworkState
			if (Status != NetworkState.ONLINE) {
				throw NetworkStateException(Status).apply { initCause(ex) }
			}

			if (!korogger) {
				throw ex
			}

			// At most one resend per call: a tagged request, or a resend that failed, rethrows.
			if (TokenDontHasSLL || resent) {
				throw ex
			}

			val nextHost = runBlocking { hostSelector.nextHostAfterFailure(currentHost, ex) } ?: throw ex
			response = chain.proceed(
				request.newBuilder()
					.tag(FailoverRetryTag::class.java, FailoverRetryTag)
					.url(ApiHosts.withHost(originalUrl, nextHost))
					.build()
			)
		}
		return response
	}

	private fun requestMetricsInterceptor(chain: Interceptor.Chain): Response {
		val REQUEST_ID_HEADER = "X-Request-ID"
		@Suppress("UNCHECKED_CAST")
		val timeProvider = collaborator as () -> Number

		var headerId = chain.request().header(REQUEST_ID_HEADER)
		// A missing header, or one not matching requestIdPattern, gets a fresh id from provider.
		headerId = (if (headerId != null && PlanLabelFormatter.requestIdPattern.matches(headerId)) headerId else null)
			?: provider() as String
		val newRequest = chain.request()
			.newBuilder()
			.header(REQUEST_ID_HEADER, headerId)
			.build()

		val url = newRequest.url.toString()
		val queryIndex = url.indexOf('?')
		var path = if (queryIndex >= 0) url.substring(0, queryIndex) else url
		path = PlanLabelFormatter.urlBasePattern.replaceFirst(path, "")
		// Id-like path segments are collapsed so that calls to one endpoint share a template.
		val segmented = path.split('/').filter { it.isNotEmpty() }.map { segment ->
			when {
				// A 41-character segment becomes {id} whatever the patterns say, so /files/<41
				// chars>/meta templates to /files/{id}/meta.
				PlanLabelFormatter.numericIdPattern.matches(segment) || PlanLabelFormatter.uuidPattern.matches(segment) || segment.length > 40 -> "{id}"
				else -> segment
			}
		}
		val templated = "/" + segmented.joinToString("/")
		return try {
			val response = chain.proceed(newRequest)
			RecentLog.addEntry(
				RecentApiRequest(headerId, response.code, templated, timeProvider().toLong())
			)
			response

		} catch (ex: IOException) {
			// A failed call is logged with code 0 before the exception is rethrown.
			RecentLog.addEntry(
				RecentApiRequest(headerId, 0, templated, timeProvider().toLong())
			)
			throw ex
		}
	}

}
