/*
 * Combines two identity slots so the device ID survives the loss of either one. Reads prefer the
 * primary and rewrite whichever side is missing or different, ignoring any failure of that repair
 * write. Writes go to both slots.
 */
package com.elteto.core.auth

internal class MirroredDeviceIdentitySlot(
    private val primary: DeviceIdentitySlot,
    private val mirror: DeviceIdentitySlot,
) : DeviceIdentitySlot {
    override fun read(): String? {
        val primaryValue = runCatching { primary.read() }
        primaryValue.getOrNull().normalizedDeviceId()?.let { identity ->
            val mirrored = runCatching { mirror.read() }.getOrNull().normalizedDeviceId()
            if (mirrored != identity) {
                runCatching { mirror.write(identity) }
            }
            return identity
        }

        val mirrored = runCatching { mirror.read() }
        mirrored.getOrNull().normalizedDeviceId()?.let { identity ->
            runCatching { primary.write(identity) }
            return identity
        }
        // An error is raised only when the primary read threw and the mirror held no usable ID. A
        // primary that simply holds nothing yields null.
        primaryValue.exceptionOrNull()?.let { throw DeviceIdentityUnavailableException(it) }
        return null
    }

    override fun write(deviceId: String) {
        val primaryOk = runCatching { primary.write(deviceId) }.isSuccess
        val mirrorOk = runCatching { mirror.write(deviceId) }.isSuccess
        // The write counts as done if at least one slot accepted the ID.
        check(primaryOk || mirrorOk) { "device identity could not be persisted" }
    }
}
