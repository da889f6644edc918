package com.elteto.app

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.data.DefaultProfileRepository
import com.elteto.core.data.DefaultPromoRepository
import com.elteto.core.data.DefaultServerRepository
import com.elteto.core.data.DefaultSubscriptionRepository
import com.elteto.core.data.DefaultTrafficStateRepository
import com.elteto.core.data.PurchaseChannelGuard
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.GroupedServerCacheStore
import com.elteto.testing.BackendStandIn
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaidPlansTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStandIn.start()

    @After
    fun stop() = backend.close()

    private fun guestApi(): EltetoApiService {
        val deviceId = "device-${UUID.randomUUID()}"
        fun api(token: String?) = NetworkFactory.createApiService(
            networkStateProvider = { DeviceNetworkState.ONLINE },
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, deviceId) },
            baseUrl = backend.baseUrl,
        )
        return api(runBlocking { api(null).registerDevice(DeviceRegisterRequest(deviceId = deviceId, appVersion = "2.2.11")).token })
    }

    // View-model work resumes on the main looper; run it until the state matches.
    private fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (!predicate(value)) {
            check(System.currentTimeMillis() < deadline) { "state never matched: $value" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value
    }

    @Test
    fun directCheckoutStaysUnpaidUntilTheBackendMarksItPaidThenConfirmsOnReturn() {
        val api = guestApi()
        val subscriptions = DefaultSubscriptionRepository(api, AppPreferencesStore(context))
        val services = createDirectPaymentServices(
            api,
            PurchaseChannelGuard(),
            DefaultProfileRepository(api),
            subscriptions,
            DefaultTrafficStateRepository(api),
            DefaultServerRepository(api, GroupedServerCacheStore(context)),
        )
        val model = DirectPurchaseFlowViewModel(
            repository = services.checkoutRepository,
            attemptStore = AppPreferencesDirectPurchaseAttemptStore(AppPreferencesStore(context)),
            reconcileCheckout = services.checkoutCoordinator::reconcileAfterBrowserReturn,
            refreshCheckoutOnce = services.checkoutCoordinator::refreshOnce,
        )
        val plan = runBlocking { services.checkoutRepository.getPlans() }.first()
        model.beginPurchase(plan.id, plan.options.first().variant.wireValue, DirectConversionEntrySource.ACCOUNT, isVerifiedPersistentAccount = true)
        val opened = model.uiState.await { it.browserEvent != null }
        assertEquals(DirectPurchaseStage.BROWSER_OPENED, opened.stage)
        val sessionId = opened.browserEvent!!.url.substringAfterLast('/')

        // The unpaid checkout page sends the user back with result=cancel.
        model.onBrowserReturned(CheckoutReturnResult.CANCEL)
        val unpaid = model.uiState.await { it.stage == DirectPurchaseStage.IDLE }
        assertEquals(DirectCheckoutNotice.CHECKOUT_NOT_COMPLETED, unpaid.notice)
        assertNull(unpaid.attempt)

        backend.stub("POST", "checkout/$sessionId/paid")
        model.onBrowserReturned(CheckoutReturnResult.SUCCESS)
        val paid = model.uiState.await { it.stage == DirectPurchaseStage.PAID_CONFIRMED }
        assertEquals(DirectPremiumSuccessDestination.ACCOUNT, paid.successDestination)
    }

    @Test
    fun promoCodeRedeemsTypedAndRejectsAWrongScannedOne() {
        val api = guestApi()
        val model = PromoViewModel(DefaultPromoRepository(api), DefaultSubscriptionRepository(api, AppPreferencesStore(context))) {}
        model.updateCode(" welcome7 ")
        model.submitManualCode()
        val redeemed = model.uiState.await { !it.isSubmitting && (it.successState != null || it.errorMessage != null) }
        assertEquals(7, redeemed.successState?.durationDays)

        // A QR payload goes through the scanner's path and is normalized before the redeem.
        model.submitScannedCode("elteto://promo?code=nope-123")
        val rejected = model.uiState.await { !it.isSubmitting && it.errorMessage != null }
        assertEquals("NOPE-123", rejected.code)
        assertNull(rejected.successState)
        assertTrue(rejected.errorMessage!!.isNotBlank())
    }
}
