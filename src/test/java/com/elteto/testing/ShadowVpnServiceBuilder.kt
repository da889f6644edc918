package com.elteto.testing

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CompletableFuture
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Robolectric has no VpnService.Builder of its own: the framework's addAddress/addRoute parse with
 * Android-only InetAddress methods, and establish() needs the system's VPN manager. This one takes
 * the settings and hands out the read end of a FIFO as the tun (Robolectric's own pipe is a plain
 * file), so the engine has a descriptor to read what apps write into [appsSide].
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
    fun establish(): ParcelFileDescriptor {
        val fifo = File.createTempFile("tun", null).apply { delete(); deleteOnExit() }
        check(ProcessBuilder("mkfifo", fifo.path).start().waitFor() == 0)
        // Each side's open waits for the other's.
        val apps = CompletableFuture.supplyAsync { FileOutputStream(fifo) }
        return ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY).also { appsSide = apps.get() }
    }

    companion object {
        /** The apps' side of the last tun: what a test writes here goes out through the VPN. */
        @Volatile
        var appsSide: FileOutputStream? = null
    }
}
