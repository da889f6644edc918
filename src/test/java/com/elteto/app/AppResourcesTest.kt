/*
 * Checks that resource ids compiled into R resolve at runtime: a color's id, value and entry name,
 * a string from the VPN runtime module's R, and the package name.
 */
package com.elteto.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's resources, compiled by aapt, answer to the ids that the given R.java files hold. */
@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun givenIdsResolveToTheAppResources() {
        assertEquals(0x7f050025, R.color.brand_yellow)
        // getColor returns packed ARGB as an Int, so the Long literal is narrowed with toInt() and
        // its top bit becomes the sign, as in the returned value.
        assertEquals(0xFFFFD23F.toInt(), context.getColor(R.color.brand_yellow))
        assertEquals("brand_yellow", context.resources.getResourceEntryName(R.color.brand_yellow))
        // The id comes from the singbox module's R class yet resolves through the app's context.
        assertEquals("vpn", context.getString(com.elteto.core.vpn.runtime.singbox.R.string.elteto_vpn_fgs_subtype))
        assertEquals("com.elteto.android.direct", context.packageName)
    }
}
