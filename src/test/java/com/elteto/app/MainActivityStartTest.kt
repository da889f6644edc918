package com.elteto.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreProvider

/** The app starts as Android starts it, and its first screen on a fresh install is the privacy consent. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherIntentOpensThePrivacyConsent() {
        AndroidKeyStoreProvider.install()
        val context: Context = ApplicationProvider.getApplicationContext()
        assertTrue(context is EltetoApplication)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use {
            compose.waitUntil(20_000) {
                compose.onAllNodesWithTag("elteto.privacy.accept").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("Private access starts with clear consent.").assertExists()
        }
    }
}
