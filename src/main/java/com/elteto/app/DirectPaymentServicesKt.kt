/*
 * Builds the direct-payment services: a checkout repository that combines a remote checkout data
 * source with the purchase channel guard, and a checkout coordinator. The coordinator gets a
 * refresh gateway that passes profile, traffic and server refreshes to the matching repositories.
 * The remote is created from a companion API service that is derived from the main API service.
 */
@file:JvmName("DirectPaymentServicesKt")

package com.elteto.app

import com.elteto.core.data.ApiDirectCheckoutRemoteDataSource
import com.elteto.core.data.DefaultDirectCheckoutRepository
import com.elteto.core.data.ProfileRepository
import com.elteto.core.data.PurchaseChannelGuard
import com.elteto.core.data.ServerRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.data.TrafficStateRepository
import com.elteto.core.model.ProfileInfo
import com.elteto.core.network.DirectPaymentApiService
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.EltetoApiService

internal fun createDirectPaymentServices(
    apiService: EltetoApiService,
    purchaseChannelGuard: PurchaseChannelGuard,
    profileRepository: ProfileRepository,
    subscriptionRepository: SubscriptionRepository,
    trafficStateRepository: TrafficStateRepository,
    serverRepository: ServerRepository,
): DirectPaymentServices {
    // The companion service is nullable here, so the next step has to handle a missing service.
    val companion = NetworkFactory.createCompanionService(
        apiService,
        DirectPaymentApiService::class.java,
    )
    // Without a companion service, checkout falls back to a remote that reports itself unavailable.
    val remote = companion?.let(::ApiDirectCheckoutRemoteDataSource) ?: UnavailableDirectCheckoutRemote
    return DirectPaymentServices(
        checkoutRepository = DefaultDirectCheckoutRepository(
            remoteDataSource = remote,
            purchaseChannelGuard = purchaseChannelGuard,
        ),
        checkoutCoordinator = DirectCheckoutCoordinator(
            object : DirectCheckoutRefreshGateway {
                // Fetches the profile and syncs it into the subscription repository before
                // returning it, so subscription state already matches the profile the caller
                // receives.
                override suspend fun refreshProfile(): ProfileInfo {
                    val profile = profileRepository.fetchProfile()
                    subscriptionRepository.syncProfile(profile)
                    return profile
                }

                // This method and the next only start a refresh in their repository and return
                // nothing to the coordinator.
                override suspend fun refreshTrafficState() {
                    trafficStateRepository.fetchTrafficState()
                }

                override suspend fun refreshGroupedServers() {
                    serverRepository.refresh()
                }
            }
        ),
    )
}
