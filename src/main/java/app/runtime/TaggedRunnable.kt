/*
 * A second kind-switched Runnable that carries a target, an integer request code and a payload. In
 * run() it casts them according to the kind and delivers one result or callback: stored activity
 * results, an IntentSender failure wrapped in an Intent, data or error delivery to a ResultSink,
 * camera capture-sequence-abort and device-error callbacks, or, in the else branch, forwarding to
 * a ResultForwarder. For the camera kinds the request code is passed on as the sequence id or the
 * error code. The secondary constructor reorders its arguments so that the closeable becomes the
 * payload.
 */
package app.runtime

import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import bridge.ResultForwarder
import camera.CaptureCallbackHolder
import camera.StateCallbackHolder
import common.ErrorData
import common.ResultSink
import data.ResultData
import payloads.ResultHolder
import java.io.Serializable

class TaggedRunnable(
    val target: Any?,
    val requestCode: Int,
    val payload: Any?,
    val kind: Int,
) : Runnable {

    constructor(target: Any?, closeable: AutoCloseable, requestCode: Int, kind: Int) :
        this(target, requestCode, closeable, kind)

    override fun run() {
        when (kind) {
            // A request code with no mapped key is dropped. With no registered callback, the value
            // is removed from pendingResults and stored in parsedPendingResults. Otherwise it is
            // delivered only if the key was still in launchedKeys, so each launch receives its
            // result at most once.
            0 -> {
                val length = target as ResultRegistry
                val value = (payload as ResultHolder).value as Serializable
                val name = length.requestCodeToKey[requestCode]
                if (name != null) {
                    if (length.keyToCallback[name]?.callback == null) {
                        length.pendingResults.remove(name)
                        length.parsedPendingResults.put(name, value)
                    } else {
                        val key = length.keyToCallback[name]!!.callback!!
                        if (length.launchedKeys.remove(name)) {
                            key.onResult(value)
                        }
                    }
                }
            }

            1 -> {
                val length = target as ResultRegistry
                val value = payload as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", value)
                // The exception is reported as result code 0, carried as an extra in an intent
                // with the INTENT_SENDER_REQUEST action.
                length.dispatchResult(requestCode, 0, intent)
            }

            2 -> {
                val length = target as ResultSink
                val value = payload as ResultData
                length.deliverData(requestCode, value)
            }

            3 -> {
                val length = target as ResultSink
                val value = payload as ErrorData
                length.deliverError(requestCode, value)
            }

            4 -> {
                val length = target as CaptureCallbackHolder
                val value = length.callback as CameraCaptureSession.CaptureCallback
                // requestCode is passed as the sequence id of the aborted capture sequence.
                value.onCaptureSequenceAborted(payload as CameraCaptureSession, requestCode)
            }

            5 -> {
                val session = target as StateCallbackHolder
                val value = session.callback as CameraDevice.StateCallback
                // requestCode is passed as the device error code.
                value.onError(payload as CameraDevice, requestCode)
            }

            else -> {
                val length = target as ResultForwarder
                val value = payload as Serializable
                length.target.forward(requestCode, value)
            }
        }
    }
}
