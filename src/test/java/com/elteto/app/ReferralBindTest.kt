package com.elteto.app

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.data.DefaultProfileRepository
import com.elteto.core.data.DefaultReferralRepository
import com.elteto.core.data.DefaultSubscriptionRepository
import com.elteto.core.data.DefaultTrafficSyncRepository
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.TrafficSyncStore
import com.elteto.testing.BackendStandIn
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferralBindTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStandIn.start()

    @After
    fun stop() = backend.close()

    @Test
    fun aDeepLinkedReferralCodeBindsAndClearsThePendingCode() {
        val deviceId = "device-${UUID.randomUUID()}"
        fun api(token: String?) = NetworkFactory.createApiService(
            networkStateProvider = { DeviceNetworkState.ONLINE },
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, deviceId) },
            baseUrl = backend.baseUrl,
        )
        val api = api(runBlocking { api(null).registerDevice(DeviceRegisterRequest(deviceId = deviceId, appVersion = "2.2.11")).token })
        val preferences = AppPreferencesStore(context)
        runBlocking { preferences.setPendingIncomingReferralCode("friend2024") }
        val service = ReferralBindingService(
            DefaultReferralRepository(api),
            DefaultProfileRepository(api),
            DefaultSubscriptionRepository(api, preferences),
            DefaultTrafficSyncRepository(TrafficSyncStore(context)),
            preferences,
        )
        val model = ReferralBindViewModelFactory(service, "friend2024").create(ReferralBindViewModel::class.java)
        model.submit()
        val deadline = System.currentTimeMillis() + 20_000
        while (!model.uiState.value.isSuccess && model.uiState.value.errorMessage == null) {
            check(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(3, model.uiState.value.successResult?.rewardDays)
        assertNull(runBlocking { preferences.pendingIncomingReferralCode.first() })
    }
}
