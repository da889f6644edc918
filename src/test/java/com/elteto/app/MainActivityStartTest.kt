package com.elteto.app

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider

/** The app starts as Android starts it, and its first screen on a fresh install is the privacy consent. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun launcherIntentOpensThePrivacyConsent() {
        AndroidKeyStoreProvider.install()
        val context: Context = ApplicationProvider.getApplicationContext()
        assertTrue(context is EltetoApplication)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            var texts = emptyList<String>()
            repeat(200) {
                if ("Accept and Continue" !in texts) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    scenario.onActivity { texts = screenTexts(it) }
                }
            }
            assertTrue(texts.toString(), texts.containsAll(listOf("Private access starts with clear consent.", "Accept and Continue")))
        }
    }
}
