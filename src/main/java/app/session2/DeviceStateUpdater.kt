/*
 * Callback that writes each incoming value into two state holders, with the kind fixed at
 * construction choosing how.
 */
package app.session2

import app.model.ManagedDevice
import u0.V_2

class DeviceStateUpdater(
    private val deviceFlow: V_2<Any?>,
    private val idFlow: V_2<Any?>,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            // Kind 0 expects a ManagedDevice, and any other type throws ClassCastException. The
            // device goes to deviceFlow and its deviceName to idFlow.
            0 -> {
                val device = value as ManagedDevice
                deviceFlow.value = device
                idFlow.value = device.deviceName
            }
            else -> {
                val bool = value as Boolean
                deviceFlow.value = bool
                idFlow.value = true
            }
        }
    }
}
