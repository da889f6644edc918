package com.elteto.testing

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Robolectric has no VpnService.Builder of its own: the framework's addAddress/addRoute parse with
 * Android-only InetAddress methods, and establish() needs the system's VPN manager. This one takes
 * the settings and hands out the read end of a pipe as the tun, so the engine has a descriptor to
 * read what apps write; [tun] is the write end of the last one, where a test plays the apps.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builder

    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe().let { (read, write) ->
        tun = write
        read
    }

    companion object {
        @Volatile
        var tun: ParcelFileDescriptor? = null
    }
}
