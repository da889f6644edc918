/*
 * Fetches the profile on the IO dispatcher, passes the response's access data to the optional
 * traffic sync repository under the session captured for that request, then maps it to the domain
 * profile and hands it to a listener. Account deletion is a plain forwarded call on the same
 * dispatcher.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.ProfileInfo
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toAuthoritativeAccessSnapshot
import com.elteto.core.network.toDomain
import kotlinx.coroutines.withContext

class DefaultProfileRepository(
	private val apiService: EltetoApiService,
	private val dispatchers: AppDispatchers = AppDispatchers(),
	private val trafficSyncRepository: TrafficSyncRepository? = null,
	private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
	private val onProfileFetched: (ProfileInfo) -> Unit = {},
) : ProfileRepository {
	override suspend fun fetchProfile(): ProfileInfo = withContext(dispatchers.io) {
	    val requestSession = sessionSnapshotProvider.captureSession()
	    val response = apiService.getProfile()
	    // This check runs after the response arrives but before the traffic sync, so it sits
	    // between the request and any state change.
	    sessionSnapshotProvider.requireCurrentSession(requestSession)
	    // When no session was captured, the access data is skipped and only the profile is
	    // returned.
	    requestSession?.let { session ->
	        trafficSyncRepository?.applyAuthoritativeAccess(
	            response.toAuthoritativeAccessSnapshot(),
	            session,
	        )
	    }
	    response.toDomain().also { profile ->
	        // A failing listener must not fail the fetch.
	        runCatching { onProfileFetched(profile) }
	    }
	}

	override suspend fun deleteAccount() {
		withContext(dispatchers.io) {
			apiService.deleteAccount()
		}
	}
}
